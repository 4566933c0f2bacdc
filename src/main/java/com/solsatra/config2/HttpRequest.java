/*
 * Runs one HTTP request at a time on a worker thread that it starts itself, and leaves the status,
 * headers and body in public fields for the caller to read. send waits until the previous request
 * is no longer busy, tears it down with reset, stores the URL, body and method, and starts a
 * thread whose run parses the URL, opens an HttpURLConnection, sets the method and queued headers,
 * writes any POST body and reads the reply. A body is read only for 200 and 202, and a 302 is
 * followed by calling send again from the worker thread. Each ending path clears busy and, unless
 * a redirect is under way, calls cancel, which closes the streams and connection and calls
 * AppContext.clearSession.
 */
package com.solsatra.config2;

import com.solsatra.android.wrapper.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class HttpRequest implements Runnable {
    /**
     * Set true when the URL or POST body is missing, when the status is neither 200 nor 202, or
     * when the request throws; send and reset clear it.
     */
    public boolean error;
    /**
     * Holds the last exception caught while waiting, closing or requesting; nothing here clears
     * it, so it can outlive the request that set it.
     */
    public Exception exception;
    private InputStream inputStream;
    private OutputStream outputStream;
    private HttpURLConnection connection;
    private Thread thread;
    private String url;
    private String body = null;
    private String contentType = "application/x-www-form-urlencoded";
    /**
     * Request kind as mapped in run: 0 GET, 1 POST, 2 DELETE, 3 HEAD.
     */
    private int method = 0;
    private boolean failed = false;
    /**
     * True while a 302 is being followed; each cleanup path that sees it skips cancel and then
     * sets it back to false.
     */
    private boolean redirecting = false;
    /**
     * Set by cancel so that later calls to cancel do nothing; send clears it again, and run checks
     * it before connecting and before each read so that it can stop early.
     */
    private boolean cancelled = false;
    /**
     * True from send until run finishes or cancel runs; waitWhileBusy polls it so that a new send
     * does not start while a request is in progress.
     */
    private boolean busy = false;
    /**
     * Shared 1024-byte read buffer, refilled by each read in run.
     */
    private byte[] buffer = new byte[1024];
    public String responseMessage = null;
    public String responseText = null;
    public byte[] responseBytes = null;
    /**
     * Date header in milliseconds as given by getDate, which is 0 when the header is absent.
     */
    public long responseDate = 0;
    public int responseCode = 0;
    boolean followRedirects = true;
    /**
     * Decimal form of hashCode, used only by toString to tell instances apart.
     */
    private String identity = "" + hashCode();
    /**
     * Header names registered through addResponseHeaderName; copyResponseHeaders empties the list
     * after a response, so names must be registered again for each request.
     */
    private ArrayList responseHeaderNames = null;
    public HashMap responseHeaders = null;
    /**
     * Applied to the next connection and then cleared, so queued headers affect one request only.
     */
    HashMap requestHeaders = null;
    /**
     * When true, the body is copied into responseBytes sized from Content-Length instead of into a
     * growing stream.
     */
    boolean useContentLength;

    /**
     * Polls busy every 50 ms using a timed wait on this object's monitor. The class issues no
     * notify, so each pass ends by timeout. An interrupt is stored in exception and the loop goes
     * on.
     */
    private void waitWhileBusy() {
        while (this.busy) {
            try {
                synchronized (this) {
                    wait(50L);
                }
            } catch (Exception e) {
                this.exception = e;
            }
        }
    }

    /**
     * Copies the value of each registered name from the current connection into responseHeaders.
     * Names absent from the reply and per-name failures are skipped, and the list is then emptied.
     * This needs a live connection and the map created by addResponseHeaderName.
     */
    private void copyResponseHeaders() {
        if (this.responseHeaderNames != null && this.responseHeaderNames.size() > 0) {
            for (int i = 0; i < this.responseHeaderNames.size(); i++) {
                String str = (String) this.responseHeaderNames.get(i);
                try {
                    String headerField = this.connection.getHeaderField(str);
                    if (headerField != null) {
                        this.responseHeaders.put(str, headerField);
                    }
                } catch (Exception e) {
                }
            }
            this.responseHeaderNames.clear();
        }
    }

    /**
     * Keeps the given text, or else decodes the collected bytes as UTF-8, and then empties the
     * stream. It locks this object, the same lock that cancel takes.
     */
    private synchronized void storeResponse(ByteArrayOutputStream byteArrayOutputStream, String str) throws UnsupportedEncodingException {
        if (str != null) {
            this.responseText = str;
        } else {
            this.responseText = byteArrayOutputStream.toString("UTF-8");
        }
        byteArrayOutputStream.reset();
    }

    /**
     * Cancels any current request and clears error, responseText and responseBytes; responseCode,
     * responseMessage and responseHeaders keep their last values.
     */
    public final void reset() {
        cancel();
        this.error = false;
        this.responseText = null;
        this.responseBytes = null;
    }

    /**
     * Does its work only once per request, because cancelled guards it and only send re-arms it.
     * It closes the input, disconnects, then closes the output; each failure is stored in
     * exception and does not stop the later steps. Clearing busy lets a waiting send continue, and
     * the loop in run sees cancelled and stops at its next chunk.
     */
    private synchronized void cancel() {
        if (!this.cancelled) {
            this.cancelled = true;
            if (this.connection != null) {
                if (this.inputStream != null) {
                    try {
                        synchronized (this.connection) {
                            this.inputStream.close();
                        }
                    } catch (Exception e) {
                        this.exception = e;
                    }
                }
                if (this.connection != null) {
                    try {
                        synchronized (this.connection) {
                            this.connection.disconnect();
                        }
                    } catch (Exception e2) {
                        this.exception = e2;
                    }
                }
                if (this.outputStream != null) {
                    try {
                        synchronized (this.outputStream) {
                            this.outputStream.close();
                        }
                    } catch (Exception e3) {
                        this.exception = e3;
                    }
                }
                this.outputStream = null;
            }
            this.inputStream = null;
            this.connection = null;
            this.busy = false;
            this.thread = null;
            AppContext.clearSession();
            this.failed = false;
        }
    }

    /**
     * Registers a header name to capture from the next response, ignoring duplicates, and creates
     * responseHeaders so that copyResponseHeaders has a target. The map is never emptied, so
     * values from earlier responses stay until they are overwritten.
     */
    public final void addResponseHeaderName(String str) {
        if (this.responseHeaderNames == null) {
            this.responseHeaderNames = new ArrayList();
        }
        if (!this.responseHeaderNames.contains(str)) {
            this.responseHeaderNames.add(str);
        }
        if (this.responseHeaders == null) {
            this.responseHeaders = new HashMap();
        }
    }

    /**
     * For POST (method 1) str2 is the request body and the URL is used as given; for other methods
     * a non-empty str2 becomes the query string.
     */
    public final void send(String str, String str2, int i) {
        this.method = i;
        String[] strArr = {"GET", "POST", "DELETE", "HEAD"};
        // Waiting first and then resetting means the old request is torn down before any field is
        // overwritten; busy is set only afterwards, so a send from another thread waits for this
        // one.
        waitWhileBusy();
        reset();
        this.busy = true;
        // reset has just set cancelled through cancel, so it must be cleared here or run would
        // treat the new request as cancelled.
        this.cancelled = false;
        if (i == 1) {
            this.url = str;
            this.body = str2;
        } else if (str2 == null || "".equals(str2)) {
            this.url = str;
        } else {
            this.url = str + (!str2.startsWith("?") ? !str.endsWith("?") ? "?" + str2 : str2 : str2);
        }
        this.error = false;
        this.thread = new Thread(this);
        this.thread.start();
    }

    @Override
    public final void run() {
        System.currentTimeMillis();
        // A missing URL, or a POST without a body, ends as an error without any connection being
        // opened.
        if (this.url == null) {
            this.failed = true;
            cancel();
            this.error = true;
            this.busy = false;
        } else if (this.method == 1 && this.body == null) {
            this.failed = true;
            cancel();
            this.error = true;
            this.busy = false;
        } else {
            String str = null;
            try {
                try {
                    this.error = false;
                    if (!this.cancelled) {
                        String extractScheme = extractScheme(this.url);
                        String extractHost = extractHost(this.url);
                        int indexOf = extractHost.indexOf(":");
                        if (indexOf != -1) {
                            extractHost = extractHost.substring(0, indexOf);
                        }
                        String extractHost2 = extractHost(this.url);
                        int indexOf2 = extractHost2.indexOf(":");
                        if (indexOf2 != -1) {
                            str = extractHost2.substring(indexOf2 + 1, extractHost2.length());
                        }
                        String str2 = this.url;
                        if (extractScheme(str2) != null) {
                            str2 = stripScheme(str2);
                        }
                        int indexOf3 = str2.indexOf("/");
                        // Everything from the first "/" after the authority, query included,
                        // becomes the file part; a URL with no slash gets an empty path.
                        String substring = indexOf3 != -1 ? str2.substring(indexOf3) : "";
                        if (str == null) {
                            // Without an explicit port, https uses 443 and any other scheme uses
                            // 80.
                            str = "https".equals(extractScheme) ? "443" : "80";
                        }
                        this.connection = (HttpURLConnection) new URL(extractScheme, extractHost, Integer.parseInt(str), substring).openConnection();
                        // Only POST enables output, because only POST writes a body below.
                        if (this.method == 1) {
                            this.connection.setDoOutput(true);
                        } else {
                            this.connection.setDoOutput(false);
                        }
                        if (this.method == 2) {
                            this.connection.setRequestMethod("DELETE");
                        }
                        if (this.method == 3) {
                            this.connection.setRequestMethod("HEAD");
                            // HEAD also sends an empty Accept-Encoding header. A method value
                            // outside 0 to 3 sets no method, so the connection keeps its default
                            // of GET.
                            this.connection.setRequestProperty("Accept-Encoding", "");
                        }
                        if (this.method == 1) {
                            this.connection.setRequestMethod("POST");
                        } else if (this.method == 0) {
                            this.connection.setRequestMethod("GET");
                        }
                        // Queued headers are set after the method, and for POST the Content-Type
                        // and Content-Length set below replace any queued values under those
                        // names.
                        if (this.requestHeaders != null && this.requestHeaders.size() > 0) {
                            for (String str3 : (Set<String>) this.requestHeaders.keySet()) {
                                String str4 = (String) this.requestHeaders.get(str3);
                                this.connection.setRequestProperty(str3, str4);
                            }
                            this.requestHeaders.clear();
                        }
                        if (this.method == 1) {
                            this.connection.setRequestProperty("Content-Type", this.contentType);
                            String str5 = this.body;
                            // getBytes uses the platform default charset, and Content-Length
                            // counts those bytes rather than characters.
                            byte[] bytes5 = str5.getBytes();
                            this.connection.setRequestProperty("Content-Length", String.valueOf(bytes5.length));
                            this.outputStream = this.connection.getOutputStream();
                            this.outputStream.write(bytes5);
                            this.outputStream.flush();
                        }
                        // getResponseCode blocks until the status line arrives; code, message and
                        // date are kept for every reply, including failed ones.
                        this.responseCode = this.connection.getResponseCode();
                        this.responseMessage = this.connection.getResponseMessage();
                        this.responseDate = this.connection.getDate();
                        // A 302 is followed when followRedirects is set. busy is cleared first
                        // so send does not wait on this thread, and send's reset closes this
                        // connection. redirecting stays set, so the new thread's first cleanup
                        // skips cancel.
                        if (this.responseCode == 302 && this.followRedirects) {
                            this.busy = false;
                            this.redirecting = true;
                            send(this.connection.getHeaderField("Location"), this.body, this.method);
                        } else if (this.responseCode != 302) {
                            if (this.responseCode == 302) {
                                this.busy = false;
                                this.redirecting = true;
                                send(this.connection.getHeaderField("Location"), this.body, this.method);
                            } else {
                                copyResponseHeaders();
                                // Any other status, such as 204, 301, 404 or 500, is an error and
                                // its body is not read; 302 is handled above.
                                if (this.responseCode != 200 && this.responseCode != 202) {
                                    this.failed = true;
                                    cancel();
                                    this.error = true;
                                    this.busy = false;
                                    if (!this.redirecting) {
                                        this.failed = true;
                                        cancel();
                                    }
                                    this.redirecting = false;
                                } else {
                                    // reset may have run on another thread since the connection
                                    // was opened, so the stream is opened only if the request is
                                    // still live.
                                    if (!this.cancelled) {
                                        synchronized (this.connection) {
                                            this.inputStream = this.connection.getInputStream();
                                        }
                                        Thread.yield();
                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        // A Content-Length of 0 or less leaves responseBytes
                                        // unallocated.
                                        if (this.useContentLength) {
                                            int contentLength = this.connection.getContentLength();
                                            if (contentLength > 0) {
                                                this.responseBytes = new byte[contentLength];
                                            }
                                        }
                                        int i = 0;
                                        int i2 = 0;
                                        // Reads 1024 bytes at a time until end of stream. For
                                        // example, with Content-Length 2500 the reads of 1024,
                                        // 1024 and 452 bytes fill responseBytes and i ends at
                                        // 2500.
                                        while (i2 != -1) {
                                            if (this.cancelled) {
                                                this.busy = false;
                                                if (!this.redirecting) {
                                                    this.failed = true;
                                                    cancel();
                                                }
                                                this.redirecting = false;
                                                return;
                                            }
                                            i2 = this.inputStream.read(this.buffer, 0, this.buffer.length);
                                            if (i2 == -1) {
                                                break;
                                            } else if (!this.useContentLength) {
                                                byteArrayOutputStream.write(this.buffer, 0, i2);
                                            } else if (i2 > 0 && i + i2 <= this.responseBytes.length) {
                                                System.arraycopy(this.buffer, 0, this.responseBytes, i, i2);
                                                i += i2;
                                            }
                                        }
                                        if (!this.useContentLength) {
                                            storeResponse(byteArrayOutputStream, null);
                                        } else {
                                            // With useContentLength the text is decoded from the
                                            // whole array, including any bytes that were never
                                            // filled.
                                            this.responseText = new String(this.responseBytes, "UTF-8");
                                        }
                                    } else {
                                        this.busy = false;
                                        if (!this.redirecting) {
                                            this.failed = true;
                                            cancel();
                                        }
                                        this.redirecting = false;
                                        return;
                                    }
                                    // Normal end: cancel closes the connection, while responseText
                                    // and responseBytes are kept because cancel leaves them
                                    // unchanged.
                                    this.busy = false;
                                    if (!this.redirecting) {
                                        this.failed = true;
                                        cancel();
                                    }
                                    this.redirecting = false;
                                }
                            }
                        } else {
                            // With followRedirects off, a 302 response yields this fixed
                            // text instead of being followed.
                            copyResponseHeaders();
                            this.responseText = "Auto redirect is disabled";
                            this.busy = false;
                            if (!this.redirecting) {
                                this.failed = true;
                                cancel();
                            }
                            this.redirecting = false;
                        }
                    } else {
                        this.busy = false;
                        if (!this.redirecting) {
                            this.failed = true;
                            cancel();
                        }
                        this.redirecting = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.error = true;
                    this.busy = false;
                    this.exception = e;
                    if (!this.redirecting) {
                        this.failed = true;
                        cancel();
                    }
                    this.redirecting = false;
                }
            } catch (Throwable th) {
                if (!this.redirecting) {
                    this.failed = true;
                    cancel();
                }
                this.redirecting = false;
                throw th;
            }
        }
    }

    private static String extractScheme(String str) {
        int indexOf = str.indexOf("://");
        if (indexOf != -1) {
            return str.substring(0, indexOf);
        }
        return null;
    }

    private static String extractHost(String str) {
        if (extractScheme(str) != null) {
            str = stripScheme(str);
        }
        int indexOf = str.indexOf("/");
        if (indexOf != -1) {
            return "" + str.substring(0, indexOf);
        }
        return "" + str;
    }

    /**
     * Requires a "://" in str, since extractScheme would return null otherwise; the callers here
     * check that first.
     */
    private static String stripScheme(String str) {
        return str.substring(extractScheme(str).length() + 3);
    }

    /**
     * Shows the instance identity together with the URL it last requested.
     */
    @Override
    public final String toString() {
        return this.identity + ": " + this.url;
    }
}
