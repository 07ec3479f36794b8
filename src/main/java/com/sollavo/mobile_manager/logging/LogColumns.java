/*
 * Names the SQLite table and columns that hold log entries. The columns array is the projection
 * that LogStorage queries request.
 */
package com.sollavo.mobile_manager.logging;

public interface LogColumns {
    public static final String tableName = "logs";
    public static final String _ID = "_id";
    public static final String Source = "Source";
    public static final String LEVEL = "LEVEL";
    public static final String Timestamp = "Timestamp";
    public static final String Type = "Type";
    public static final String Body = "Body";
    public static final String[] columns = new String[] { _ID, Source, LEVEL, Type, Body, Timestamp };
}
