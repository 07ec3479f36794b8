/*
 * Fluent wrapper that fills one LogEntry, starting from that entry's defaults. build returns the
 * same instance, not a copy, so later with* calls still change an entry already built. send writes
 * the entry through Logger without needing build.
 */
package com.sollavo.mobile_manager.logging;

import com.sollavo.mobile_manager.logging.LogEntry.EntryLevel;
import com.sollavo.mobile_manager.logging.LogEntry.EntrySource;
import com.sollavo.mobile_manager.logging.LogEntry.EntryType;

import java.util.Date;

/**
 * 
 * {@link LogEntry} builder
 * 
 */
public class LogEntryBuilder {
    private LogEntry entry = new LogEntry();

    LogEntryBuilder() {
    }

    public LogEntryBuilder withLevel(EntryLevel level) {
        entry.setLevel(level);
        return this;
    }

    public LogEntryBuilder withSource(EntrySource source) {
        entry.setSource(source);
        return this;
    }

    public LogEntryBuilder withType(EntryType type) {
        entry.setType(type);
        return this;
    }

    public LogEntryBuilder withBody(String body) {
        entry.setBody(body);
        return this;
    }

    public LogEntryBuilder withTimestamp(Date ts) {
        entry.setTimestamp(ts);
        return this;
    }

    public LogEntry build() {
        return entry;
    }

    /**
     * Logger.writeEntry uses the storage set by Logger.init, so init must have run first.
     */
    public void send() {
        Logger.writeEntry(entry);
    }
}
