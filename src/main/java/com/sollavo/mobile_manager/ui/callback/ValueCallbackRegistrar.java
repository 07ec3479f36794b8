/*
 * Interface for accepting a ValueCallback; implementers decide when it is invoked.
 */
package com.sollavo.mobile_manager.ui.callback;

public interface ValueCallbackRegistrar {
    void register(ValueCallback callback);
}
