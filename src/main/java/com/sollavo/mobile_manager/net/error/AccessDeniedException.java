/*
 * Unchecked exception for a refused request; it keeps the bare reason while the message adds an
 * "Access denied: " prefix.
 */
package com.sollavo.mobile_manager.net.error;

public class AccessDeniedException extends RuntimeException {
    private final String reason;

    public AccessDeniedException(String reason) {
        super("Access denied: " + reason);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
