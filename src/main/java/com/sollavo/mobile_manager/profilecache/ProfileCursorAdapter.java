/*
 * Binds rows of the profile table to list views. Each row's XML is decoded through ProfileCache,
 * and the profile, its class name and its status go to a ProfileViewFactory, which creates and
 * fills the views. ProfileCache replaces this adapter's cursor after each write through
 * scheduleCursorUpdate, which moves the swap onto the main thread. View types separate exchange,
 * restrictions and passcode profiles, so recycled views match the kind of row.
 */
package com.sollavo.mobile_manager.profilecache;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.sollavo.mobile_manager.model.payload.profile.ExchangeProfile;
import com.sollavo.mobile_manager.model.payload.profile.PasscodeProfile;
import com.sollavo.mobile_manager.model.payload.profile.Profile;
import com.sollavo.mobile_manager.model.payload.profile.RestrictionsProfile;

class ProfileCursorAdapter extends CursorAdapter {

	
	private ProfileViewFactory factory;
	private ProfileCache cache;
	
	
	ProfileCursorAdapter(Context context, Cursor c, ProfileViewFactory factory, ProfileCache cache) {
		// The true flag has CursorAdapter requery automatically when the underlying content
		// changes.
		super(context, c, true);
		this.factory = factory;
		this.cache = cache;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Profile profile = cache.profileFromCursor(cursor);
		String type = cursor.getString(cursor.getColumnIndex("Type"));
		ProfileStatus profileShownState = cache.readStatus(cursor);
		return factory.createView(context, parent, profile, type, profileShownState);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Profile profile = cache.profileFromCursor(cursor);
		String type = cursor.getString(cursor.getColumnIndex("Type"));
		ProfileStatus profileShownState = cache.readStatus(cursor);
		
		factory.bindView(view, context, profile, type, profileShownState);
	}

	// Swaps the cursor on the main thread
	void scheduleCursorUpdate(Cursor cursor){
		// A new Handler on the main looper delivers the cursor, so changeCursor runs on the UI
		// thread whichever thread the cache write came from.
		new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				changeCursor((Cursor)msg.obj);
				return false;
			}
		}).obtainMessage(0, cursor).sendToTarget();
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		// The position is saved and restored so this lookup does not move the shared cursor away
		// from the row other adapter code is reading.
		int oldPosition = mCursor.getPosition();
		mCursor.moveToPosition(position);
		String fqn = mCursor.getString(mCursor.getColumnIndex("Type"));
		// An unknown class name falls back to type 0, the same as exchange profiles.
		if (ExchangeProfile.class.getName().equals(fqn)) {
			type = 0;
		} else if (RestrictionsProfile.class.getName().equals(fqn)) {
			type = 1;
		} else if (PasscodeProfile.class.getName().equals(fqn)) {
			type = 2;
		}
		mCursor.moveToPosition(oldPosition);
		return type; 
	}
	
	@Override
	public int getViewTypeCount() {
		// This count must cover every value getItemViewType returns, which is 0 to 2.
		return 3;
	}
	
}
