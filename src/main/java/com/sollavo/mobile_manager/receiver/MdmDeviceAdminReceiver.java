/*
 * Reacts to device admin callbacks from DevicePolicyManager. Password events update flags in the
 * preference store and refresh profile notifications, and removal of admin rights sends a stop
 * intent. Callbacks that need shared components cast the application context to ComponentProvider,
 * so the application class must implement it.
 */
package com.sollavo.mobile_manager.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.ComponentProvider;
import com.sollavo.mobile_manager.messaging.IntentFactory;

/**
 * The class that will be executed by DevicePolicyManager to notify our application
 * of some of changes in device security state
 */
public class MdmDeviceAdminReceiver extends DeviceAdminReceiver
{
	@Override
	public void onEnabled(Context context, Intent intent)
	{

	}

	@Override
	public void onPasswordExpiring(Context context, Intent intent)
	{
		ComponentProvider site = (ComponentProvider)context.getApplicationContext();
		site.getPreferenceStore().savePasswordExpiring(true);
		site.getProfileNotifier().refreshNotifications();
	}

	@Override
	public void onPasswordChanged(Context context, Intent intent)
	{
		ComponentProvider site = (ComponentProvider)context.getApplicationContext();
		// A changed password clears both the expiring flag set in onPasswordExpiring and the
		// by-admin flag, then refreshes notifications so they match the new flags.
		site.getPreferenceStore().savePasswordExpiring(false);
		site.getPreferenceStore().savePasswordByAdmin(false);
		site.getProfileNotifier().refreshNotifications();
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent)
	{
		// noop
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent)
	{
		// noop
	}

	@Override
	public void onDisabled(Context context, Intent intent)
	{
		final IntentFactory intentFactory = new IntentFactory(context);
		// Losing admin rights is reported to the rest of the app as a stop intent, sent through
		// the same IntentFactory path as other messages.
		Intent stopIntent = intentFactory.createStopIntent();
		intentFactory.sendIntent(stopIntent);
	}

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent)
	{
		// The returned text is the warning the system shows the user before confirming removal of
		// admin rights.
		return context.getString(R.string.mdm_device_warning);
	}
}
