/*
 * Callback interface that delivers a ValueHolder result to a listener.
 */
package com.sollavo.mobile_manager.ui.callback;

import com.sollavo.mobile_manager.ui.model.ValueHolder;

public interface ValueCallback {
    void onResult(ValueHolder holder);
}
