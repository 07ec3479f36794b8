/*
 * Builds the intents that carry commands, syncs, stop requests, push messages and profiles to
 * ServerCommunicatorService, where IntentRouter decodes them. Every service intent uses the same
 * action string, names the service class explicitly and marks its kind with an int "type" extra.
 * Objects travel as XML strings made by XStream, so the router can rebuild them. sendIntent starts
 * the service with any of these intents. The details pending intent opens DetailsListActivity
 * instead, and isDetailsIntent recognises it there.
 */
package com.sollavo.mobile_manager.messaging;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sollavo.mobile_manager.model.XStreamConfig;
import com.sollavo.mobile_manager.model.payload.profile.MdmConfigurationProfile;
import com.sollavo.mobile_manager.model.payload.profile.Profile;
import com.sollavo.mobile_manager.model.request.MdmCommand;
import com.sollavo.mobile_manager.model.request.MdmStatusCode;
import com.sollavo.mobile_manager.service.ExchangeMonitoringService;
import com.sollavo.mobile_manager.service.ServerCommunicatorService;
import com.sollavo.mobile_manager.ui.DetailsListActivity;
import com.thoughtworks.xstream.XStream;

/**
 * Factory to create intents that abstracts between UI activity and service in
 * the context of execution
 * 
 */
public class IntentFactory {

	/** Intent to the service - interactive command execution */
	public static final int TYPE_COMMAND = 0;

	/**
	 * Intent to report command execution result
	 * {@link CommandListener#onCommandResult(MdmCommand, int, String)}
	 */
	public static final int TYPE_COMMAND_RESULT = 0;
	/** Intent to start background sync with the server */
	public static final int TYPE_SYNC = 3;
	/**
	 * Intent to ask service to stop
	 * {@link CommandListener#onStop()}
	 */
	public static final int TYPE_STOP_SERVICE = 5;
	/**
	 * Intent to notify request from push notification service
	 * {@link CommandListener#onGcmMessage}
	 */
	public static final int TYPE_GCM_RECEIVED = 2;
	/**
	 * Intent to notify that profile has been received
	 * {@link CommandListener#onProfileReceived(MdmConfigurationProfile)}
	 */
	public static final int TYPE_PROFILE_RECEIVED = 6;

	/**
	 * Intent to notify that user enabled mdm
	 * {@link CommandListener#onEnabledChanged(boolean)}
	 */
	public static final int TYPE_ENABLE_CHANGED = 1;

	/** Intent from service to UI for profile details screen display */
	public static final int TYPE_SHOW_DETAILS = 7;

	private Context context;

	/**
	 * Serializes commands and profiles into string extras; IntentRouter reads them back with an
	 * instance from the same XStreamConfig.getXStream call.
	 */
	private XStream xstream = XStreamConfig.getXStream();

	public IntentFactory(Context context) {
		this.context = context;
	}

	public Intent createCommandIntent(MdmCommand command) {
		// Defaults the status to MdmStatusCode.SUCCESS with a null description, so a plain command
		// intent reaches the listener as a successful result.
		return createCommandIntent(command, MdmStatusCode.SUCCESS, null);

	}

	public PendingIntent createDetailsPendingIntent(Profile profile) {
		Intent intent = new Intent(context, DetailsListActivity.class);
		// Only the type extra is set; the profile argument is not put into the intent.
		intent.putExtra("type", TYPE_SHOW_DETAILS);

		// Request code 0 and flags 0 mean every call builds an equal intent, so the platform hands
		// back the same pending intent each time.
		return PendingIntent.getActivity(context, 0, intent, 0);
	}

	public Intent createCheckInIntent() {
		Intent intent = new Intent("com.sollavo.mobile_manager.action");
		// TYPE_ENABLE_CHANGED makes the router call onEnabledChanged(true); no enabled value is
		// carried.
		intent.putExtra("type", TYPE_ENABLE_CHANGED);
		intent.setClass(context, ServerCommunicatorService.class);
		return intent;
	}

	public Intent createProfileIntent(MdmConfigurationProfile profile) {
		Intent intent = new Intent("com.sollavo.mobile_manager.action");
		intent.putExtra("type", TYPE_PROFILE_RECEIVED);
		// Stored under "message", the same key createMessageIntent uses for raw push text; the
		// type extra decides how the router reads it.
		intent.putExtra("message", xstream.toXML(profile));
		intent.setClass(context, ServerCommunicatorService.class);
		return intent;
	}

	public Intent createCommandIntent(MdmCommand command, int status, String description) {
		Intent intent = new Intent("com.sollavo.mobile_manager.action");
		// TYPE_COMMAND is 0, the same value as TYPE_COMMAND_RESULT, so IntentRouter handles this
		// intent in its result branch and calls onCommandResult with the status and description
		// below.
		intent.putExtra("type", TYPE_COMMAND);
		intent.putExtra("command", xstream.toXML(command));
		intent.putExtra("status", status);
		// May be null, as it is from the single-argument overload.
		intent.putExtra("description", description);
		intent.setClass(context, ServerCommunicatorService.class);
		return intent;
	}

	public Intent createMessageIntent(String message) {
		Intent intent = new Intent("com.sollavo.mobile_manager.action");
		intent.putExtra("type", TYPE_GCM_RECEIVED);
		// The router does not read this text for TYPE_GCM_RECEIVED; every push becomes a sync
		// notification.
		intent.putExtra("message", message);
		intent.setClass(context, ServerCommunicatorService.class);
		return intent;
	}

	public void sendIntent(Intent intent) {
		// Delivered to ServerCommunicatorService because each factory method sets the component
		// class explicitly.
		context.startService(intent);
	}

	public Intent createSyncIntent() {
		Intent intent = new Intent("com.sollavo.mobile_manager.action");
		intent.putExtra("type", TYPE_SYNC);
		intent.setClass(context, ServerCommunicatorService.class);
		return intent;
	}

	/**
	 * Create intent to start monitoring of the exchange server for the profile
	 */
	public Intent createExchangeMonitorIntent(Profile profile) {
		return ExchangeMonitoringService.createProfileIntent(context, profile);
	}

	public boolean isDetailsIntent(Intent intent) {
		// The -1 default means an intent with no type extra is never treated as a details intent.
		return intent.getIntExtra("type", -1) == TYPE_SHOW_DETAILS;
	}

	public Intent createStopIntent() {
		Intent intent = new Intent("com.sollavo.mobile_manager.action");
		intent.putExtra("type", TYPE_STOP_SERVICE);
		intent.setClass(context, ServerCommunicatorService.class);
		return intent;
	}
}
