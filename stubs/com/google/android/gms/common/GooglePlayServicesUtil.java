/* Stand-in for Google Play services' availability check (com.google.android.gms.common.GooglePlayServicesUtil): the services are always taken to be available; the error dialog is an android.app.AlertDialog. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	/** ConnectionResult.SUCCESS: this build has its own messaging client, always present. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No error can be fixed by the user here. */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/** A dialog telling that the services are unavailable; null for ConnectionResult.SUCCESS. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if(errorCode == ConnectionResult.SUCCESS)
			return null;
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services are unavailable (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
