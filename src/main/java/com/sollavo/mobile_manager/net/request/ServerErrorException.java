/*
 * Unchecked exception wrapping the Error object parsed from a server reply; it has no message.
 */
package com.sollavo.mobile_manager.net.request;

import com.sollavo.mobile_manager.model.Error;

public class ServerErrorException extends RuntimeException {
    private Error error;

    public ServerErrorException(Error error) {
        super();
        this.error = error;
    }

    public Error getError() {
        return error;
    }
}
