/*
 * Checked exception for a rejected URL; it keeps the URL, and the reason goes only into the
 * message.
 */
package com.sollavo.mobile_manager.net.error;

public class InvalidUrlException extends Exception {
    private final String url;

    public InvalidUrlException(String url, String reason) {
        super("URL " + url + "is invalid: " + reason);
        this.url = url;
    }
    public String getUrl() {
        return url;
    }
}
