/*
 * Unchecked base exception for network failures, with an optional error code; the two shorter
 * constructors set the code to -1. Retry loops catch this type and its subclasses.
 */
package com.sollavo.mobile_manager.net.error;

public class NetworkException extends RuntimeException {
    private final int errorCode;

    public NetworkException(String message) {
        super(message);
        errorCode = -1;
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
        errorCode = -1;
    }

    public NetworkException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
