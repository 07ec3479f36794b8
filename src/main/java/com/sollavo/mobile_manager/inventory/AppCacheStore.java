package com.sollavo.mobile_manager.inventory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollavo.mobile_manager.model.payload.InstalledApplication;
import com.sollavo.mobile_manager.model.payload.InstalledApplications;
import com.sollavo.mobile_manager.model.payload.Permission;
import com.sollavo.mobile_manager.util.DateFormats;

import java.util.ArrayList;
import java.util.List;

/**
 * Does all of the caching of app packages and performs the logic of processing loads 
 * and deletes of application packages.
 */
public class AppCacheStore {
	
	// The database helper that provides access to the target db.
	private SQLiteOpenHelper dbHelper;
	
	// An application scanner.
	private InstalledAppScanner scanner;
	
	public AppCacheStore(Context context) {
		dbHelper = new DatabaseHelper(context);
		scanner = new InstalledAppScanner(context.getPackageManager());
	}
	
	/*
	 * Extracts properties from the current record of a packages cursor and binds the values to an
	 * InstalledApplication object.
	 */
	private InstalledApplication cursorToApplication(Cursor cursor) {
		InstalledApplication application = new InstalledApplication();
		
		// Every column read here must be listed in InstalledAppColumns.COLUMNS, because the query
		// returns only those columns.
		application.setCacheSize(cursor.getInt(cursor.getColumnIndex("cache_size")));
		application.setDataSize(cursor.getInt(cursor.getColumnIndex("data_size")));		
		application.setCodeSize(cursor.getInt(cursor.getColumnIndex("code_size")));
		application.setDataPath(cursor.getString(cursor.getColumnIndex("data_path")));
		
		// installed and updated hold epoch milliseconds, the same units the scanner formats from
		// PackageInfo.
		application.setInstallDate(DateFormats.formatDate(cursor.getLong(cursor.getColumnIndex("installed"))).toString());
		application.setName(cursor.getString(cursor.getColumnIndex("name")));
		application.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
		application.setPermissions(splitPermissions(cursor.getString(cursor.getColumnIndex("permissions"))));
		application.setTargetLevel(cursor.getInt(cursor.getColumnIndex("target_level")));
		application.setUpdateDate(DateFormats.formatDate(cursor.getLong(cursor.getColumnIndex("updated"))).toString());
		
		application.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
		application.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
				
		return application;
	}
	
	/*
	 * The database stores the permissions as a ';'-delimited string.  This utility method turns that
	 * string into a List of Permission objects.
	 */
	private List splitPermissions(String permissionString) {
		String[] permissionsArray = permissionString.split(";");
		List permissions = new ArrayList(permissionsArray.length);
	
		for (String permission : permissionsArray) {
			Permission x = new Permission();
			x.setPermission(permission);
			permissions.add(x);
		}
		return permissions;
	}
	
	/**
	 * Gets a list of app cache records that underlying installed packages have been removed from the system
	 * and the server hasn't learned about yet.
	 *
	 * @return a list of cached apps that have been removed and need pushed to the server.
	 */
	public ArrayList getPendingDeletes() {
		ArrayList applications = new ArrayList();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Only rows that are marked deleted and have not yet been acknowledged are returned. Once
		// markServerKnown sets server_knows, a row drops out of later payloads.
		Cursor cursor = db.query("packages", InstalledAppColumns.COLUMNS, "deleted=1 AND server_knows=0", null, null, null, null);
		try {
			
			while (cursor.moveToNext()) {
				InstalledApplication application = cursorToApplication(cursor);
				applications.add(application);
			}
		} finally {
			// The cursor is closed even if a row fails to convert. The database itself stays open
			// under the helper.
			cursor.close();
		}
		
		return applications;
	}
	
	/**
	 * Marks all of the applications passed in as "known" by the server.
	 * 
	 * @param acknowledged - the applications to mark as server-known.  The server should
	 * 		have sent this list back to us as a confirmation that it has received them.
	 */
	public void markServerKnown(InstalledApplications acknowledged) {	
		// This should be a single atomic transaction, but isn't.
		for (InstalledApplication x : (List<InstalledApplication>) acknowledged.getApplications()) {
			ContentValues values = new ContentValues();
			values.put("server_knows", 1);
			// package_name is UNIQUE, so each call updates at most one row. A name with no cached
			// row updates nothing and raises no error.
			dbHelper.getWritableDatabase().update("packages", values, "package_name=?", new String[] {x.getPackageName() });
		}
	}

	
	/**
	 * Scans the system for all installed applications, grabs any pending deletes cached from the database
	 * and then creates an InstalledApplications payload with both the current apps in the system and the apps
	 * that have been removed since they were installed.
	 */
	public InstalledApplications buildPayload() {
		// The scanner returns a new ArrayList, so appending the pending deletes does not change
		// any shared list.
		List appList = scanner.scanInstalledApps();
		
		// Add the now-deleted apps that the server hasn't been made aware of.
		appList.addAll(getPendingDeletes());
		
		// Build the payload 
		InstalledApplications toPush = new InstalledApplications();
		toPush.setApplications(appList);
		
		return toPush;
	}
	
	/*
	 * Opens the local database and creates its tables.
	 */
	private class DatabaseHelper extends android.database.sqlite.SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// onCreate runs only when data.db does not exist yet. A schema change needs a higher
			// version here and matching steps in onUpgrade.
			super(context, "data.db", null, 1);
		}

		/*
		 * Creates the packages and logs tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			
			// package_name is UNIQUE, which markServerKnown relies on to find one row per package.
			sql.append("CREATE TABLE IF NOT EXISTS ").append("packages").append(" (")
				.append("package_name TEXT UNIQUE, name TEXT, installed INTEGER, updated INTEGER, version_code INTEGER, version_name TEXT, ")
				.append("cache_size INTEGER, code_size INTEGER, data_path TEXT, data_size TEXT, permissions TEXT, target_level INTEGER, ")
				.append("server_knows INTEGER, deleted INTEGER ")
				.append(" )");
			db.execSQL(sql.toString());
			
			sql.setLength(0);
			sql.append("CREATE TABLE IF NOT EXISTS ").append("logs").append(" (")
				.append("_id INTEGER PRIMARY KEY, Source INTEGER, LEVEL INTEGER, Timestamp INTEGER, Type TEXT, Body TEXT ")
				.append(" )");
			db.execSQL(sql.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}
}
