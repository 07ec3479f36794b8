package com.sollavo.mobile_manager.inventory;

import android.annotation.SuppressLint;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;

import com.sollavo.mobile_manager.model.payload.InstalledApplication;
import com.sollavo.mobile_manager.model.payload.Permission;
import com.sollavo.mobile_manager.util.DateFormats;
import com.sollavo.mobile_manager.util.log.AppLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A utility class to load PackageInfo appInfo records and reflectively
 * ask for their data storage information.
 */
public class InstalledAppScanner {
	
	// Reference to our application's package manager.
	private PackageManager packageManager;
	
	/**
	 * Returns an instance of this class that is set up for use.
	 * 
	 * @param packageManager - your application's Package Manager.
	 */
	public InstalledAppScanner(PackageManager packageManager) {
		this.packageManager = packageManager;
	}

	/*
	 * Converts an array of strings to Permission objects.
	 */
	private List toPermissions(String[] requestedPermissions) {
		List permissions = null;
		
		// Packages that request no permissions give null here, and the result becomes an empty
		// list rather than null.
		if (requestedPermissions == null) {
			permissions = new ArrayList();
			
		} else {
			permissions = new ArrayList(requestedPermissions.length);
			for (String thisPermission : requestedPermissions) {
				Permission x = new Permission();
				x.setPermission(thisPermission);
				permissions.add(x);
			}
		}
		return permissions;
	}
	
	/*
	 * Queries the system for this package's data storage sizes.
	 */
	private void fetchPackageSize(InstalledApplication target) {
		// This blocks the caller until the system callback arrives or the retry limit is reached.
		// Call it off the main thread.
		try {
			StatsObserver callback = new StatsObserver(target);
			
			Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(packageManager, target.getPackageName(), callback); 
			
			// At most 9 one-second waits run before giving up, about 9 seconds per package. On
			// timeout the size fields stay unset.
			int tries = 0;
			while (!callback.isDone()) {
				tries ++;
				if (tries >= 10) {
					return;
				}
				try {
					// The wait is timed because the callback may notify before this thread starts
					// waiting. In that case isDone is checked again within a second.
					synchronized(this){
						wait(1000);
					}
				} catch (InterruptedException e) {
					AppLogger.log(e);
				}
			}
		} catch (Exception e) {
			// getPackageSizeInfo is a hidden method reached through reflection, so the call may fail.
			AppLogger.log(e);
		}
	}

	/*
	 * Converts a PackageManager InstalledPackage into one of our InstalledApplication objects.
	 */
	@SuppressLint("NewApi")
	public InstalledApplication toInstalledApplication(PackageInfo appInfo) {
		
		InstalledApplication result = new InstalledApplication();
		result.setPackageName(appInfo.packageName);
		result.setName(appInfo.applicationInfo.loadLabel(packageManager).toString());
		
		// firstInstallTime and lastUpdateTime need API 9. On older devices both dates stay unset.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Setting install & update date requires API 9
			result.setInstallDate(DateFormats.formatDate(appInfo.firstInstallTime).toString());
			result.setUpdateDate(DateFormats.formatDate(appInfo.lastUpdateTime).toString());
		}
		
		result.setDataPath(appInfo.applicationInfo.dataDir);
		result.setPermissions(toPermissions(appInfo.requestedPermissions));
		result.setTargetLevel(appInfo.applicationInfo.targetSdkVersion);
		result.setVersionCode(appInfo.versionCode);
		result.setVersionName(appInfo.versionName);
		
		fetchPackageSize(result);

		return result;
	}
	
	
	/**
	 * Scans the device for all installed apps and builds a list of payload members for this app's data members.
	 * This method does not populate the "deleted" field.
	 * 
	 * @return a brand-new list of installed applications.
	 */
	@SuppressWarnings("unchecked")
	public List scanInstalledApps() {
		
		// Each package is sized one after another, so a full scan can take several seconds per
		// installed app.
		List<PackageInfo> appList = packageManager.getInstalledPackages(
			PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA
		);
		
		List applications = new ArrayList(); 
		
		for (PackageInfo appInfo : appList) {
			applications.add(toInstalledApplication(appInfo));
		}
		
		return applications;
	}
	
	/*
	 * Reflection-invoked handler that interfaces between Android's callback system that is 
	 * used to implement getPackageSizeInfo, and our model class.  Returns info about cacheSize, codeSize 
	 * and dataSize information on the installed package.
	 */
	private final class StatsObserver extends IPackageStatsObserver.Stub {
		
		// The current application we're listening for results on.
		private final InstalledApplication thisApplication;
		
		// Set to true when the callback has completed
		private boolean done;
		
		private StatsObserver(InstalledApplication thisApplication) {
			this.thisApplication = thisApplication;
		}

		/**
		 * This runs on a binder thread, not on the thread waiting in fetchPackageSize.
		 */
		@Override
		public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
			// done is set even when succeeded is false, so a failed query ends the wait without
			// setting any sizes.
			done = true;
			
			// Register the information we collected into our Model object
			if (succeeded) {
				// Convert from bytes to kilobytes.
				thisApplication.setCacheSize((int) Math.round((double) stats.cacheSize/1024));
				// Bytes are rounded to the nearest kilobyte. For example, 1536 bytes gives 1.5,
				// which rounds to 2.
				thisApplication.setCodeSize((int) Math.round((double) stats.codeSize/1024));
				thisApplication.setDataSize((int) Math.round((double) stats.dataSize/1024));
			}

			// wake up the thread currently waiting on getPackageSizeInfo
			synchronized(InstalledAppScanner.this) {
				InstalledAppScanner.this.notify();
			}
		}
		
		// Predicate returns true when the callback has been invoked by the system.
		private boolean isDone() {
			return done;
		}
	}
}
