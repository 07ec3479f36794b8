package com.sollavo.mobile_manager;

import android.app.Application;

import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.profilecache.ProfileCache;
import com.sollavo.mobile_manager.storage.PreferenceStore;
import com.sollavo.mobile_manager.ui.common.ProfileNotifier;
import com.sollavo.mobile_manager.util.log.AppLogger;

/**
 * Application object that builds the shared components once per process and hands them out through
 * ComponentProvider.
 */
public class MdmApplication extends Application implements ComponentProvider {

	private PreferenceStore deviceAdmin;
	private ProfileCache dataStore;
	private ProfileNotifier uiController;

	private void initComponents() {
		dataStore = new ProfileCache(this);
		deviceAdmin = new PreferenceStore(this);
		uiController = new ProfileNotifier(dataStore, this);
	}

	/**
	 * Runs before initComponents so logging is ready when the components are built. Console and
	 * file output are off, with the level left at verbose.
	 */
	private void initLibraries() {
		AppLogger.init(this);
		AppLogger.setConsoleEnabled(false);
		AppLogger.setFileEnabled(false);
		AppLogger.setLevel(AppLogger.LogLevel.Verbose);
		Logger.init(this);
	}

	@Override
	public PreferenceStore getDeviceAdmin() {
		return deviceAdmin;
	}

	@Override
	public synchronized ProfileNotifier getUiController() {
		if (uiController == null) {
			uiController = new ProfileNotifier(dataStore, this);
		}
		return uiController;
	}

	@Override
	public ProfileCache getDataStore() {
		return dataStore;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initLibraries();
		initComponents();
	}
}
