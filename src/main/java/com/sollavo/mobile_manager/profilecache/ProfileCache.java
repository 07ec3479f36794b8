/*
 * Stores profiles in a SQLite table as XStream XML, one row per profile ID, along with the class
 * name, save time, command ID and a ProfileStatus stored as its ordinal. Every write (save,
 * updateStatus, removeProfile, clear) ends by handing each registered list adapter a fresh cursor
 * over the ExchangeProfile rows, so open lists follow the table. The adapter set is static, so
 * writes through any instance notify adapters created through another. Readers decode the XML back
 * into Profile objects and map the stored ordinal back to a ProfileStatus.
 */
package com.sollavo.mobile_manager.profilecache;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;
import android.widget.ListAdapter;

import com.sollavo.mobile_manager.model.XStreamConfig;
import com.sollavo.mobile_manager.model.payload.profile.ExchangeProfile;
import com.sollavo.mobile_manager.model.payload.profile.Profile;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ProfileCache {

	
	@SuppressLint("NewApi")
	private static Set<ProfileCursorAdapter> adapters = new CopyOnWriteArraySet<ProfileCursorAdapter>();
	private final XStream xStream = XStreamConfig.getXStream();
	private SQLiteOpenHelper dbHelper;

	
	public ProfileCache(Context context){
		dbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * The schema is version 1 and onUpgrade is empty; the unique profile_id column is what lets
	 * save replace an existing row.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, "profiles.db", null, 1);
		}
		
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS profiles "
						+"("
						+ "_id INTEGER PRIMARY KEY, "
						+ "profile_id INTEGER UNIQUE, "
						+ "  xml TEXT, "
						+ "  Timestamp INTEGER, "
						+ "  Type TEXT, "
						+ "  command_id TEXT, "
						+ "  is_showed_to_user INTEGER "  
						+"   )");
		}

		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
			
		}
		
	}
	
	/**
	 * Type holds the fully qualified class name, which queryByType and the adapter's view types
	 * match on; Timestamp is the save time in milliseconds and orders every query.
	 */
	private ContentValues toContentValues(Profile profile) {
		ContentValues cv = new ContentValues();
		cv.put("xml", xStream.toXML(profile));
		cv.put("profile_id", profile.getProfileID()); 
		cv.put("Type", profile.getClass().getName());
		cv.put("Timestamp", (new Date()).getTime());
		return cv;	
	}

	
	private Cursor queryProfiles(){
		return dbHelper.getReadableDatabase().query("profiles", ProfileColumns.COLUMNS, null, null, null, null, "Timestamp ASC");
	}	
	
	/**
	 * Each adapter receives its own new cursor, and the adapter's changeCursor closes the one it
	 * held before.
	 */
	private void notifyAdapters(){
		for(ProfileCursorAdapter adapter : adapters){
			adapter.scheduleCursorUpdate(queryByType(ExchangeProfile.class));
		}
	}
	
	/**
	 * The returned adapter stays registered and keeps receiving new cursors until releaseAdapter
	 * is called with it.
	 */
	public ListAdapter createListAdapter(Context context, ProfileViewFactory factory){
		Cursor profilesCursor = queryByType(ExchangeProfile.class);
		ProfileCursorAdapter adapter = new ProfileCursorAdapter(context, profilesCursor, factory, this);
		adapters.add(adapter);
		return adapter;
	}

	Profile profileFromCursor(Cursor cursor) {
		return (Profile)xStream.fromXML(cursor.getString(cursor.getColumnIndex("xml")));
	}

	public String getCommandId(Profile profile){
		// Returns the command ID of this profile's row unless its status is ACKNOWLEDGED_SUCCESS,
		// and null when no such row exists.
		Cursor commandCursor = dbHelper.getReadableDatabase().query("profiles", new String[]{"command_id"}, "profile_id=? AND is_showed_to_user!=" + ProfileStatus.ACKNOWLEDGED_SUCCESS.ordinal(), new String[]{String.valueOf(profile.getProfileID())}, null, null, "Timestamp ASC");
		try {
			return commandCursor.moveToNext() ? commandCursor.getString(0) : null;
		} finally {
			commandCursor.close();
		}
		
	}
	
	/**
	 * Only rows whose Type exactly equals this class name are decoded and cast; subclasses stored
	 * under their own names are left out.
	 */
	public <T extends Profile> List<T> getProfilesByType(Class<T> type){
		List<T> result = new ArrayList<T>();
		Cursor cursor = queryByType(type);
		try{
			while(cursor.moveToNext())
				result.add(type.cast(profileFromCursor(cursor)));
		} finally {
			cursor.close();
		}
		return result;
	}
	
	public synchronized void clear(){
		dbHelper.getWritableDatabase().delete("profiles", null, null);
		notifyAdapters();
	}

	
	/**
	 * Closes the adapter's current cursor and stops further notifications; the argument must be an
	 * adapter returned by createListAdapter.
	 */
	public void releaseAdapter(ListAdapter adapter) {
		((ProfileCursorAdapter)adapter).getCursor().close();
		adapters.remove(adapter);
	}

	/**
	 * Writes the status ordinal for the given profile ID; if no row matches, nothing changes, but
	 * adapters are still notified.
	 */
	public void updateStatus(Profile profile, ProfileStatus profileShownState) {
		ContentValues values = new ContentValues();
		
		values.put("is_showed_to_user", profileShownState.ordinal());
		dbHelper.getWritableDatabase().updateWithOnConflict("profiles", values, "profile_id = ? ", new String[]{String.valueOf(profile.getProfileID())}, SQLiteDatabase.CONFLICT_IGNORE);
		notifyAdapters();
	}
	
	/**
	 * Inserts the row or, through the unique profile_id, replaces it, which also refreshes its
	 * timestamp. Exchange profiles keep their current status, except that an acknowledged one
	 * (success or failure) becomes UPDATED, and a new ID gets NEW from getStatus. Any other
	 * profile type is stored as ACKNOWLEDGED_SUCCESS, so it never appears as pending.
	 */
	public synchronized void save(Profile profile, String commandId){
		ContentValues values = toContentValues(profile);
		values.put("command_id", commandId);
		
		if (profile instanceof ExchangeProfile){
			ProfileStatus currentStatus = getStatus(profile);
			if (currentStatus == ProfileStatus.ACKNOWLEDGED_FAILED || currentStatus == ProfileStatus.ACKNOWLEDGED_SUCCESS){
				values.put("is_showed_to_user", ProfileStatus.UPDATED.ordinal());
			} else {
				values.put("is_showed_to_user", currentStatus.ordinal());
			}
		} else {
			values.put("is_showed_to_user", ProfileStatus.ACKNOWLEDGED_SUCCESS.ordinal());
		}
		
        dbHelper.getWritableDatabase().insertWithOnConflict("profiles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        notifyAdapters();
	}

	public synchronized boolean removeProfile(int profileId){
		boolean removed = dbHelper.getWritableDatabase().delete("profiles", "profile_id=?", new String[]{String.valueOf(profileId)}) > 0;
		notifyAdapters();
		return removed;
	}
	
	public Cursor queryByType(@SuppressWarnings("rawtypes") Class type){
		return dbHelper.getReadableDatabase().query("profiles", ProfileColumns.COLUMNS, "Type=?", new String[]{type.getName()}, null, null, "Timestamp ASC");
	}

	/**
	 * The stored integer is a ProfileStatus ordinal, so the enum order must not change once rows
	 * exist.
	 */
	ProfileStatus readStatus(Cursor cursor) {
		return ProfileStatus.values()[cursor.getInt(cursor.getColumnIndex("is_showed_to_user"))];
	}
	
	/**
	 * A profile with no row reports NEW.
	 */
	public synchronized ProfileStatus getStatus(Profile profile) {
		Cursor cursor = dbHelper.getReadableDatabase().query("profiles", new String[]{"is_showed_to_user"}, "profile_id=" + profile.getProfileID(), null, null, null, "Timestamp ASC");
		try{
			return cursor.moveToNext() ? readStatus(cursor) : ProfileStatus.NEW;
		} finally {
			cursor.close();
		}
	}

	public Profile getProfile(int profileId){
		Cursor cursor = dbHelper.getWritableDatabase().query("profiles", ProfileColumns.COLUMNS, "profile_id=?", new String[]{String.valueOf(profileId)}, null, null, null);
		try{
			return cursor.moveToFirst() ? profileFromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}
	
	public synchronized List<Profile> getAllProfiles(){
		List<Profile> result = new ArrayList<Profile>();
		Cursor cursor = queryProfiles();
		try{
			while(cursor.moveToNext())
				result.add(profileFromCursor(cursor));
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Pending means any status other than the two acknowledged ones, so IN_PROCESS, NEW or
	 * UPDATED; results are oldest first, each paired with its decoded profile.
	 */
	public List<Pair<Profile, ProfileStatus>> getPendingProfiles() {
		List<Pair<Profile, ProfileStatus>> result = new ArrayList<Pair<Profile, ProfileStatus>>();
		Cursor cursor = dbHelper.getReadableDatabase().query("profiles", ProfileColumns.COLUMNS, "is_showed_to_user!=" + ProfileStatus.ACKNOWLEDGED_SUCCESS.ordinal() + " AND " 
		                                                    + "is_showed_to_user!=" + ProfileStatus.ACKNOWLEDGED_FAILED.ordinal(), null, null, null, "Timestamp ASC");
		try{
			while (cursor.moveToNext()){
				ProfileStatus status = ProfileStatus.values()[cursor.getInt(cursor.getColumnIndex("is_showed_to_user"))];
				result.add(Pair.create(profileFromCursor(cursor), status));
			}
		} finally{
			cursor.close();
		}
		return result;
	}
	
}
