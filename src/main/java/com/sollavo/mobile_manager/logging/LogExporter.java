/*
 * Writes each row after the cursor's current position to the text file that
 * AppLogger.getFile("storage") names, one formatted entry per row, and returns a file Uri for it.
 * The caller owns the cursor and closes it; LogStorage.exportLogs passes a fresh one, newest
 * first.
 */
package com.sollavo.mobile_manager.logging;

import android.database.Cursor;
import android.net.Uri;

import com.sollavo.mobile_manager.util.DateFormats;
import com.sollavo.mobile_manager.util.FileUtils;
import com.sollavo.mobile_manager.util.log.AppLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 
 * supports export of logs in text form
 *
 */
public class LogExporter {

    public static final Uri exportToFile(Cursor cursor) throws IOException {
        File f = AppLogger.getFile("storage");
        if (!f.exists()) {
            f.createNewFile();
        }
        // Append is false, so each export overwrites the previous file.
        FileWriter writer = new FileWriter(f, false);
        try {
            LogEntry e;
            while (cursor.moveToNext()) {
                e = LogStorage.readEntry(cursor);
                writer.write(formatEntry(e));
                // Entries are separated by a lone carriage return, while bodies may still contain
                // their own "\n" breaks.
                writer.write('\r');
            }
        } finally {
            writer.close();
        }
        FileUtils.makeExecutable(f.getParentFile());
        FileUtils.makeExecutable(f);
        return Uri.fromFile(AppLogger.getFile("storage"));
    }

    /**
     * Produces "<formatted time> [Source] [TYPE] body"; the level is not written.
     */
    private static String formatEntry(LogEntry e) {
        StringBuilder b = new StringBuilder();
        b.append(DateFormats.formatDateTime(e.getTimestamp().getTime()));
        b.append(" ");
        b.append("[").append(e.getSource().name()).append("]");
        b.append(" ");
        b.append("[").append(e.getType().name()).append("]");
        b.append(" ");
        b.append(e.getBody());
        return b.toString();
    }

}
