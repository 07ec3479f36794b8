/*
 * Drives Exchange account setup for an installed profile and reports the outcome to the MDM server
 * as an INSTALL_PROFILE command result. A type 2 start loads the profile, remembers it, and either
 * acknowledges it at once or launches the mail client's setup screen. A type 0 start, sent when an
 * account change is broadcast, acknowledges that remembered profile as successful. While setup
 * runs, a Handler polls the top task to notice when the mail client leaves the foreground, then
 * stops the service. Every path ends in stopMonitoring, which cancels polling and refreshes
 * notifications.
 */
package com.sollavo.mobile_manager.service;

import java.util.List;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.ComponentProvider;
import com.sollavo.mobile_manager.profilecache.ProfileCache;
import com.sollavo.mobile_manager.profilecache.ProfileStatus;
import com.sollavo.mobile_manager.messaging.IntentFactory;
import com.sollavo.mobile_manager.model.payload.profile.ExchangeProfile;
import com.sollavo.mobile_manager.model.payload.profile.Profile;
import com.sollavo.mobile_manager.model.request.CommandTypeCode;
import com.sollavo.mobile_manager.model.request.MdmCommand;
import com.sollavo.mobile_manager.model.request.MdmStatusCode;
import com.sollavo.mobile_manager.ui.common.ProfileNotifier;
import com.sollavo.mobile_manager.util.EmailIntents;
import com.sollavo.mobile_manager.util.log.AppLogger;

/**
 * A service started by AccountReceiver and for Exchange profile setup.
 * Sends exchange account status to MDM Server
 */

public class ExchangeMonitoringService extends Service implements Handler.Callback
{
	/**
	 * Delay between foreground checks after the first one, which runs 5 seconds after setup is
	 * launched.
	 */
	private final static long TRY_INTERVAL = 10000l;
	private Handler handler;
	private ActivityManager activityManager;
	private String exchangePackage;
	/**
	 * Starts true so that the first check finding another app on top only arms one more check
	 * instead of stopping at once.
	 */
	private boolean exchangeInForeground = true;
	private ProfileNotifier profileNotifier;
	private ProfileCache profileStore;
	/**
	 * Profile of the last setup request, kept in memory between starts so a later status check can
	 * acknowledge it; null until a type 2 start loads one.
	 */
	private Profile profile;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		ComponentProvider site = (ComponentProvider)getApplication();
		profileStore = site.getProfileCache();
		profileNotifier = site.getProfileNotifier();
		handler = new Handler(this);
		activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// request type 0: account status check, 2: profile setup
		switch (getRequestType(intent))
		{
			case 0:
			{
				acknowledgeProfile();
				break;
			}
			case 2:
			{
				handleProfile(getProfileIdExtra(intent));
				break;
			}
			default:
			{
				stopMonitoring();
				break;
			}
		}
		return START_STICKY;
	}

	private void handleProfile(int profileId)
	{
		profile = profileStore.getProfile(profileId);
		if (profile == null)
			stopMonitoring(); 
		else
		{
			// A profile already in UPDATED status needs no setup, so success is reported directly.
			if (profileStore.getStatus(profile) == ProfileStatus.UPDATED)
			{
				sendProfileStatus(profile, profileStore.getCommandId(profile), "", MdmStatusCode.SUCCESS);
				profileStore.updateStatus(profile, ProfileStatus.ACKNOWLEDGED_SUCCESS);
				profileNotifier.cancelNotification(profile.getProfileID());
				stopMonitoring();
			}
			else if (launchExchangeSetup((ExchangeProfile)profile))
			{
				profileStore.updateStatus(profile, ProfileStatus.IN_PROCESS);
			}
			else
			{
				// A setup that could not start, whether because no mail package was found or
				// because the launch threw, is reported as FAILURE with a fixed message.
				sendProfileStatus(profile, profileStore.getCommandId(profile), "No exchange client installed", MdmStatusCode.FAILURE);
				profileStore.updateStatus(profile, ProfileStatus.ACKNOWLEDGED_FAILED);
				profileNotifier.cancelNotification(profile.getProfileID());
				stopMonitoring();
			}
		}
	}

	private int getProfileIdExtra(Intent intent)
	{
		return intent.getIntExtra("profile_id", -1);
	}

	public static Intent createProfileIntent(Context context, Profile profile)
	{
		Intent intent = new Intent(context, ExchangeMonitoringService.class);
		intent.putExtra("type", 2);
		intent.putExtra("profile_id", profile.getProfileID());
		return intent;
	}

	private void acknowledgeProfile()
	{
		// Some account has changed: acknowledge the pending profile as successful
		if (profile != null)
		{
			if (profileStore.getProfile(profile.getProfileID()) != null)
			{
				// Any status other than ACKNOWLEDGED_SUCCESS, including IN_PROCESS, is reported as
				// success and marked so. A profile already acknowledged is not reported twice.
				if (profileStore.getStatus(profile) != ProfileStatus.ACKNOWLEDGED_SUCCESS)
				{
					sendProfileStatus(profile, profileStore.getCommandId(profile), "", MdmStatusCode.SUCCESS);
					profileStore.updateStatus(profile, ProfileStatus.ACKNOWLEDGED_SUCCESS);
					profileNotifier.cancelNotification(profile.getProfileID());
				}
			}
		}
		stopMonitoring();
	}

	public static void startStatusCheck(Context context, Intent source)
	{
		Intent intent = new Intent(context, ExchangeMonitoringService.class);
		intent.putExtra("type", 0);
		context.startService(intent);
	}

	private void sendProfileStatus(Profile profile, String commandId, String message, int status)
	{
		// The report carries only the type code and the stored command id; status and message go
		// to createCommandIntent.
		IntentFactory sender = new IntentFactory(this);
		MdmCommand report = new MdmCommand();
		report.setCommandTypeCode(CommandTypeCode.INSTALL_PROFILE);
		report.setCommandID(commandId);
		sender.sendIntent(sender.createCommandIntent(report, status, message));
	}

	/**
	 * Creates a profile setup intent, starts its activity.
	 * @param profile
	 * @return true if the setup activity was started
	 */
	private boolean launchExchangeSetup(ExchangeProfile profile)
	{
		boolean started = false;
		exchangePackage = EmailIntents.getEmailPackageName(this);
		if (exchangePackage != null)
		{
			try
			{
				Intent setup = EmailIntents.createEmailSetupIntent(profile);
				setup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				StringBuilder logMessage = new StringBuilder();
				logMessage.append("Sending start Exchange setup intent: ");
				logMessage.append(setup.getAction());
				ComponentName component = setup.getComponent();
				if (component != null)
					logMessage.append(component.getClassName());
				AppLogger.debug(logMessage.toString());
				startActivity(setup);
				// Prepare handler for profile result check time point
				handler.sendEmptyMessageDelayed(0, 5000L);
				started = true;
			}
			catch (Exception ex)
			{
				Toast.makeText(this, R.string.connectivity_exchange_setup_error, Toast.LENGTH_SHORT).show();
			}
		}
		else
			Toast.makeText(this, R.string.connectivity_exchange_setup_error, Toast.LENGTH_SHORT).show();
		return started;
	}

	private static int getRequestType(Intent service)
	{
		int result = -1;
		if (service != null)
			result = service.getIntExtra("type", -1);
		return result;
	}

	private void stopMonitoring()
	{
		// Removing pending message 0 cancels any scheduled foreground check so it cannot run after
		// stopSelf.
		handler.removeMessages(0);
		profileNotifier.refreshNotifications();
		stopSelf();
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Example: setup starts at 0 s, and the first check at 5 s finds another app on top, so
		// the flag drops to false and a check runs at 15 s. If another app is still on top then,
		// monitoring stops. If the mail client is back, the flag is reset and checks continue
		// every 10 s.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
		ComponentName componentInfo = taskInfo.topActivity;
		if (!componentInfo.getPackageName().equals(exchangePackage))
		{
			// still not in foreground -> stop
			if (!exchangeInForeground)
				stopMonitoring();
			else
			{
				exchangeInForeground = false;
				// exchange loses focus -> check = possibly after finishing or hiding
				handler.sendEmptyMessageDelayed(0, TRY_INTERVAL);
			}
		}
		else
		{
			exchangeInForeground = true;
			// as Exchange is visible we have to wait exchange hide/finish
			handler.sendEmptyMessageDelayed(0, TRY_INTERVAL);
		}
		return false;
	}
}
