package com.solsatra.config2;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Text helpers for the requests of EveSession: URL encoding and joining, reply handling, an MD5
 * digest and Base64.
 */
final class HttpUtil {
    private static MessageDigest md5;

    /**
     * Replies arrive as plain text.
     */
    static String decodeResponse(String text) {
        return text;
    }

    /**
     * Replies arrive uncompressed.
     */
    static String decompress(String text) {
        return text;
    }

    /**
     * Trims spaces, quotes and trailing slashes from a located service URL; null stays null.
     */
    static String normalizeUrl(String url, boolean trim) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        if (url.startsWith("\"") && url.endsWith("\"") && url.length() > 1) {
            url = url.substring(1, url.length() - 1).trim();
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Gives "query&name=value", or "name=value" for an empty query.
     */
    static String appendParam(String query, String name, String value, boolean encode) {
        String pair = name + "=" + (encode ? urlEncode(value) : value);
        return (query == null || query.length() == 0) ? pair : query + "&" + pair;
    }

    /**
     * The text from the first '{' to the last '}', or the text itself when it holds no object.
     */
    static String extractJson(String text) {
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        return (start >= 0 && end > start) ? text.substring(start, end + 1) : text;
    }

    static void resetDigest() {
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void updateDigest(String text, String charset) throws UnsupportedEncodingException {
        md5.update(charset == null ? text.getBytes() : text.getBytes(charset));
    }

    static String digestHex() {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
