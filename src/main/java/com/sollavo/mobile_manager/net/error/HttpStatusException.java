/*
 * Network failure that carries the unexpected HTTP status code; its message names the code. Retry
 * code that catches NetworkException also catches this.
 */
package com.sollavo.mobile_manager.net.error;

public class HttpStatusException extends NetworkException {
    private final int statusCode;

    public HttpStatusException(int statusCode) {
        super("wrong HTTP status code: " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
