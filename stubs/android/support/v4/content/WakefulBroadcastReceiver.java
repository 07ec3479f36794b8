/* Stand-in for the support library's wakeful broadcast receiver (android.support.v4.content.WakefulBroadcastReceiver): hands on to android.content.BroadcastReceiver. */
package android.support.v4.content;

import android.content.BroadcastReceiver;

/**
 * Empty, unlike the library class, which adds startWakefulService and completeWakefulIntent to
 * hold a wake lock.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
