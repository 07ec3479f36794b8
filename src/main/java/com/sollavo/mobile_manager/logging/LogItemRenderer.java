/*
 * Lets callers supply row views: LogCursorAdapter calls createView for new rows and bindView for
 * reused ones.
 */
package com.sollavo.mobile_manager.logging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface LogItemRenderer {
    View createView(Context context, ViewGroup viewGroup, LogEntry logEntry);
    void bindView(View view, Context context, LogEntry logEntry);
}
