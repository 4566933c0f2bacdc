/*
 * Holds process-wide session state in static fields and makes the config, auth, asset, storage and
 * device calls to the service. The client id feeds fetchDatacenters and fetchConfig; fetchConfig
 * stores the locator URL that locateService needs, and authorize, using the account fields and
 * encrypted key, stores the access token that the profile, device and configs calls send. Each
 * call sends an HttpRequest, polls it every 100 ms until its error flag is set or text arrives,
 * reports to the listener under its own integer code and ends with resetRequest. Each success path
 * moves lastTimestamp to the request's responseDate.
 */
package com.solsatra.config2;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

public final class EveSession {

	private static String prefix;
	private static String gameId;
	private static String platform;
	private static String version;
	private static String build;
	private static String suffix;
	/**
	 * Cached result of buildClientId; each of the six setters of its parts sets it back to null so
	 * the next call rebuilds it.
	 */
	private static String clientId;
	private static String datacenter;
	private static String storeId;
	private static String status;
	private static String accountName;
	private static String accountId;
	private static String appKey;
	/**
	 * Set by setEncryptedKey; authorize returns false at once while it is null, and otherwise
	 * sends it as device_id.
	 */
	private static String encryptedKey;
	/**
	 * Filled by authorize and cleared by setAccountId, setAppKey and setAccountName.
	 */
	private static String accessToken;
	/**
	 * Locator base taken from the config response; while it is null, locateService fails and
	 * downloadAsset starts nothing.
	 */
	private static String pandoraUrl;
	private static String marketingUrl;
	/**
	 * Shared request whose status the lookup-failure branches report; startAuthThread replaces it
	 * and resetRequest clears it.
	 */
	static HttpRequest lastRequest;
	static boolean authorized;
	static long lastTimestamp;
	/**
	 * Receives every onResponse callback; when null, results are only returned.
	 */
	static ServerResponseHandler listener;
	
	/**
	 * Only a 403 in fetchConfig clears this, and no code in this class sets it back. After that,
	 * request() sends nothing for the rest of the process and fails each request at once.
	 */
	private static boolean enabled = true;
	
	static {
		authorized = false;
		lastRequest = new HttpRequest();
		// Milliseconds from the local clock, used until a server response supplies responseDate.
		lastTimestamp = System.currentTimeMillis();
		listener = null;
	}
	
	/**
	 * Drops the base URL's trailing slash so the join has only one. With a null datacenter the
	 * result is base + "/config/" + clientId; with "dc" it also gains "/datacenters/dc/urls".
	 * The base is the system property "config.service.url" when set, else the placeholder host.
	 */
	private static String buildUrl(final String s) {
		String s2 = System.getProperty("config.service.url", "https://config.service.example/");
		if (s2.endsWith("/")) {
			s2 = "" + s2.substring(0, s2.length() - 1);
		}
		final String s3 = String.valueOf(s2) + "/config/" + buildClientId();
		return (s == null) ? s3 : (String.valueOf(s3) + "/datacenters/" + s + "/urls");
	}
	
	/**
	 * Joins gameId, platform, version and build with colons, adds the prefix and a non-empty
	 * suffix, and caches the result. Example: prefix x, parts g, p, 1, 2 and suffix s give
	 * x:g:p:1:2:s. A null part becomes the text null, while a null prefix or a null or empty
	 * suffix is left out; an empty prefix still adds a leading colon.
	 */
	public static String buildClientId() {
		if (EveSession.clientId == null) {
			EveSession.clientId = EveSession.gameId + ":" + EveSession.platform + ":" + EveSession.version + ":" + EveSession.build;
			if (EveSession.prefix != null) {
				EveSession.clientId = EveSession.prefix + ":" + EveSession.clientId;
			}
			if (EveSession.suffix != null && !"".equals(EveSession.suffix)) {
				EveSession.clientId = EveSession.clientId + ":" + EveSession.suffix;
			}
		}
		return EveSession.clientId;
	}
	
	public static String getDatacenter() {
		return EveSession.datacenter;
	}
	
	public static String getStoreId() {
		return EveSession.storeId;
	}
	
	public static String getStatus() {
		return EveSession.status;
	}
	
	/**
	 * Clears the shared lastRequest, which startAuthThread renews, not the per-call request.
	 */
	static void resetRequest() {
		if (EveSession.lastRequest != null) {
			EveSession.lastRequest.responseCode = 0;
			EveSession.lastRequest.responseMessage = null;
			EveSession.lastRequest.exception = null;
			EveSession.lastRequest.error = false;
			EveSession.lastRequest.responseDate = 0L;
			EveSession.lastRequest.reset();
		}
	}
	
	/**
	 * Fetches <base>/config/<client id>/datacenters and returns the raw response text, neither
	 * decoded nor decompressed, which the listener also gets under code 0. On failure it returns
	 * null and code 0 carries no text.
	 */
	public static String fetchDatacenters() {
		String responseText = null;
		final HttpRequest httpRequest = new HttpRequest();
		String url = buildUrl(null);
		url = String.valueOf(url) + "/datacenters";
		request(url, "", 0, httpRequest);
		// poll until the request fails or a response arrives
		while (true) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
			}
			if (isDone(httpRequest)) {
				if (listener != null) {
					listener.onResponse(0, null, httpRequest.responseCode, httpRequest.exception);
				}
				resetRequest();
				return responseText;
			}
			if (httpRequest.responseText == null) {
				continue;
			}
			break;
		}
		if (listener != null) {
			listener.onResponse(0, httpRequest.responseText, httpRequest.responseCode, httpRequest.exception);
		}
		responseText = httpRequest.responseText;
		EveSession.lastTimestamp = httpRequest.responseDate;
		resetRequest();
		return responseText;
	}
	
	/**
	 * Fetches the config for the current datacenter, or the URL without a datacenter when none is
	 * set, and returns the decoded, decompressed text, or null when the request fails. The
	 * listener gets code 1 with the raw text.
	 */
	static String fetchConfig() {
		String decompress = null;
		final HttpRequest httpRequest = new HttpRequest();
		request(buildUrl(EveSession.datacenter), "", 0, httpRequest);
		while (true) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
			}
			if (isDone(httpRequest)) {
				// a forbidden answer disables all further requests
				if (httpRequest.responseCode == 403) {
					EveSession.enabled = false;
				}
				if (listener != null) {
					listener.onResponse(1, null, httpRequest.responseCode, httpRequest.exception);
				}
				resetRequest();
				return decompress;
			}
			if (httpRequest.responseText == null) {
				continue;
			}
			break;
		}
		final String responseText = httpRequest.responseText;
		decompress = HttpUtil.decompress(HttpUtil.decodeResponse(responseText));
		EveSession.lastTimestamp = httpRequest.responseDate;
		try {
			// JSONObject.getString throws when a key is missing, so parsing stops at the first
			// absent key and the fields after it keep their old values; the gllive-ope, tapjoy,
			// offline_items, game_portal, crm_iap and ads_agency reads keep no value and only
			// require those keys to exist.
			final JSONObject jsonObject = new JSONObject(HttpUtil.extractJson(decompress));
			EveSession.pandoraUrl = jsonObject.getString("pandora");
			String string = jsonObject.getString("gllive-ope");
			string = String.valueOf(string) + "social_player.php";
			jsonObject.getString("tapjoy");
			jsonObject.getString("offline_items");
			jsonObject.getString("game_portal");
			EveSession.status=jsonObject.getString("status");
			
			jsonObject.getString("crm_iap");
			jsonObject.getString("ads_agency");
			
			EveSession.marketingUrl=jsonObject.getString("marketing_site");				
			AppContext.setMarketingSite(EveSession.marketingUrl);

		} catch (Exception ex2) {
			// A parse failure still counts as success: the text is returned and reported as usual.
			ex2.printStackTrace();
		}
		if (listener != null) {
			listener.onResponse(1, httpRequest.responseText, httpRequest.responseCode, httpRequest.exception);
		}
		resetRequest();
		return decompress;
	}
	
	/**
	 * Looks up the auth service, sends the credentials to <auth url>/authorize and stores
	 * access_token from the reply. Returns false when no encrypted key is set, the lookup fails or
	 * the request errors, and true once any response text arrives, even when it holds no
	 * access_token; the listener gets code 2.
	 */
	public static boolean authorize() {
		if (EveSession.encryptedKey == null) {
			return false;
		}
		String s = locateService("auth");
		s = HttpUtil.normalizeUrl(s, true);
		if (s == null || s.equals("")) {
			if (listener != null) {
				listener.onResponse(2, null, EveSession.lastRequest.responseCode, EveSession.lastRequest.exception);
			}
			resetRequest();
			return false;
		}
		final HttpRequest httpRequest = new HttpRequest();
		final String[] array = {
			"authorize"
		};
		final String[] array2 = {
			"clientId", "username", "password", "scope", "device_id", "access_token_only"
		};
		// values for every parameter except "clientId"; null values are skipped
		final String[] array3 = {
			getCredential(), EveSession.appKey, "storage auth config asset transaction message", EveSession.encryptedKey, null, null, null, null,
			null
		};
		String endHttpRequest;
		endHttpRequest = "";
		// Runs once and appends the single path segment authorize.
		for (int i = 0; i <= 0; ++i) {
			if ("clientId".equals(array[0])) {
				s = String.valueOf(s) + "/" + HttpUtil.urlEncode(buildClientId());
			} else {
				s = String.valueOf(s) + "/" + HttpUtil.urlEncode(array[0]);
			}
		}
		int j = 0;
		int k = 0;
	
		// k walks the names and j the values, skipping clientId: the body gets client_id, username
		// = getCredential(), password = appKey, the fixed scope list and device_id = encryptedKey,
		// while access_token_only is left out because its value is null.
		while(k < array2.length)
		{
			if ("clientId".equals(array2[k])) {
				endHttpRequest = HttpUtil.appendParam(endHttpRequest, "client_id", buildClientId(), true);
			} else {
				if (array3[j] != null) {
					endHttpRequest = HttpUtil.appendParam(endHttpRequest, array2[k], array3[j], true);
				}
				j++;
			}
			
			k++;
		}
		final String s2 = "" + endHttpRequest;
		request(s, s2, 1, httpRequest);
		while (true) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
			}
			if (isDone(httpRequest)) {
				if (listener != null) {
					listener.onResponse(2, null, httpRequest.responseCode, httpRequest.exception);
				}
				resetRequest();
				return false;
			}
			if (httpRequest.responseText == null) {
				continue;
			}
			break;
		}
		EveSession.lastTimestamp = httpRequest.responseDate;
		final String decompress = HttpUtil.decompress(HttpUtil.decodeResponse(httpRequest.responseText));
		try {
			final JSONObject jsonObject = new JSONObject(HttpUtil.extractJson(decompress));
			EveSession.accessToken = jsonObject.getString("access_token");
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
		if (listener != null) {
			listener.onResponse(2, decompress, httpRequest.responseCode, httpRequest.exception);
		}
		resetRequest();
		return true;
	}
	
	/**
	 * Renews the shared lastRequest that the failure branches read, then runs fetchConfig and
	 * authorize on a new thread.
	 */
	public static void startAuthThread() {
		EveSession.lastRequest = new HttpRequest();
		new AuthThread().start();
	}
	
	/**
	 * String.valueOf turns a null part into the text null, so with no account set the result is
	 * null:null.
	 */
	public static String getCredential() {
		return String.valueOf(EveSession.accountName) + ":" + EveSession.accountId;
	}
	
	public static String getAccountId() {
		return EveSession.accountId;
	}
	
	public static String getAccessToken() {
		return EveSession.accessToken;
	}
	
	public static long getTimestamp() {
		return EveSession.lastTimestamp;
	}
	
	/**
	 * Sends device details to <auth url>/devices/mydevice: the access token, s4 as model, s2 as
	 * carrier, s3 as country and s as language. Returns null only when the lookup fails; otherwise
	 * it returns status and text, with code 11 for the listener.
	 */
	public static ResponseData fetchDevice(final String s, final String s2, final String s3, final String s4, final String s5, final String s6, final String s7, final String s8) {
		String s9 = locateService("auth");
		s9 = HttpUtil.normalizeUrl(s9, true);
		if (s9 == null || s9.equals("")) {
			if (listener != null) {
				listener.onResponse(11, null, EveSession.lastRequest.responseCode, EveSession.lastRequest.exception);
			}
			resetRequest();
			return null;
		}
		final HttpRequest httpRequest = new HttpRequest();
		final String[] array = {
			"devices", "mydevice"
		};
						
		final String[] array2 = {
			"access_token", "model", "carrier", "country", "language", "download_code", "resolution", "firmware"
		};
		
		final String[] array3 = {
			EveSession.accessToken, s4, s2, s3, s, null, null, null
		};
	
		String endHttpRequest = "";
		for (int i = 0; i < 2; ++i) {
			if ("clientId".equals(array[i])) {
				s9 = String.valueOf(s9) + "/" + HttpUtil.urlEncode(buildClientId());
			} else {
				s9 = String.valueOf(s9) + "/" + HttpUtil.urlEncode(array[i]);
			}
		}
		
		// Same name-to-value pairing as in authorize; download_code, resolution and firmware have
		// null values and are left out.
		int j = 0;
		int k = 0;
		while (k < array2.length)
		{
			if ("clientId".equals(array2[k])) {
				endHttpRequest = HttpUtil.appendParam(endHttpRequest, "client_id", buildClientId(), true);
			} else {
				if (array3[j] != null) {
					endHttpRequest = HttpUtil.appendParam(endHttpRequest, array2[k], array3[j], true);
				}
				j++;
			}
			
			k++;
		}
	
		final String s10 = "" + endHttpRequest;
		request(s9, s10, 1, httpRequest);
		while (true) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
			}
			if (isDone(httpRequest)) {
				if (listener != null) {
					listener.onResponse(11, null, httpRequest.responseCode, httpRequest.exception);
				}
				final ResponseData responseData = new ResponseData();
				copyResponse(responseData, httpRequest);
				resetRequest();
				return responseData;
			}
			if (httpRequest.responseText == null) {
				continue;
			}
			break;
		}
		if (listener != null) {
			listener.onResponse(11, httpRequest.responseText, httpRequest.responseCode, httpRequest.exception);
		}
		EveSession.lastTimestamp = httpRequest.responseDate;
		final ResponseData responseData = new ResponseData();
		copyResponse(responseData, httpRequest);
		resetRequest();
		return responseData;
	}
	
	public static void setListener(final ServerResponseHandler listener) {
		EveSession.listener = listener;
	}
	
	/**
	 * Puts the response text into contentType and the status into statusCode; callers that need
	 * the body bytes or the Etag set those fields themselves.
	 */
	private static void copyResponse(final ResponseData responseData, final HttpRequest httpRequest) {
		responseData.contentType = httpRequest.responseText;
		responseData.statusCode = httpRequest.responseCode;
	}
	
	/**
	 * Once enabled is false, the request is not sent and ends in error, so the waiting loops end.
	 */
	public static void request(final String s, final String s2, final int n, final HttpRequest httpRequest) {
		if (enabled) {
			httpRequest.send(s, s2, n);
		} else {
			httpRequest.error = true;
		}
	}
	
	/**
	 * Done means the error flag is set; a null request counts as not done.
	 */
	static boolean isDone(final HttpRequest httpRequest) {
		return httpRequest != null && httpRequest.error;
	}
	
	public static void setPrefix(final String prefix) {
		EveSession.prefix = prefix;
		EveSession.clientId = null;
	}
	
	public static void setGameId(final String gameId) {
		EveSession.gameId = gameId;
		EveSession.clientId = null;
	}
	
	public static void setPlatform(final String platform) {
		EveSession.platform = platform;
		EveSession.clientId = null;
	}
	
	public static void setVersion(final String version) {
		EveSession.version = version;
		EveSession.clientId = null;
	}
	
	public static void setBuild(final String build) {
		EveSession.build = build;
		EveSession.clientId = null;
	}
	
	public static void setSuffix(final String suffix) {
		EveSession.suffix = suffix;
		EveSession.clientId = null;
	}
	
	public static void setDatacenter(final String datacenter) {
		EveSession.datacenter = datacenter;
	}
	
	public static void setStoreId(final String storeId) {
		EveSession.storeId = storeId;
	}
	
	/**
	 * pandoraUrl is set only by fetchConfig, so this has no effect before a config response has
	 * been parsed.
	 */
	public static void downloadAsset(final String s) {
		if (EveSession.pandoraUrl != null) {
			new AssetDownloadThread(s).start();
		}
	}
	
	/**
	 * A null or empty URL starts no thread.
	 */
	public static void fetchUrl(final String s) {
		if (s != null && !s.equals("")) {
			new UrlFetchThread(s).start();
		}
	}
	
	public static boolean isAuthorized() {
		return EveSession.authorized;
	}
	
	/**
	 * Requests <asset url>/assets/<client id>/<name> with 3 as request's mode argument, without
	 * following redirects, and registers the Etag header, which it returns in message. Returns
	 * null when the lookup fails, the status alone when the request fails, and uses code 7 for the
	 * listener.
	 */
	public static ResponseData fetchAsset(final String s) {
		final ResponseData responseData = new ResponseData();
		String s2 = locateService("asset");
		s2 = HttpUtil.normalizeUrl(s2, true);
		if (s2 == null || s2.equals("")) {
			if (listener != null) {
				listener.onResponse(7, null, EveSession.lastRequest.responseCode, EveSession.lastRequest.exception);
			}
			resetRequest();
			return null;
		}
		final HttpRequest httpRequest = new HttpRequest();
		httpRequest.addResponseHeaderName("Etag");
		httpRequest.followRedirects = false;
		final String[] array = {
			"assets", "clientId", s
		};
		for (int i = 0; i < array.length; ++i) {
			if ("clientId".equals(array[i])) {
				s2 = String.valueOf(s2) + "/" + HttpUtil.urlEncode(buildClientId());
			} else {
				s2 = String.valueOf(s2) + "/" + HttpUtil.urlEncode(array[i]);
			}
		}
		final String s3 = "" + "" + "";
		request(s2, s3, 3, httpRequest);
		while (true) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
			}
			if (isDone(httpRequest)) {
				if (listener != null) {
					listener.onResponse(7, null, httpRequest.responseCode, httpRequest.exception);
				}
				copyResponse(responseData, httpRequest);
				resetRequest();
				return responseData;
			}
			if (httpRequest.responseText == null) {
				continue;
			}
			break;
		}
		if (listener != null) {
			listener.onResponse(7, httpRequest.responseText, httpRequest.responseCode, httpRequest.exception);
		}
		lastTimestamp = httpRequest.responseDate;
		copyResponse(responseData, httpRequest);
		// Etag is read only on the success path, after the header name was registered before
		// sending.
		responseData.message = (String)httpRequest.responseHeaders.get("Etag");
		resetRequest();
		return responseData;
	}
	
	/**
	 * Same path as fetchAsset, but with useContentLength set and the body bytes returned in body
	 * on both failure and success; code 6 for the listener.
	 */
	public static ResponseData fetchAssetData(final String s) {
		final ResponseData responseData = new ResponseData();
		String s2 = locateService("asset");
		s2 = HttpUtil.normalizeUrl(s2, true);
		if (s2 == null || s2.equals("")) {
			if (listener != null) {
				listener.onResponse(6, null, EveSession.lastRequest.responseCode, EveSession.lastRequest.exception);
			}
			resetRequest();
			return null;
		}
		final HttpRequest httpRequest = new HttpRequest();
		httpRequest.useContentLength = true;
		final String[] array = {
			"assets", "clientId", s
		};
		final String[] array2 = new String[] {
			s
		};
		for (int i = 0; i < array.length; ++i) {
			if ("clientId".equals(array[i])) {
				s2 = String.valueOf(s2) + "/" + HttpUtil.urlEncode(buildClientId());
			} else {
				s2 = String.valueOf(s2) + "/" + HttpUtil.urlEncode(array[i]);
			}
		}
		final String s3 = "" + "" + "";
		request(s2, s3, 0, httpRequest);
		while (true) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
			}
			if (isDone(httpRequest)) {
				if (listener != null) {
					listener.onResponse(6, null, httpRequest.responseCode, httpRequest.exception);
				}
				copyResponse(responseData, httpRequest);
				responseData.body = httpRequest.responseBytes;
				resetRequest();
				return responseData;
			}
			// Unlike the other loops, this one waits for the bytes as well as the text.
			if (httpRequest.responseBytes == null || httpRequest.responseText == null) {
				continue;
			}
			break;
		}
		if (listener != null) {
			listener.onResponse(6, httpRequest.responseText, httpRequest.responseCode, httpRequest.exception);
		}
		lastTimestamp = httpRequest.responseDate;
		copyResponse(responseData, httpRequest);
		responseData.body = httpRequest.responseBytes;
		resetRequest();
		return responseData;
	}
	
	/**
	 * Asks <pandoraUrl>/locate/<name> for a named service's URL and returns the decoded,
	 * decompressed reply, or null when pandoraUrl is unset or the request fails. The request is
	 * local, so a failure here does not change the shared lastRequest that callers report. The
	 * alert service also gets client_id and credential query parameters.
	 */
	public static String locateService(final String s) {
		final HttpRequest lastRequest = new HttpRequest();
		final String pandoraUrl = EveSession.pandoraUrl;
		if (pandoraUrl != null && pandoraUrl.length() != 0) {
			String s2 = String.valueOf(pandoraUrl) + "/locate/" + s;
			if ("alert".equals(s)) {
				s2 = String.valueOf(s2) + "?client_id=" + HttpUtil.urlEncode(buildClientId()) + "&credential=" + HttpUtil.urlEncode(getCredential());
			}
			request(s2, "", 0, lastRequest);
		} else {
			// Marking the request failed makes the loop below return null on its first check.
			lastRequest.error = true;
		}
		while (true) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
			}
			if (isDone(lastRequest)) {
				return null;
			}
			if (lastRequest.responseText == null) {
				continue;
			}
			break;
		}
		EveSession.lastTimestamp = lastRequest.responseDate;
		return HttpUtil.decompress(HttpUtil.decodeResponse(lastRequest.responseText));
	}
	
	/**
	 * Maps each of the first 16 characters to a letter from a to y by its code modulo 25; for
	 * example A (65) gives 65 % 25 = 15 and 15 + 97 = 112, the letter p. Shorter input gives
	 * shorter output, and null input throws.
	 */
	public static String toLetters(final String s) {
		String string = "";
		for (int i = 0; i < 16; ++i) {
			if (i < s.length()) {
				string = String.valueOf(string) + (char)(s.charAt(i) % 25 + 97);
			}
		}
		return string;
	}
	
	/**
	 * Changing any account field drops the access token, so getAccessToken returns null until
	 * authorize runs again.
	 */
	public static void setAccountId(final String accountId) {
		EveSession.accountId = accountId;
		EveSession.accessToken = null;
	}
	
	public static void setAppKey(final String appKey) {
		EveSession.appKey = appKey;
		EveSession.accessToken = null;
	}
	
	public static void setAccountName(final String accountName) {
		EveSession.accountName = accountName;
		EveSession.accessToken = null;
	}
	
	/**
	 * Fetches <storage url>/profiles/me/myprofile with the access token as the only parameter,
	 * left out when the token is null. Returns null on lookup failure, else status and text; code
	 * 8 for the listener.
	 */
	public static ResponseData fetchProfile(final String s) {
		String s2 = locateService("storage");
		s2 = HttpUtil.normalizeUrl(s2, true);
		if (s2 == null || s2.equals("")) {
			if (listener != null) {
				listener.onResponse(8, null, EveSession.lastRequest.responseCode, EveSession.lastRequest.exception);
			}
			resetRequest();
			return null;
		}
		final HttpRequest httpRequest = new HttpRequest();
		final String[] array = {
			"profiles", "me", "myprofile"
		};
		final String[] array2 = {
			"access_token"
		};
		final String[] array3 = {
			EveSession.accessToken
		};
		String endHttpRequest;
		endHttpRequest = "";
		for (int i = 0; i < 3; ++i) {
			if ("clientId".equals(array[i])) {
				s2 = String.valueOf(s2) + "/" + HttpUtil.urlEncode(buildClientId());
			} else {
				s2 = String.valueOf(s2) + "/" + HttpUtil.urlEncode(array[i]);
			}
		}
		int j = 0;
		int k = 0;
	
		while(k < array2.length)
		{
			if ("clientId".equals(array2[k])) {
				endHttpRequest = HttpUtil.appendParam(endHttpRequest, "client_id", buildClientId(), true);
			} else {
				if (array3[j] != null) {
					endHttpRequest = HttpUtil.appendParam(endHttpRequest, array2[k], array3[j], true);
				}
				j++;
			}
			
			k++;
		}

		final String s3 = "" + endHttpRequest;

		request(s2, s3, 0, httpRequest);
		while (true) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
			}
			if (isDone(httpRequest)) {
				if (listener != null) {
					listener.onResponse(8, null, httpRequest.responseCode, httpRequest.exception);
				}
				final ResponseData responseData = new ResponseData();
				copyResponse(responseData, httpRequest);
				resetRequest();
				return responseData;
			}
			if (httpRequest.responseText == null) {
				continue;
			}
			break;
		}
		if (listener != null) {
			listener.onResponse(8, httpRequest.responseText, httpRequest.responseCode, httpRequest.exception);
		}
		EveSession.lastTimestamp = httpRequest.responseDate;
		final ResponseData responseData = new ResponseData();
		copyResponse(responseData, httpRequest);
		resetRequest();
		return responseData;
	}
	
	/**
	 * Sends the access token, if any, to <storage url>/profiles/me/myprofile/delete; with no token
	 * the body is empty. On lookup failure it reports the status of its own unsent request under
	 * code 10 and returns null.
	 */
	public static ResponseData deleteProfile(final String s) {
		final HttpRequest lastRequest = new HttpRequest();
		String s2 = locateService("storage");
		s2 = HttpUtil.normalizeUrl(s2, true);
		if (s2 == null || s2.equals("")) {
			if (listener != null) {
				listener.onResponse(10, null, lastRequest.responseCode, lastRequest.exception);
			}
			resetRequest();
			return null;
		}
		final String s3 = String.valueOf(s2) + "/profiles/me/myprofile" + "/delete";
		final String s4 = "" + (EveSession.accessToken != null ? "access_token=" + HttpUtil.urlEncode(EveSession.accessToken) : "");
		request(s3, s4, 1, lastRequest);
		while (true) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
			}
			if (isDone(lastRequest)) {
				if (listener != null) {
					listener.onResponse(10, null, lastRequest.responseCode, lastRequest.exception);
				}
				final ResponseData responseData = new ResponseData();
				copyResponse(responseData, lastRequest);
				resetRequest();
				return responseData;
			}
			if (lastRequest.responseText == null) {
				continue;
			}
			break;
		}
		if (listener != null) {
			listener.onResponse(10, lastRequest.responseText, lastRequest.responseCode, lastRequest.exception);
		}
		EveSession.lastTimestamp = lastRequest.responseDate;
		final ResponseData responseData = new ResponseData();
		copyResponse(responseData, lastRequest);
		resetRequest();
		return responseData;
	}
	
	/**
	 * Sends an update to <storage url>/profiles/me/myprofile under code 9; returns null on lookup
	 * failure, else status and text.
	 */
	public static ResponseData updateProfile(final String s, final String s2, final String s3) {
		final HttpRequest lastRequest = new HttpRequest();
		String s4 = locateService("storage");
		s4 = HttpUtil.normalizeUrl(s4, true);
		if (s4 == null || s4.equals("")) {
			if (listener != null) {
				listener.onResponse(9, null, lastRequest.responseCode, lastRequest.exception);
			}
			resetRequest();
			return null;
		}
		final String s5 = String.valueOf(s4) + "/profiles/me/myprofile";
		// String.valueOf sends a null token or operation as the text null.
		String s6 = "" + "access_token=" + HttpUtil.urlEncode(String.valueOf(EveSession.accessToken));
		// s is appended as it stands, so it must already be URL-encoded; a null s leaves the
		// object parameter out.
		if (s != null) {
			s6 = String.valueOf(s6) + "&object=" + s;
		}
		final String s7 = String.valueOf(s6) + "&operation=" + HttpUtil.urlEncode(String.valueOf(s2));
		request(s5, s7, 1, lastRequest);
		while (true) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
			}
			if (isDone(lastRequest)) {
				if (listener != null) {
					listener.onResponse(9, null, lastRequest.responseCode, lastRequest.exception);
				}
				final ResponseData responseData = new ResponseData();
				copyResponse(responseData, lastRequest);
				resetRequest();
				return responseData;
			}
			if (lastRequest.responseText == null) {
				continue;
			}
			break;
		}
		if (listener != null) {
			listener.onResponse(9, lastRequest.responseText, lastRequest.responseCode, lastRequest.exception);
		}
		EveSession.lastTimestamp = lastRequest.responseDate;
		final ResponseData responseData = new ResponseData();
		copyResponse(responseData, lastRequest);
		resetRequest();
		return responseData;
	}
	
	/**
	 * Stores what HttpUtil.digestHex returns after the key is fed to the digest, not the key
	 * itself; if UnsupportedEncodingException is thrown, the plain key is stored.
	 */
	public static void setEncryptedKey(String key, boolean forceFalse) {
		
		{
			try {
				HttpUtil.resetDigest();
				HttpUtil.updateDigest(key, null);
				key = HttpUtil.digestHex();
			} catch (UnsupportedEncodingException ex2) {
				ex2.printStackTrace();
			}
				
		}
		EveSession.encryptedKey = key;
	}
	
	/**
	 * Fetches <config url>/configs/users/me with the access token and now = s. A non-empty s2 is
	 * sent as If-None-Match, and on success the reply's Etag comes back in message. Returns null
	 * on lookup failure, else status and text; code 15 for the listener.
	 */
	public static ResponseData fetchConfigs(final String s, final String s2, final String s3) {
		final ResponseData responseData = new ResponseData();
		String s4 = locateService("config");
		s4 = HttpUtil.normalizeUrl(s4, true);
		if (s4 == null || s4.equals("")) {
			if (listener != null) {
				listener.onResponse(15, null, EveSession.lastRequest.responseCode, EveSession.lastRequest.exception);
			}
			resetRequest();
			return null;
		}
		final HttpRequest httpRequest = new HttpRequest();
		final String[] array = {
			"configs", "users", "me"
		};
		final String[] array2 = {
			"access_token", "now"
		};
		final String[] array3 = {
			EveSession.accessToken, s
		};
		String endHttpRequest = "";
		for (int i = 0; i < 3; ++i) {
			if ("clientId".equals(array[i])) {
				s4 = String.valueOf(s4) + "/" + HttpUtil.urlEncode(buildClientId());
			} else {
				s4 = String.valueOf(s4) + "/" + HttpUtil.urlEncode(array[i]);
			}
		}
		int j = 0;
		int k = 0;
	
		while(k < array2.length)
		{
			if ("clientId".equals(array2[k])) {
				endHttpRequest = HttpUtil.appendParam(endHttpRequest, "client_id", buildClientId(), true);
			} else {
				if (array3[j] != null) {
					endHttpRequest = HttpUtil.appendParam(endHttpRequest, array2[k], array3[j], true);
				}
				j++;
			}
			
			k++;
		}

		String s5 = "" + endHttpRequest;
		if (s2 != null && !s2.isEmpty()) {
			// The header map is created only when needed, so headers already set are kept.
			if (httpRequest.requestHeaders == null) {
				httpRequest.requestHeaders = new HashMap<String, String>();
			}
			httpRequest.requestHeaders.put("If-None-Match", s2);
		}
		httpRequest.addResponseHeaderName("Etag");
		request(s4, s5, 0, httpRequest);
		while (true) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
			}
			if (isDone(httpRequest)) {
				if (listener != null) {
					listener.onResponse(15, null, httpRequest.responseCode, httpRequest.exception);
				}
				copyResponse(responseData, httpRequest);
				resetRequest();
				return responseData;
			}
			if (httpRequest.responseText == null) {
				continue;
			}
			break;
		}
		if (listener != null) {
			listener.onResponse(15, httpRequest.responseText, httpRequest.responseCode, httpRequest.exception);
		}
		lastTimestamp = httpRequest.responseDate;
		copyResponse(responseData, httpRequest);
		responseData.message = (String)httpRequest.responseHeaders.get("Etag");
		resetRequest();
		return responseData;
	}
	
	/**
	 * Builds an anonymous name from a device id and the package name past its first 21 characters;
	 * a shorter package name throws. Under id version 2 it returns the name saved in preferences
	 * when one exists, else builds one from the install id and saves it; otherwise it uses the
	 * Android id, falling back to serial, default UUID, then install id when that is empty. The
	 * first 16 characters of digestHex over id plus key go into
	 * android_v2_<key>_<seconds>_<digest> or android_<digest>, which HttpUtil.encode converts;
	 * null if the digest throws.
	 */
	public static String generateAnonName(boolean forceVersion1, boolean useCustomKey) {
		String packageID = "";
		String handler;
		int currentVersion = AppContext.getAnonIdVersion();

		String packageName = AppContext.getPackageName();
		String gameKey = packageName.substring(21, packageName.length());
		String storageKey = gameKey + "_fed_anon_name";
		
		if (currentVersion == 2)
		{
			// version 2 reuses a previously stored name
			if (PreferenceStore.getContext() == null)
			  PreferenceStore.init(AppContext.getContext());			  
			handler = PreferenceStore.getString(storageKey);
			if (handler != null && !handler.equals("")) 
				return handler;
			
			packageID = AppContext.getInstallId();
		}
		else
		{
			packageID = AppContext.getAndroidId();
			// Only an empty string triggers the fallbacks, so a null Android id is not replaced.
			if ("".equals(packageID))
			{
				if (packageID.equals("")) packageID  = AppContext.getSerial();
				if (packageID.equals("")) packageID  = AppContext.getDefaultUuid();
				if (packageID.equals("")) packageID  = AppContext.getInstallId();
			}
		}
		
		
		String keyModifier = packageID + gameKey;
		HttpUtil.resetDigest();	
		
		try {
			HttpUtil.updateDigest(keyModifier, null);
			String digest = HttpUtil.digestHex().substring(0, 16);
		
			String md5 = "";
			if (currentVersion == 2)
			{
				// The current second makes each newly built version 2 name differ, so saving it is
				// what keeps later calls stable.
				md5 = "android_v2_" + gameKey + "_" + String.valueOf(System.currentTimeMillis() / 1000) + "_" + digest;
			}
			else
			{
				md5 = "android_" + digest;
			}
			
			md5 = HttpUtil.encode(md5.getBytes());			
			
			if (currentVersion == 2)
				PreferenceStore.putString(storageKey, md5);
			
			return md5;
			
		} catch (UnsupportedEncodingException ex2) {
			// no name can be built without the digest
		}
			
		return null;
	}
}
