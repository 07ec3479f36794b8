/*
 * Builds one profile cache, one preference store and one profile notifier when the app process
 * starts, and hands them out through the provider interface. Logging is set up first, so the
 * components are created only after it.
 */
package com.sollavo.mobile_manager;

import android.app.Application;

import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.profilecache.ProfileCache;
import com.sollavo.mobile_manager.storage.PreferenceStore;
import com.sollavo.mobile_manager.ui.common.ProfileNotifier;
import com.sollavo.mobile_manager.util.log.AppLogger;

public class MdmApplication extends Application implements ComponentProvider {

	private PreferenceStore preferenceStore;
	private ProfileCache profileCache;
	private ProfileNotifier profileNotifier;

	private void initComponents() {
		profileCache = new ProfileCache(this);
		preferenceStore = new PreferenceStore(this);
		profileNotifier = new ProfileNotifier(profileCache, this);
	}

	private void initLibraries() {
		AppLogger.init(this);
		// Console and file output are both switched off here, while the level is set to Verbose.
		AppLogger.setConsoleEnabled(false);
		AppLogger.setFileEnabled(false);
		AppLogger.setLevel(AppLogger.LogLevel.Verbose);
		Logger.init(this);
	}

	@Override
	public PreferenceStore getPreferenceStore() {
		return preferenceStore;
	}

	@Override
	public synchronized ProfileNotifier getProfileNotifier() {
		// Creates a notifier on demand if none exists yet, using whatever profile cache is set at
		// that moment; the method is synchronized so that concurrent callers share one instance.
		if (profileNotifier == null) {
			profileNotifier = new ProfileNotifier(profileCache, this);
		}
		return profileNotifier;
	}

	@Override
	public ProfileCache getProfileCache() {
		return profileCache;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initLibraries();
		initComponents();
	}
}
