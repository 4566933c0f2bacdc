/*
 * Sends one request to the given URL on its own thread, polling every 100 ms until it errors or
 * text arrives. The decoded, decompressed text goes to EveSession.listener under code 5, or code 5
 * with no text on failure, and EveSession.resetRequest runs on both exits; on success the response
 * date becomes EveSession.lastTimestamp.
 */
package com.solsatra.config2;

final class UrlFetchThread extends Thread {
	private String requestUrl;
	
	UrlFetchThread(final String requestUrl) {
		super();
		this.requestUrl = requestUrl;
	}
	
	@Override
	public final void run() {
		final HttpRequest httpRequest = new HttpRequest();
		EveSession.request(this.requestUrl, "", 0, httpRequest);
		while (true) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {}
			if (EveSession.isDone(httpRequest)) {
				if (EveSession.listener != null) {
					EveSession.listener.onResponse(5, null, httpRequest.responseCode, httpRequest.exception);
				}
				EveSession.resetRequest();
				return;
			}
			if (httpRequest.responseText == null) {
				continue;
			}
			break;
		}
		EveSession.lastTimestamp = httpRequest.responseDate;
		final String response = HttpUtil.decompress(HttpUtil.decodeResponse(httpRequest.responseText));
		if (EveSession.listener != null) {
			EveSession.listener.onResponse(5, response, httpRequest.responseCode, httpRequest.exception);
		}
		EveSession.resetRequest();
	}
}
