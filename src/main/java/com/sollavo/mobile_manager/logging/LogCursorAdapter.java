/*
 * Feeds log rows from a SQLite cursor into a list view. Each row becomes a LogEntry through
 * LogStorage.readEntry, has its body shortened, and goes to a LogItemRenderer, which builds or
 * fills the row view. LogStorage keeps the single live adapter and swaps in a fresh cursor through
 * changeCursorOnMainThread after each save or clear.
 */
package com.sollavo.mobile_manager.logging;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

class LogCursorAdapter extends CursorAdapter {

    private LogItemRenderer renderer;

    LogCursorAdapter(Context context, Cursor cursor, LogItemRenderer renderer) {
        super(context, cursor, true);
        this.renderer = renderer;
    }

    // Keeps at most 8 lines of the body and marks the rest with "..."
    private LogEntry prepareBody(LogEntry entry) {
        String body = entry.getBody();
        if (body != null) {
            StringBuilder sb = new StringBuilder();
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('\n');
            splitter.setString(body);
            int lines = 0;
            // The hasNext check runs first, so lines only counts pieces that exist; the
            // post-increment lets exactly eight through. For example, a ten-line body appends
            // lines one to eight, then hasNext is still true and the ellipsis line follows.
            while (splitter.hasNext() && lines++ < 8) {
                // A separator goes before every piece except the first, so no trailing newline
                // appears.
                if (lines != 1) {
                    sb.append('\n');
                }
                sb.append(splitter.next());
            }
            if (splitter.hasNext()) {
                sb.append("\n...");
            }
            body = sb.toString();
        } else {
            body = "";
        }
        entry.setBody(body);
        return entry;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LogEntry entry = LogStorage.readEntry(cursor);
        return renderer.createView(context, parent, prepareBody(entry));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LogEntry entry = LogStorage.readEntry(cursor);
        renderer.bindView(view, context, prepareBody(entry));
    }

    public void changeCursorOnMainThread(Cursor cursor) {
        // The handler is bound to the main looper, so changeCursor, which also closes the previous
        // cursor, runs on the UI thread even when the save happened on a background thread.
        new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                LogCursorAdapter.this.changeCursor((Cursor) msg.obj);
                return false;
            }
        }).obtainMessage(0, cursor).sendToTarget();
    }

}
