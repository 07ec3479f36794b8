/*
 * Picks a cached location without requesting a fix. It uses the passive provider's last location
 * if one exists, otherwise the location with the smallest accuracy radius across all providers,
 * and returns null when no provider has one.
 */
package com.sollavo.mobile_manager.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {

	public static Location getLastKnownLocation(Context context) {
		Location bestResult = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location lastKnownLocation = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (lastKnownLocation != null) {
			bestResult = lastKnownLocation;
		} else {
			// Fall back to the most accurate location among all providers
			float bestAccuracy = Float.MAX_VALUE;
			for (String provider : lm.getAllProviders()) {
			  Location l = lm.getLastKnownLocation(provider);
			  if (l != null) {
				float accuracy = l.getAccuracy();
				// The first non-null location is always taken because bestAccuracy starts at
				// MAX_VALUE. Later locations replace it only with a strictly smaller accuracy
				// value; for example, 50 followed by 20 keeps the 20-metre fix.
				if (bestAccuracy == Float.MAX_VALUE || accuracy < bestAccuracy) {
				  bestResult = l;
				  bestAccuracy = accuracy;
				}
			  } 
			}
		}
		
		return bestResult;
	}
}
