/* Stand-in for Google Play services' connection result codes (com.google.android.gms.common.ConnectionResult): only the success code the app checks for. */
package com.google.android.gms.common;

public class ConnectionResult {
	/** Play services are available. */
	public static final int SUCCESS = 0;
}
