/*
 * Resolves the asset service through EveSession.locateService, appends /assets/<client id>/<asset
 * name>/url, sends the request and polls every 100 ms until it errors or text arrives. The
 * decoded, decompressed text goes to EveSession.listener under code 4, or code 4 with no text on
 * any failure; each exit ends with EveSession.resetRequest.
 */
package com.solsatra.config2;

final class AssetDownloadThread extends Thread {
	private String assetName;
	
	AssetDownloadThread(final String assetName) {
		super();
		this.assetName = assetName;
	}
	
	@Override
	public final void run() {
		String locateService = EveSession.locateService("asset");
		locateService = HttpUtil.normalizeUrl(locateService, true);
		// On a lookup failure the status reported comes from the shared EveSession.lastRequest,
		// not from a request made here.
		if (locateService == null || locateService.equals("")) {
			if (EveSession.listener != null) {
				EveSession.listener.onResponse(4, null, EveSession.lastRequest.responseCode, EveSession.lastRequest.exception);
			}
			EveSession.resetRequest();
			return;
		}
		final String[] array = {
			this.assetName
		};
		final HttpRequest httpRequest = new HttpRequest();
		// null entries are filled from the asset name in order
		final String[] array2 = {
			"assets", "clientId", null, "url"
		};
		for (int i = 0, j = 0; i < 4; ++i) {
			if (array2[i] != null) {
				if ("clientId".equals(array2[i])) {
					locateService = String.valueOf(locateService) + "/" + HttpUtil.urlEncode(EveSession.buildClientId());
				} else {
					locateService = String.valueOf(locateService) + "/" + HttpUtil.urlEncode(array2[i]);
				}
			} else {
				if (array[j] != null) {
					locateService = String.valueOf(locateService) + "/" + HttpUtil.urlEncode(array[j]);
				}
				++j;
			}
		}
		EveSession.request(locateService, "", 0, httpRequest);
		while (true) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {}
			if (EveSession.isDone(httpRequest)) {
				if (EveSession.listener != null) {
					EveSession.listener.onResponse(4, null, httpRequest.responseCode, httpRequest.exception);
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
			EveSession.listener.onResponse(4, response, httpRequest.responseCode, httpRequest.exception);
		}
		EveSession.resetRequest();
	}
}
