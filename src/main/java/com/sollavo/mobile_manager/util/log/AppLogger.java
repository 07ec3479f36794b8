/*
 * Drops messages below a process-wide minimum level and sends the rest to Logcat and, when
 * enabled, to a log file. The configuration lives in static fields shared by every caller. All the
 * public logging methods go through the synchronized write, so appends to the file do not
 * interleave. init must run before getFile is called, because getFile uses the stored context
 * directly; write skips the file while the context is still null.
 */
package com.sollavo.mobile_manager.util.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Developer log of the agent. Messages below the set level are dropped; the rest go to the console
 * (android.util.Log) and, when file output is on, are appended to getFile("app").
 */
public final class AppLogger {

    /**
     * In rising order of severity; the ordinal plus 2 is android.util.Log's priority.
     */
    public enum LogLevel {
        Verbose, Debug, Info, Warn, Error
    }

    private static final String TAG = "MdmAgent";

    private static Context context;
    private static boolean consoleEnabled = true;
    private static boolean fileEnabled = false;
    /**
     * With the default threshold of Info, Verbose and Debug messages are dropped until setLevel
     * lowers it.
     */
    private static LogLevel level = LogLevel.Info;

    private AppLogger() {
    }

    public static synchronized void init(Context appContext) {
        // Keeping the application context instead of the given one means that a passed-in Activity
        // is not held for the life of the process.
        context = appContext.getApplicationContext();
    }

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public static void setFileEnabled(boolean enabled) {
        fileEnabled = enabled;
    }

    public static void setLevel(LogLevel newLevel) {
        level = newLevel;
    }

    public static void log(String message) {
        write(LogLevel.Info, TAG, message);
    }

    public static void log(String tag, String message) {
        write(LogLevel.Info, tag, message);
    }

    public static void log(Throwable e) {
        // A Throwable is always logged at Error, and the message is its full stack trace.
        write(LogLevel.Error, TAG, Log.getStackTraceString(e));
    }

    public static void logException(Throwable e) {
        log(e);
    }

    public static void debug(String message) {
        write(LogLevel.Debug, TAG, message);
    }

    public static void warn(String message) {
        write(LogLevel.Warn, TAG, message);
    }

    /**
     * A file of the app's log folder: external app storage, so that other apps can be handed it,
     * or internal storage when there is no external storage.
     */
    public static File getFile(String name) {
        // Throws NullPointerException if init has not been called yet.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, name + ".log");
    }

    private static synchronized void write(LogLevel messageLevel, String tag, String message) {
        // The comparison follows enum declaration order. With the level at Info (ordinal 2), a
        // Debug message (ordinal 1) compares lower and returns here.
        if (messageLevel.compareTo(level) < 0) {
            return;
        }
        if (consoleEnabled) {
            // Warn has ordinal 3, so it is printed at priority 5, which is Log.WARN; reordering
            // the enum would break this mapping. String.valueOf prints a null message as the text
            // null.
            Log.println(messageLevel.ordinal() + 2, tag, String.valueOf(message));
        }
        if (fileEnabled && context != null) {
            try {
                // The file is opened in append mode and closed again for every message. An I/O
                // failure only produces a Logcat warning and never reaches the caller.
                FileWriter writer = new FileWriter(getFile("app"), true);
                try {
                    // Each line is the Date's toString, the level name, the tag and the message,
                    // for example "<date> Warn MdmAgent: text".
                    writer.write(new Date() + " " + messageLevel + " " + tag + ": " + message + "\n");
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "Cannot write the log file", e);
            }
        }
    }
}
