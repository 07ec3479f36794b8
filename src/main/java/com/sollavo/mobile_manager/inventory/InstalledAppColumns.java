package com.sollavo.mobile_manager.inventory;

/**
 * Database fields that we use when retrieving and storing installed application objects.
 * This is treated as a package restricted interface.
 * 
 */
interface InstalledAppColumns {
	
	/** 
	 * Fields that we support for installed applications when reading from the database.
	 */
	static final String[] COLUMNS = {
			"package_name", "name", "installed", "updated", "version_code", "version_name", "cache_size", "code_size",
			"data_path", "data_size", "permissions", "target_level",
			"server_knows", "deleted"
		};
}
