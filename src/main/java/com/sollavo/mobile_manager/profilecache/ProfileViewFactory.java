/*
 * Supplies the row views for the profile list from the decoded profile, its stored class name and
 * its status.
 */
package com.sollavo.mobile_manager.profilecache;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sollavo.mobile_manager.model.payload.profile.Profile;

public interface ProfileViewFactory {
	/**
	 * createView builds a new view, and bindView fills a new or recycled view for the current row.
	 */
	public View createView(Context context, ViewGroup parent, Profile profile, String type, ProfileStatus profileShownState);
	public void bindView(View view, Context context, Profile profile, String type, ProfileStatus profileShownState);
}
