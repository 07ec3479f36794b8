/*
 * Integer codes for device commands, with a lookup that turns a code back into its constant name.
 */
package com.sollavo.mobile_manager.model.request;

public final class CommandTypeCode
{
	public final static int LOCK_DEVICE = 1;
	
	public final static int WIPE_DEVICE = 2;
	
	/**
	 * Codes are not consecutive: SET_PASSCODE is 19, and 3, 6, 8, 10 to 12, 15 and 16 are unused.
	 */
	public final static int SET_PASSCODE = 19;
	
	public final static int CLEAR_PASSCODE = 4;
	
	public final static int GET_DEVICE_INFO = 5;
	
	public final static int GET_DEVICE_INFO_EXTENDED = 18;
	
	public final static int GET_INSTALLED_APPS = 7;
	
	public final static int GET_INSTALLED_PROFILES = 9;
	
	public final static int INSTALL_PROFILE = 14;
	
	public final static int DELETE_PROFILE = 13;
	
	public final static int GET_GPS_COORDINATES = 17;
	
	private CommandTypeCode()
	{
	}
	
	/**
	 * Maps each defined code to its name; any other value, such as 3 or 6, falls to default and
	 * keeps "Unknown request type". Example: 19 returns "SET_PASSCODE".
	 */
	public static String getTypeCodeDescription(int commandTypeCode)
	{
		String description = "Unknown request type";
		// A new constant needs its own case here, otherwise it reports as unknown.
		switch (commandTypeCode)
		{
			case LOCK_DEVICE:
			{
				description = "LOCK_DEVICE";
			}
			break;
			
			case WIPE_DEVICE:
			{
				description = "WIPE_DEVICE";
			}
			break;
			
			case CLEAR_PASSCODE:
			{
				description = "CLEAR_PASSCODE";
			}
			break;
			
			case GET_DEVICE_INFO:
			{
				description = "GET_DEVICE_INFO";
			}
			break;
			
			case GET_DEVICE_INFO_EXTENDED:
			{
				description = "GET_DEVICE_INFO_EXTENDED";
			}
			break;
			
			case GET_INSTALLED_APPS:
			{
				description = "GET_INSTALLED_APPS";
			}
			break;
			
			case GET_INSTALLED_PROFILES:
			{
				description = "GET_INSTALLED_PROFILES";
			}
			break;
			
			case INSTALL_PROFILE:
			{
				description = "INSTALL_PROFILE";
			}
			break;
			
			case DELETE_PROFILE:
			{
				description = "DELETE_PROFILE";
			}
			break;
			
			case GET_GPS_COORDINATES:
			{
				description = "GET_GPS_COORDINATES";
			}
			break;
			
			case SET_PASSCODE:
			{
				description = "SET_PASSCODE";
			}
			break;
			
			default:
			{
			}
			break;
		}
		
		return description;
	}
}
