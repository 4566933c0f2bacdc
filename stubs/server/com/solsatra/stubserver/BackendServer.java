package com.solsatra.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small stand-in for the online back end the app's config2/config/popup client talks to, on this
 * machine (loopback only). It answers service discovery, anonymous sign-in, the cloud profile
 * (404 until created), the game config (ETag / 304), assets (with Content-Length) and the update
 * check (POST /update), with the formats the client parses. State lives in memory: issued tokens,
 * created profiles, the config document, assets, banned accounts (403 on sign-in) and blocked
 * client ids (403 on the service URLs).
 *
 * Run: java stubs/server/com/solsatra/stubserver/BackendServer.java PORT [DATA_DIR]
 * DATA_DIR (default: the data folder next to this file's package root, stubs/server/data) holds
 * "urls.json" (the datacenter URL reply, without "pandora", which the server adds), "config.json"
 * (the game config), "update.properties" (version, download_url: the newest build offered by the
 * update check; a download_url starting with "/" is on this server) and "assets/" (one file per
 * asset name). Point the app at it with the system property
 * config.service.url=http://127.0.0.1:PORT/ .
 */
public class BackendServer {
    private final HttpServer http;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> profiles = new ConcurrentHashMap<>();
    private final Map<String, byte[]> assets = new ConcurrentHashMap<>();
    private final Set<String> bannedAccounts = ConcurrentHashMap.newKeySet();
    private final Set<String> blockedClients = ConcurrentHashMap.newKeySet();
    private volatile String urls = "{\"gllive-ope\":\"\",\"tapjoy\":\"\",\"offline_items\":\"\",\"game_portal\":\"\",\"status\":\"\",\"crm_iap\":\"\",\"ads_agency\":\"\",\"marketing_site\":\"\"}";
    private volatile String config = "{\"expiry\":null}";
    private volatile String latestVersion = "";
    private volatile String downloadUrl = "";

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(Integer.parseInt(args[0]));
        server.load(new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("backend on " + server.baseUrl());
    }

    /** Reads urls.json, config.json and assets/* from dir, where present. */
    public void load(File dir) throws IOException {
        File f = new File(dir, "urls.json");
        if (f.exists()) {
            setUrls(Files.readString(f.toPath()));
        }
        f = new File(dir, "config.json");
        if (f.exists()) {
            setConfig(Files.readString(f.toPath()));
        }
        f = new File(dir, "update.properties");
        if (f.exists()) {
            java.util.Properties update = new java.util.Properties();
            try (InputStream in = Files.newInputStream(f.toPath())) {
                update.load(in);
            }
            setLatestVersion(update.getProperty("version", ""), update.getProperty("download_url", ""));
        }
        File[] files = new File(dir, "assets").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            putAsset(files[i].getName(), Files.readAllBytes(files[i].toPath()));
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The datacenter URL reply (service list and update "status"); "pandora" is added. */
    public void setUrls(String json) {
        urls = json.trim();
    }

    /** The game config served to signed-in users; its ETag follows its content. */
    public void setConfig(String json) {
        config = json;
    }

    /** The newest build the update check offers; "" offers none. */
    public void setLatestVersion(String version, String url) {
        latestVersion = version;
        downloadUrl = url;
    }

    public void putAsset(String name, byte[] data) {
        assets.put(name, data);
    }

    /** Sign-in of this user name ("anonymous:<id>") is refused with 403. */
    public void banAccount(String username) {
        bannedAccounts.add(username);
    }

    /** The config service refuses (403) the service URLs to this client id. */
    public void blockClient(String clientId) {
        blockedClients.add(clientId);
    }

    /** The stored profile of a user name, or null when none was created. */
    public String profile(String username) {
        return profiles.get(username);
    }

    /** Stores a profile as an operator would (e.g. one holding banned_from). */
    public void putProfile(String username, String json) {
        profiles.put(username, json);
    }

    private static final Pattern DATACENTERS = Pattern.compile("/config/([^/]+)/datacenters");
    private static final Pattern URLS = Pattern.compile("/config/([^/]+)/datacenters/([^/]+)/urls");
    private static final Pattern LOCATE = Pattern.compile("/pandora/locate/([^/]+)");
    private static final Pattern ASSET = Pattern.compile("/svc/asset/assets/([^/]+)/([^/]+)(/url)?");

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("POST".equals(method)) {
                params.putAll(form(body));
            }
            Matcher m;
            if (DATACENTERS.matcher(path).matches()) {
                send(ex, 200, "[{\"name\":\"local\",\"_datacenter_id\":\"1\"}]", null);
            } else if ((m = URLS.matcher(path)).matches() && blockedClients.contains(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8))) {
                send(ex, 403, "{\"error\":\"forbidden\"}", null);
            } else if ((m = URLS.matcher(path)).matches()) {
                String reply = urls.substring(0, urls.length() - 1);
                send(ex, 200, reply + (reply.trim().endsWith("{") ? "" : ",") + "\"pandora\":\"" + baseUrl() + "pandora\"}", null);
            } else if ((m = LOCATE.matcher(path)).matches()) {
                send(ex, 200, baseUrl() + "svc/" + m.group(1), null);
            } else if (path.equals("/svc/auth/authorize") && "POST".equals(method)) {
                String user = params.get("username");
                if (user == null || bannedAccounts.contains(user)) {
                    send(ex, 403, "{\"error\":\"forbidden\"}", null);
                    return;
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                send(ex, 200, "{\"access_token\":\"" + token + "\"}", null);
            } else if (path.equals("/svc/auth/devices/mydevice") && "POST".equals(method)) {
                send(ex, user(params) == null ? 401 : 200, "{}", null);
            } else if (path.startsWith("/svc/storage/profiles/me/myprofile")) {
                profileRequest(ex, path, method, params, body);
            } else if (path.equals("/svc/config/configs/users/me")) {
                if (user(params) == null) {
                    send(ex, 401, "{}", null);
                    return;
                }
                String doc = config;
                String etag = "\"" + md5(doc) + "\"";
                ex.getResponseHeaders().set("Etag", etag);
                if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                    send(ex, 304, null, null);
                } else {
                    send(ex, 200, doc, null);
                }
            } else if ((m = ASSET.matcher(path)).matches()) {
                String name = URLDecoder.decode(m.group(2), StandardCharsets.UTF_8);
                byte[] data = assets.get(name);
                if (data == null) {
                    send(ex, 404, "", null);
                } else if (m.group(3) != null) {
                    send(ex, 200, baseUrl() + "files/" + m.group(2), null);
                } else {
                    ex.getResponseHeaders().set("Etag", "\"" + md5(new String(data, StandardCharsets.ISO_8859_1)) + "\"");
                    send(ex, 200, null, data);
                }
            } else if (path.equals("/update")) {
                // The update check: "0" when no build is offered, else the version and its link.
                String url = downloadUrl.startsWith("/") ? baseUrl() + downloadUrl.substring(1) : downloadUrl;
                send(ex, 200, latestVersion.isEmpty() ? "0" : "[VERSION_AVAILABLE]=" + latestVersion + "[DOWNLOAD_URL]" + url, null);
            } else if (path.startsWith("/files/")) {
                byte[] data = assets.get(URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8));
                send(ex, data == null ? 404 : 200, data == null ? "" : null, data);
            } else {
                send(ex, 404, "", null);
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e), null);
        }
    }

    /**
     * GET gives the profile (404 while none exists); POST sets or merges the "object" JSON;
     * POST .../delete removes it. The stored profile always carries the user's credential.
     */
    private void profileRequest(HttpExchange ex, String path, String method, Map<String, String> params, String body) throws IOException {
        String user = user(params);
        if (user == null) {
            send(ex, 401, "{}", null);
            return;
        }
        if (path.endsWith("/delete")) {
            profiles.remove(user);
            send(ex, 200, "{}", null);
        } else if ("GET".equals(method)) {
            String p = profiles.get(user);
            send(ex, p == null ? 404 : 200, p == null ? "" : p, null);
        } else {
            // "object" is sent as raw JSON, not form-encoded, so it is cut out of the body.
            int start = body.indexOf("&object=");
            int end = body.lastIndexOf("&operation=");
            if (start < 0 || end < start) {
                send(ex, 400, "{}", null);
                return;
            }
            String object = body.substring(start + 8, end).trim();
            String operation = body.substring(end + 11);
            String old = profiles.get(user);
            Map<String, String> fields = "merge".equals(operation) && old != null ? members(old) : new LinkedHashMap<>();
            Map<String, String> given = members(object);
            if (given == null || fields == null) {
                send(ex, 400, "{}", null);
                return;
            }
            fields.putAll(given);
            fields.put("credential", "\"" + user + "\"");
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<String, String> e : fields.entrySet()) {
                json.append(json.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":").append(e.getValue());
            }
            profiles.put(user, json.append('}').toString());
            send(ex, 200, "{}", null);
        }
    }

    /**
     * The top-level members of a JSON object as name -> raw value text, in order; null when the
     * text is no object.
     */
    static Map<String, String> members(String json) {
        json = json.trim();
        if (!json.startsWith("{") || !json.endsWith("}")) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<>();
        int i = 1;
        int n = json.length() - 1;
        while (i < n) {
            int keyStart = json.indexOf('"', i);
            if (keyStart < 0 || keyStart >= n) {
                break;
            }
            int keyEnd = skipString(json, keyStart);
            int colon = json.indexOf(':', keyEnd);
            int valueEnd = colon + 1;
            int depth = 0;
            while (valueEnd < n) {
                char c = json.charAt(valueEnd);
                if (c == '"') {
                    valueEnd = skipString(json, valueEnd);
                    continue;
                }
                if (c == '{' || c == '[') {
                    depth++;
                } else if (c == '}' || c == ']') {
                    depth--;
                } else if (c == ',' && depth == 0) {
                    break;
                }
                valueEnd++;
            }
            map.put(json.substring(keyStart + 1, keyEnd - 1), json.substring(colon + 1, valueEnd).trim());
            i = valueEnd + 1;
        }
        return map;
    }

    /** The index just after the string that starts with the quote at start. */
    private static int skipString(String json, int start) {
        int i = start + 1;
        while (i < json.length() && json.charAt(i) != '"') {
            i += json.charAt(i) == '\\' ? 2 : 1;
        }
        return i + 1;
    }

    private String user(Map<String, String> params) {
        String token = params.get("access_token");
        return token == null ? null : tokens.get(token);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new ConcurrentHashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    // a raw JSON value such as "object" is not form-encoded
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String text, byte[] data) throws IOException {
        byte[] bytes = data != null ? data : text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", data != null ? "application/octet-stream" : "text/plain; charset=utf-8");
        boolean noBody = code == 304 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, noBody ? -1 : bytes.length);
        if (!noBody) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
        ex.close();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
