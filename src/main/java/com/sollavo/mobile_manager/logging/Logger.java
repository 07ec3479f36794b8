/*
 * Static entry point for logging. Every log* method builds a LogEntry through LogEntryBuilder,
 * with Agent as the default source, and hands it to writeEntry, which echoes it to AppLogger and
 * saves it through LogStorage. init must run before any logging, because it sets both the storage
 * and the context used to resolve string resources. logException picks a message based on the
 * exception's type.
 */
package com.sollavo.mobile_manager.logging;

import android.content.Context;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.logging.LogEntry.EntryLevel;
import com.sollavo.mobile_manager.logging.LogEntry.EntrySource;
import com.sollavo.mobile_manager.logging.LogEntry.EntryType;
import com.sollavo.mobile_manager.gcm.exception.RegistrationException;
import com.sollavo.mobile_manager.model.Error;
import com.sollavo.mobile_manager.net.error.AccessDeniedException;
import com.sollavo.mobile_manager.net.error.HttpStatusException;
import com.sollavo.mobile_manager.net.error.InvalidUrlException;
import com.sollavo.mobile_manager.net.error.NetworkException;
import com.sollavo.mobile_manager.util.log.AppLogger;

/**
 * 
 * Application logger. Store log entries in internal database. After each
 * logging operation query for change log cursor
 * 
 */
public final class Logger {

    /**
     * Both are set only by init and stay null until then, so logging earlier throws
     * NullPointerException.
     */
    private static LogStorage storage;
    private static Context appContext;

    static void writeEntry(LogEntry entry) {
        // The console copy carries the full body, before saveEntry trims one that is too long.
        AppLogger.log("LogStorage", "[" + entry.getSource() + "]  [" + entry.getType() + "] " + entry.getBody());
        storage.saveEntry(entry);
    }

    static void logGcmError(RegistrationException e) {
        LogEntryBuilder b = newBuilder();
        b.withLevel(EntryLevel.Error);
        b.withSource(EntrySource.GCM);
        StringBuilder sb = new StringBuilder();
        // The resource text is followed directly by the exception message; no separator is added
        // here.
        sb.append(appContext.getString(R.string.log_gcm_error));
        sb.append(e.getMessage());
        b.withBody(sb.toString());
        writeEntry(b.build());
    }

    private static void logNetworkError(NetworkException e) {
        LogEntryBuilder b = newBuilder();
        b.withLevel(EntryLevel.Error);
        b.withSource(EntrySource.Agent);
        // Only a fixed message is stored; nothing from the exception is used.
        b.withBody(appContext.getString(R.string.log_unable_to_communicate_to_server));
        writeEntry(b.build());
    }

    static void logServerResponseError(HttpStatusException e) {
        LogEntryBuilder b = newBuilder();
        b.withLevel(EntryLevel.Error);
        b.withSource(EntrySource.Agent);
        int code = e.getStatusCode();
        // A zero or negative status code leaves the body unset, so the entry is stored with no
        // body.
        if (code > 0) {
            b.withBody(appContext.getString(R.string.log_error_accessing_server_response_status_code) + code);

        }
        writeEntry(b.build());
    }

    static void logAuthorizationError(AccessDeniedException e) {
        LogEntryBuilder b = newBuilder();
        b.withLevel(EntryLevel.Error);
        b.withSource(EntrySource.Agent);
        b.withBody(appContext.getString(R.string.log_device_authorization_failed) + e.getReason());
        writeEntry(b.build());
    }

    static void logInvalidUrl(InvalidUrlException e) {
        LogEntryBuilder b = newBuilder();
        b.withLevel(EntryLevel.Error);
        b.withSource(EntrySource.Agent);
        b.withBody(appContext.getString(R.string.log_invalid_url_provided) + e.getUrl());
        writeEntry(b.build());
    }

    public static void logEnrollmentError(Error error) {
        LogEntryBuilder b = newBuilder();
        // A level that matches neither constant keeps the builder's default of Info.
        if (error.getLevel().equals(Error.LEVEL_INFO)) {
            b.withLevel(EntryLevel.Info);
        } else if (error.getLevel().equals(Error.LEVEL_ERROR)) {
            b.withLevel(EntryLevel.Error);
        }
        b.withSource(EntrySource.EnrollmentServer);
        b.withBody(error.getMessage());
        writeEntry(b.build());
    }

    public static void logInfo(int resId) {
        LogEntryBuilder b = newBuilder();
        b.withSource(EntrySource.Agent);
        b.withLevel(EntryLevel.Info);
        b.withBody(appContext.getString(resId));
        writeEntry(b.build());
    }

    /**
     * The first matching instanceof wins. If any of these types extend one another, the earlier
     * check takes the case.
     */
    public static void logException (Exception e) {
        if (e instanceof HttpStatusException) {
            logServerResponseError((HttpStatusException)e);
            return;
        }
        if (e instanceof AccessDeniedException) {
            logAuthorizationError((AccessDeniedException)e);
            return;
        }
        if (e instanceof InvalidUrlException) {
            logInvalidUrl((InvalidUrlException)e);
            return;
        }
        if (e instanceof NetworkException) {
            logNetworkError((NetworkException)e);
            return;
        }
        if (e instanceof RegistrationException) {
            logGcmError((RegistrationException)e);
            return;
        }
        LogEntryBuilder b = newBuilder();
        b.withLevel(EntryLevel.Error);
        b.withSource(EntrySource.Agent);
        b.withBody(appContext.getString(R.string.log_error_occured) + e.getMessage());
        writeEntry(b.build());

        // Only this generic fallback also passes the exception to AppLogger.logException; the
        // specific handlers return before reaching it.
        AppLogger.logException(e);
    }

    public static void logError(int resId, Object... formatArgs) {
        LogEntryBuilder b = newBuilder();
        b.withLevel(EntryLevel.Error);
        b.withSource(EntrySource.Agent);
        // formatArgs fill the resource's format placeholders, as in Context.getString.
        b.withBody(appContext.getString(resId, formatArgs));
        writeEntry(b.build());
    }

    public static void logGcmSendToSync(String message) {
        LogEntryBuilder b = newBuilder();
        b.withLevel(EntryLevel.Info);
        b.withSource(EntrySource.GCM);
        // This is the only method here that sets a type other than the default MESSAGE.
        b.withType(EntryType.GCM_SEND_TO_SYNC);
        b.withBody(message);

        writeEntry(b.build());
    }

    public static LogEntryBuilder newBuilder() {
        return new LogEntryBuilder();
    }

    /**
     * Synchronized like init, so a caller sees the storage that init assigned.
     */
    public static synchronized LogStorage getStorage() {
        return storage;
    }

    /**
     * Calling init again replaces the storage, but LogStorage's static adapter carries over to the
     * new instance.
     */
    public static synchronized void init(Context appContext) {
        Logger.appContext = appContext;
        storage = new LogStorage(appContext);
    }

    public static void logAgentError(String message) {
        LogEntryBuilder b = newBuilder();
        b.withLevel(EntryLevel.Error);
        b.withSource(EntrySource.Agent);
        b.withBody(message);
        writeEntry(b.build());
    }

    public static void logAgentInfo(String message) {
        LogEntryBuilder b = newBuilder();
        b.withSource(EntrySource.Agent);
        b.withLevel(EntryLevel.Info);
        b.withBody(message);
        writeEntry(b.build());
    }
}
