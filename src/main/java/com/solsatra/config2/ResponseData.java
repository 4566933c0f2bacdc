/*
 * Plain holder for one HTTP response's status code, message, content type and raw body.
 */
package com.solsatra.config2;

public final class ResponseData {
    public byte[] body;
    public String contentType;
    public String message;
    public int statusCode;
}
