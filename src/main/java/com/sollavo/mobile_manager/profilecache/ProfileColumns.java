/*
 * The column projection used for full-row queries; it includes the _id column that CursorAdapter
 * requires.
 */
package com.sollavo.mobile_manager.profilecache;

public interface ProfileColumns  {
	public static String[] COLUMNS = new String[]{"_id", "profile_id", "Type", "xml", "Timestamp", "command_id", "is_showed_to_user"};
}
