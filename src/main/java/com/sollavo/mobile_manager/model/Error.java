/*
 * Holds a level and message pair for XML exchange; both getters return an empty string when the
 * field is null, never null itself.
 */
package com.sollavo.mobile_manager.model;

public class Error {
	
	public static String LEVEL_INFO = "INFO";
	public static String LEVEL_ERROR = "ERROR";
	
	
	private String Level = "";
	private String Message = "";
	
	public String getLevel() {
		return this.Level == null ? "" : this.Level;
	}
	
	public String getMessage() {
		return this.Message == null ? "" : this.Message;
	}
	
	public void setLevel(final String pLevel) {
		this.Level = pLevel;
	}
	
	public void setMessage(final String pMessage) {
		this.Message = pMessage;
	}
}
