/*
 * Stores log entries in a single-table SQLite database capped at about one megabyte, with enums
 * kept as ordinals and timestamps as epoch milliseconds. saveEntry caps the body length and
 * inserts, trimming old rows and retrying whenever the database is full. It then refreshes the one
 * static adapter so a visible list shows the change. createAdapter and closeAdapter manage that
 * adapter, and while it exists closeDatabase leaves the connection open for its cursor. readEntry
 * turns a row back into a LogEntry for this class, LogCursorAdapter and LogExporter.
 */
package com.sollavo.mobile_manager.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.widget.ListAdapter;

import com.sollavo.mobile_manager.logging.LogEntry.EntryLevel;
import com.sollavo.mobile_manager.logging.LogEntry.EntrySource;
import com.sollavo.mobile_manager.logging.LogEntry.EntryType;
import com.sollavo.mobile_manager.util.log.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class LogStorage {

    /**
     * Static, so one adapter is shared by every LogStorage instance; non-null means its cursor
     * still needs the database open.
     */
    private static volatile LogCursorAdapter adapter = null;
    private SQLiteOpenHelper dbHelper;

    LogStorage(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Columns are looked up by name, so the projection order does not matter. A stored ordinal
     * outside the current enum range throws ArrayIndexOutOfBoundsException.
     */
    static LogEntry readEntry(Cursor cursor) {
        LogEntry e = new LogEntry();
        e.setBody(cursor.getString(cursor.getColumnIndex(LogColumns.Body)));
        int logSourceOrdinal = cursor.getInt(cursor.getColumnIndex(LogColumns.Source));
        e.setSource(EntrySource.values()[logSourceOrdinal]);
        int logTypeOrdinal = cursor.getInt(cursor.getColumnIndex(LogColumns.Type));
        e.setType(EntryType.values()[logTypeOrdinal]);
        int logLevelOrdinal = cursor.getInt(cursor.getColumnIndex(LogColumns.LEVEL));
        e.setLevel(EntryLevel.values()[logLevelOrdinal]);
        e.setTimestamp(new Date(cursor.getLong(cursor.getColumnIndex(LogColumns.Timestamp))));
        return e;
    }

    // The database stays open while an adapter is showing its cursor
    private synchronized void closeDatabase (SQLiteDatabase database) {
        if (adapter == null) {
            database.close();
        }
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
        public static final int VERSION = 1;
        public static final String DATABASE_NAME = "logs.db";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Type is declared TEXT but receives an ordinal; readEntry reads it back with getInt.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + LogColumns.tableName + " (" + "_id INTEGER PRIMARY KEY, "
                    + LogColumns.Source + " INTEGER, " + LogColumns.LEVEL + " INTEGER, " + LogColumns.Timestamp
                    + " INTEGER, " + LogColumns.Type + " TEXT, " + LogColumns.Body + " TEXT " + " )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        }
    }

    /**
     * Deletes rows whose _id is below the smallest _id among the newest (row count minus count)
     * rows by timestamp. With 100 rows and count 10, that keeps the 90 newest, provided _id order
     * follows timestamp order. When count reaches the row count, the limit is zero or negative and
     * nothing is deleted.
     */
    private static String buildTrimQuery(int count) {
        String base = "DELETE FROM logs WHERE _id < " + "(  SELECT MIN(_id) FROM "
                + "( SELECT _id FROM logs ORDER BY " + LogColumns.Timestamp + " DESC LIMIT "
                + "(SELECT COUNT(*) FROM logs" + " )- LIMIT_SIZE" + " ) " + ")";
        return base.replace("LIMIT_SIZE", String.valueOf(count));
    }

    // Retries the insert, trimming old entries whenever the database is full
    private boolean insertEntry(LogEntry entry) {
        boolean ret = false;
        int trimSize = -1;
        int tries = 0;
        // tries is incremented before the comparison, so there are at most nine attempts. Each
        // pass opens a fresh writable handle because closeDatabase may have closed the previous
        // one.
        while (ret == false && ++tries < 10) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Caps the file at about one megabyte; an insert past the cap throws
            // SQLiteFullException, which drives the trimming below.
            db.setMaximumSize(SIZE_MB);
            try {
                db.insertOrThrow(LogColumns.tableName, null, toContentValues(entry));
                ret = true;
            } catch (SQLiteFullException e) {
                // Computed only at the first failure and reused on later retries, so each retry
                // removes the same number of rows.
                if (trimSize < 0) {
                    Cursor c = queryEntries();
                    // 10% of the current rows, at least one; for example, 2000 rows trims 200 on
                    // each retry.
                    trimSize = Math.max(1, (int) (c.getCount() * TRIM_MULT));
                    c.close();
                }
                AppLogger.debug("Logs full. Trimming database");
                // The monitor is reentrant, so this synchronized call works from inside saveEntry.
                // It also closes the database when no adapter exists.
                trimEntries(trimSize);
                AppLogger.debug("New db size is " + new File(db.getPath()).length());
            } finally {
                closeDatabase(db);
            }
        }
        return ret;
    }

    private ContentValues toContentValues(LogEntry entry) {
        ContentValues values = new ContentValues();
        values.put(LogColumns.Body, entry.getBody());
        values.put(LogColumns.Source, entry.getSource().ordinal());
        values.put(LogColumns.Type, entry.getType().ordinal());
        values.put(LogColumns.LEVEL, entry.getLevel().ordinal());
        values.put(LogColumns.Timestamp, entry.getTimestamp().getTime());
        return values;
    }

    private Cursor queryEntries() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Newest first. Callers own the returned cursor, except an adapter's cursor, which
        // closeAdapter or changeCursor closes.
        return db.query(LogColumns.tableName, LogColumns.columns, null, null, null, null, LogColumns.Timestamp + " DESC");
    }

    private synchronized void refreshAdapter() {
        if (adapter != null) {
            adapter.changeCursorOnMainThread(queryEntries());
        }
    }

    public Uri exportLogs() throws IOException {
        Cursor cursor = queryEntries();
        try {
            return LogExporter.exportToFile(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Closes any earlier adapter's cursor first, so only one adapter stays live.
     */
    public synchronized ListAdapter createAdapter(Context context, LogItemRenderer renderer) {
        closeAdapter();
        Cursor cursor = queryEntries();
        adapter = new LogCursorAdapter(context, cursor, renderer);
        return adapter;
    }

    public LogEntry getEntry(long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The id is concatenated into the selection. When no row matches, the method returns null.
        Cursor c = db.query(LogColumns.tableName, LogColumns.columns, LogColumns._ID + "=" + id, null, null, null, LogColumns.Timestamp
                + " DESC");
        LogEntry entry = null;
        try {
            if (c.moveToNext()) {
                entry = readEntry(c);
            }
        } finally {
            c.close();
        }
        return entry;
    }



    public synchronized void trimEntries(int count) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL(buildTrimQuery(count));
            // VACUUM rebuilds the file so the deleted rows actually shrink it, which the size
            // logged in insertEntry then shows.
            db.execSQL("VACUUM");
        } finally {
            closeDatabase(db);
        }
    }

    private static final int SIZE_MB = 1024 * 1024;
    /**
     * Bodies longer than this many characters are cut before insert.
     */
    private static final int MAX_BODY_SIZE = 500000;
    private static final double TRIM_MULT = 0.1;

    synchronized void saveEntry(LogEntry entry) {
        String body = entry.getBody();
        if (body != null && body.length() > MAX_BODY_SIZE) {
            // The stored body becomes the first 500000 characters followed by "\n...Trimmed due to
            // large size".
            entry.setBody(new StringBuilder(body.substring(0, MAX_BODY_SIZE)).append("\n").append("...")
                    .append("Trimmed due to large size").toString());
        }
        // insertEntry returns false once its retries run out. The warning logs the original,
        // untruncated text still held in body.
        if (!insertEntry(entry)) {
            AppLogger.warn("Failed to save too large log entry: " + body);
            AppLogger.warn("Trimming entry body ");
        }
        // Runs whether or not the insert succeeded.
        refreshAdapter();
    }

    public synchronized void clearAll() {
        dbHelper.getWritableDatabase().delete(LogColumns.tableName, null, null);
        // A shown list is given a fresh, now empty cursor.
        refreshAdapter();
    }

    public synchronized void closeAdapter() {
        if (adapter != null) {
            // Once the cursor is closed and adapter is null, closeDatabase closes the connection
            // again after each write.
            adapter.getCursor().close();
            adapter = null;
        }
    }

}
