/*
 * Gathers static helpers for the config and profile code. Private files are read and written
 * through AppContext's current context, and key/value strings live in the "crm_store" preference
 * file. Data is enciphered with AES keyed by an MD5 digest and carried as Base64 text. Ints are
 * packed big-endian into byte arrays, and typed arrays are pulled out of JSON. The one piece of
 * shared state is the running MD5 digest in hash: resetHash creates it, updateHash feeds it, and
 * getHash ends the run.
 */
package com.solsatra.config;

import android.content.Context;
import android.util.Base64;

import com.solsatra.android.wrapper.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the config cache and the profile: private files, a key/value store, a cipher for
 * the data the app writes itself, an MD5 hash, and int/byte/JSON helpers.
 */
final class Codec {
    private static final String STORE_NAME = "crm_store";
    private static final int INT_MASK = 0x5A3C96E1;
    private static int quantity;
    private static MessageDigest hash;

    /**
     * XOR is its own inverse, so decodeInt(encodeInt(v)) returns v for every int.
     */
    static int encodeInt(int value) {
        return value ^ INT_MASK;
    }

    static int decodeInt(int value) {
        return value ^ INT_MASK;
    }

    static void setQuantity(int value) {
        quantity = value;
    }

    /**
     * AES keyed by the MD5 of key; a null key counts as "".
     */
    private static byte[] cipher(int mode, byte[] data, String key) throws Exception {
        // MD5 always yields 16 bytes, so the key is AES-128 whatever the length of the key text.
        byte[] k = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes("UTF-8"));
        // ECB with PKCS5 padding always pads to whole 16-byte blocks. For example, a 5-byte input
        // enciphers to 16 bytes and a 16-byte input to 32.
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"));
        return c.doFinal(data);
    }

    static byte[] encrypt(byte[] data, String key, boolean flag) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, data, key);
    }

    static byte[] decrypt(byte[] data, String key, boolean flag) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, data, key);
    }

    /**
     * Returns an empty array when the data cannot be enciphered or deciphered.
     */
    static byte[] encryptBytes(byte[] data, String key, boolean flag) {
        try {
            return encrypt(data, key, flag);
        } catch (Exception e) {
            // Callers see failure as an empty array, never as an exception, so they must test the
            // length.
            return new byte[0];
        }
    }

    static byte[] decryptBytes(byte[] data, String key, boolean flag) {
        try {
            return decrypt(data, key, flag);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    static String encodeString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static byte[] decodeString(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Bad Base64 is rethrown as an IOException, so callers catch a single checked type.
            throw new IOException(e);
        }
    }

    /**
     * Afterwards target holds exactly the pairs of source.
     */
    static void copyFields(JSONObject target, JSONObject source) {
        // The names are taken first so the removals do not change the keys being walked.
        JSONArray names = target.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            target.remove(names.optString(i));
        }
        Iterator keys = source.keys();
        while (keys.hasNext()) {
            String name = (String) keys.next();
            try {
                // A pair that put rejects is left out without any report.
                target.put(name, source.get(name));
            } catch (JSONException e) {
            }
        }
    }

    /**
     * A private app file; null when it is absent or unreadable.
     */
    static byte[] readFile(String name) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it also
            // comes back as null.
            FileInputStream in = AppContext.getContext().openFileInput(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    static void writeFile(String name, byte[] data) throws IOException {
        FileOutputStream out = AppContext.getContext().openFileOutput(name, Context.MODE_PRIVATE);
        out.write(data);
        out.close();
    }

    static int readInt(byte[] b, int off) {
        // Bytes are read big-endian, and & 0xFF stops a negative byte from spreading sign bits.
        // For example, 00 00 01 02 reads as 258.
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    static void writeInt(byte[] b, int off, int v) {
        // The >>> shifts followed by the byte casts keep only the low 8 bits of each piece. Four
        // bytes from off must fit in b.
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    static void readBytes(byte[] src, int off, byte[] dst) {
        // Copies exactly dst.length bytes, so src needs at least off + dst.length bytes.
        System.arraycopy(src, off, dst, 0, dst.length);
    }

    static void writeBytes(byte[] dst, int off, byte[] src) {
        System.arraycopy(src, 0, dst, off, src.length);
    }

    static void resetHash() {
        try {
            hash = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void updateHash(String text, String charset) throws UnsupportedEncodingException {
        // A null charset falls back to the platform default encoding. hash must already exist, so
        // resetHash has to run first.
        hash.update(charset == null ? text.getBytes() : text.getBytes(charset));
    }

    /**
     * Hex text of the hash; the hash starts over afterwards.
     */
    static String getHash() {
        StringBuilder hex = new StringBuilder();
        // digest() resets the MessageDigest. %02x pads each byte, so 0x0A becomes "0a" and the
        // full result is 32 hex characters.
        for (byte b : hash.digest()) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    static void saveString(String key, String value) {
        AppContext.savePreference(key, value, STORE_NAME);
    }

    static String loadString(String key) {
        // getPreference returns the default for a missing or empty value, so both of those come
        // back as null.
        return AppContext.getPreference(key, null, STORE_NAME);
    }

    static JSONObject[] getJSONObjectArray(JSONObject o, String key) throws JSONException {
        // Throws when the key is missing or is not an array, and also when any element is not an
        // object.
        JSONArray array = o.getJSONArray(key);
        JSONObject[] result = new JSONObject[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.getJSONObject(i);
        }
        return result;
    }

    static String[] getStringArray(JSONObject o, String key) throws JSONException {
        JSONArray array = o.getJSONArray(key);
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.getString(i);
        }
        return result;
    }
}
