/*
 * Holds one log record: level, source, type, timestamp and body. A new entry defaults to an Info
 * MESSAGE from the Agent, stamped with its creation time. Setters are package-private, so only the
 * builder and storage code fill it in, and every body goes through setBody's newline
 * normalisation.
 */
package com.sollavo.mobile_manager.logging;

import android.text.TextUtils;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogEntry {
    
    /**
     * Matches a line break (LF or CRLF) together with the whitespace on both sides, so blank lines
     * collapse too; "a \r\n\r\n  b" becomes "a\nb".
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("\\s*\\r?\\n\\s*");

    private EntryLevel level;
    private EntrySource source;
    private Date timestamp;
    private EntryType type;
    private String body;
    
    LogEntry() {
        level = EntryLevel.Info;
        source = EntrySource.Agent;
        timestamp = new Date();
        type = EntryType.MESSAGE;
    }

    public String getBody() {
        return body;
    }

    void setLevel(EntryLevel level) {
        this.level = level;
    }

    void setSource(EntrySource source) {
        this.source = source;
    }

    void setType(EntryType type) {
        this.type = type;
    }

    // Empty bodies are ignored; line breaks with surrounding whitespace collapse to "\n"
    void setBody(String body) {
        if (!TextUtils.isEmpty(body)) {
            Matcher matcher = NEWLINE_PATTERN.matcher(body);
            this.body = matcher.replaceAll("\n");
        }
    }

    void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public EntryLevel getLevel() {
        return level;
    }

    public EntrySource getSource() {
        return source;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public EntryType getType() {
        return type;
    }
    
    /**
     * All three enums are stored in the database by ordinal, so reordering or inserting constants
     * changes how existing rows read back.
     */
    public static enum EntrySource {
        Agent,
        EnrollmentServer,
        GCM,
        MdmServer
    }

    public enum EntryLevel {
        Error,
        Info
    }

    public static enum EntryType {
        GCM_REGISTRAION_ID_UPDATE,
        GCM_SEND_TO_SYNC,
        MESSAGE
    }
}
