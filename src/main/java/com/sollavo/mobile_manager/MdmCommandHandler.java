/*
 * Turns each server command into device actions and a reply. processCommand picks a private
 * handler by command type. Handlers check that device admin is active wherever the device policy
 * controller is needed, and hand profile and passcode work to a ProfilePolicyManager built over
 * the given profile cache. Replies go out by starting a service with an intent from IntentFactory,
 * carrying a success or failure code. Device-info requests go to DataCollectorService instead, and
 * handlers that touch profiles or the passcode end by refreshing the notifier.
 */
package com.sollavo.mobile_manager;

import android.content.Context;
import android.content.Intent;

import com.sollavo.mobile_manager.messaging.CommandListener;
import com.sollavo.mobile_manager.messaging.IntentFactory;
import com.sollavo.mobile_manager.inventory.AppCacheStore;
import com.sollavo.mobile_manager.profilecache.ProfileCache;
import com.sollavo.mobile_manager.device.DeviceInfoCollector;
import com.sollavo.mobile_manager.model.TextPayloadContent;
import com.sollavo.mobile_manager.model.payload.GpsCoordinate;
import com.sollavo.mobile_manager.model.payload.InstalledApplications;
import com.sollavo.mobile_manager.model.payload.InstalledProfiles;
import com.sollavo.mobile_manager.model.payload.PayloadContent;
import com.sollavo.mobile_manager.model.payload.profile.ExchangeProfile;
import com.sollavo.mobile_manager.model.payload.profile.MdmConfigurationProfile;
import com.sollavo.mobile_manager.model.payload.profile.PasscodeProfile;
import com.sollavo.mobile_manager.model.payload.profile.Profile;
import com.sollavo.mobile_manager.model.payload.profile.RestrictionsProfile;
import com.sollavo.mobile_manager.model.request.CommandTypeCode;
import com.sollavo.mobile_manager.model.request.MdmCommand;
import com.sollavo.mobile_manager.model.request.MdmStatusCode;
import com.sollavo.mobile_manager.policy.DevicePolicyController;
import com.sollavo.mobile_manager.service.DataCollectorService;
import com.sollavo.mobile_manager.storage.PreferenceStore;
import com.sollavo.mobile_manager.ui.common.ProfileNotifier;

import java.util.List;

public class MdmCommandHandler {

	private ProfileNotifier notifier;
	DevicePolicyController adminManager;
	AppCacheStore appInventory;
	private Context context;

	IntentFactory intentFactory;
	private ProfilePolicyManager profileManager;
	private CommandListener statusReporter;
	private PreferenceStore passcodeState;

	public MdmCommandHandler(Context context, DevicePolicyController admin, ProfileNotifier notifier,
							 ProfileCache profileDB, CommandListener messageHandler, PreferenceStore passcodeStorage) {

		this.context = context;
		this.adminManager = admin;
		this.notifier = notifier;
		this.statusReporter = messageHandler;
		this.passcodeState = passcodeStorage;
		intentFactory = new IntentFactory(context);
		profileManager = new ProfilePolicyManager(profileDB, admin);
		appInventory = new AppCacheStore(context);
	}

	/**
	 * Failure replies and success replies from sendResponse both go out as service starts; only
	 * this one carries a status code and message.
	 */
	private void sendError(MdmCommand request, int errorCode, String errorMessage) {
		Intent intent = intentFactory.createCommandIntent(request, errorCode, errorMessage);
		context.startService(intent);
	}

	private void clearPasscode(MdmCommand request) {
		if (!adminManager.isActive()) {
			sendError(request, MdmStatusCode.FAILURE, "Not admin");
		} else {
			// An empty passcode is handed to checkPasscode, which resets the device password to
			// it. On success, the stored flag saying an admin set the password is turned off after
			// the reply.
			String passcode = "";
			if (profileManager.checkPasscode(passcode)) {
				sendResponse(request);
				passcodeState.savePasswordByAdmin(false);
			} else {
				sendError(request, MdmStatusCode.FAILURE, "Cannot clear passcode because there is a Passcode policy applied");
			}
		}
		notifier.refreshNotifications();
	}

	private void setPasscode(MdmCommand request) {
		// The payload must be a TextPayloadContent; any other type fails the cast, which
		// processCommand reports as a failure and rethrows.
		final String passcode = ((TextPayloadContent) request.getPayload()).getText();

		// The request's payload is replaced with empty text before any reply is built, so no reply
		// sent from here carries the new passcode.
		TextPayloadContent newPayload = new TextPayloadContent();
		newPayload.setText("");
		request.setPayload(newPayload);

		if (!adminManager.isActive()) {
			sendError(request, MdmStatusCode.FAILURE, "Not admin");
		} else {
			// Only the result of the reset decides the reply; isPasscodeValid then decides only
			// whether the admin-set flag is stored as true.
			if (profileManager.checkPasscode(passcode)) {
				sendResponse(request);
				if (profileManager.isPasscodeValid(passcode)) {
					passcodeState.savePasswordByAdmin(true);
				}
			} else {
				sendError(request, MdmStatusCode.FAILURE, "Failed to set passcode");
			}
		}
		notifier.refreshNotifications();
	}

	private void removeProfile(MdmCommand request) {
		String textId = ((TextPayloadContent) request.getPayload()).getText();
		// The payload text must parse as an int. For example, "12" removes profile 12, while
		// non-numeric text throws NumberFormatException, which processCommand reports and
		// rethrows.
		Integer intId = Integer.valueOf(textId);

		// On success, the notification for that profile ID is cancelled before the reply; a false
		// result from the policy manager becomes "Profile not found".
		boolean result = profileManager.removeProfileById(intId);
		if (result) {
			notifier.cancelNotification(Integer.valueOf(textId));
			sendResponse(request);
		} else {
			sendError(request, MdmStatusCode.FAILURE, "Profile not found");
		}
		notifier.refreshNotifications();
	}

	private void sendResponse(MdmCommand request) {
		Intent intent = intentFactory.createCommandIntent(request);
		context.startService(intent);
	}

	private void installProfile(MdmCommand request) {
		PayloadContent payload = request.getPayload();

		// Dispatch is by the payload's runtime type. Exchange profiles are only recorded with the
		// command ID, with no admin check and no reply from here. Passcode and restriction
		// profiles need active admin. A configuration profile is acknowledged and then passed to a
		// service through its own intent, and any other payload type sends nothing.
		if (payload instanceof ExchangeProfile) {
			profileManager.processExchange((ExchangeProfile) payload, request.getCommandID());
		} else if (payload instanceof PasscodeProfile) {
			if (!adminManager.isActive()) {
				sendError(request, MdmStatusCode.FAILURE, "Not admin");
			} else {
				profileManager.applyPasscode((PasscodeProfile) payload);
				sendResponse(request);
			}
		} else if (payload instanceof RestrictionsProfile) {
			if (!adminManager.isActive()) {
				sendError(request, MdmStatusCode.FAILURE, "Not admin");
			} else {
				profileManager.applyRestrictions((RestrictionsProfile) payload);
				sendResponse(request);
			}
		} else if (payload instanceof MdmConfigurationProfile) {
			sendResponse(request);
			Intent intent = intentFactory.createProfileIntent((MdmConfigurationProfile) request.getPayload());
			context.startService(intent);
		}
		notifier.refreshNotifications();
	}

	private void wipeDevice(MdmCommand request) {
		if (adminManager.isActive()) {
			// Success is reported through the command listener directly, before the wipe is
			// started.
			sendStatus(request);
			adminManager.wipeDevice();
		} else {
			sendError(request, MdmStatusCode.FAILURE, "Not admin");
		}
	}

	private void lockDevice(MdmCommand request) {
		if (adminManager.isActive()) {
			// The lock is performed before the success reply is sent.
			adminManager.lockDevice();
			sendResponse(request);
		} else {
			sendError(request, MdmStatusCode.FAILURE, "Not admin");
		}
	}

	private void sendStatus(MdmCommand request) {
		// Unlike sendResponse, this goes straight to the command listener with a SUCCESS code and
		// an empty message instead of starting a service.
		statusReporter.onCommandResult(request, MdmStatusCode.SUCCESS, "");
	}

	private void sendInstalledProfiles(MdmCommand request) {
		InstalledProfiles profiles = profileManager.getInstalledProfiles();
		// The reply carries the full installed profile list in place of the request's original
		// payload.
		request.setPayload(profiles);
		sendResponse(request);
	}

	private void sendAck(MdmCommand request) {
		sendResponse(request);
	}

	private void sendLocation(MdmCommand request) {
		GpsCoordinate gpsCoordinate = new GpsCoordinate();
		// A fresh collector is created for each request. The coordinate is attached to the reply
		// even when filling it failed; only the returned flag chooses between success and "No
		// location available".
		DeviceInfoCollector deviceInfoCollector = new DeviceInfoCollector(context);
		boolean status = deviceInfoCollector.fillGpsCoordinate(gpsCoordinate);
		request.setPayload(gpsCoordinate);
		if (status) {
			sendResponse(request);
		} else {
			sendError(request, MdmStatusCode.FAILURE, "No location available");
		}
	}

	public void removeAllProfiles() {
		// Notifications are cancelled per profile first, because the list is read before the
		// profiles are removed. cancelAll then clears any remaining notifications.
		for (Profile profile: (List<Profile>) profileManager.getInstalledProfiles().getProfiles()) {
			notifier.cancelNotification(profile.getProfileID());
		}
		profileManager.removeAllProfiles();
		notifier.cancelAll();
		notifier.refreshNotifications();
	}

	public void processCommand(MdmCommand request) {
		// A null command is ignored without any reply.
		if (request == null) {
			return;
		}
		try {
			switch (request.getCommandTypeCode()) {
				case CommandTypeCode.LOCK_DEVICE:
					lockDevice(request);
					break;
				case CommandTypeCode.WIPE_DEVICE:
					wipeDevice(request);
					break;
				case CommandTypeCode.CLEAR_PASSCODE:
					clearPasscode(request);
					break;
				case CommandTypeCode.GET_DEVICE_INFO:
				case CommandTypeCode.GET_DEVICE_INFO_EXTENDED:
					// Both device-info types are handed to DataCollectorService along with the
					// request, with no reply from this class.
					DataCollectorService.startCollection(context, request);
					break;
				case CommandTypeCode.GET_INSTALLED_APPS:
					// Installed apps are only acknowledged here; the list itself comes from
					// getInstalledApplications.
					sendAck(request);
					break;
				case CommandTypeCode.GET_INSTALLED_PROFILES:
					sendInstalledProfiles(request);
					break;
				case CommandTypeCode.DELETE_PROFILE:
					removeProfile(request);
					break;
				case CommandTypeCode.INSTALL_PROFILE:
					installProfile(request);
					break;
				case CommandTypeCode.GET_GPS_COORDINATES:
					sendLocation(request);
					break;
				case CommandTypeCode.SET_PASSCODE:
					setPasscode(request);
					break;
				// Unknown command types get no reply.
				default:
					break;
			}
		} catch (Exception e) {
			// Any exception from a handler is reported as a failure with its message and then
			// rethrown to the caller.
			sendError(request, MdmStatusCode.FAILURE, e.getMessage());
			throw e;
		}
	}
	
	public InstalledApplications getInstalledApplications(){
		// Builds the installed-apps payload from the app cache store and marks those entries as
		// known to the server before returning it.
		InstalledApplications apps = appInventory.buildPayload();
		appInventory.markServerKnown(apps);
		return apps;
	}

}
