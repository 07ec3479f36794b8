/*
 * Callbacks that IntentRouter invokes, one for each intent type it decodes. Through them a service
 * reacts to command results, enable changes, syncs, stop requests, push messages and profiles.
 * Arguments arrive already rebuilt from XML extras. The router always passes true to
 * onEnabledChanged, and it always passes GCM_SEND_TO_SYNC to onGcmMessage whatever text the push
 * carried.
 */
package com.sollavo.mobile_manager.messaging;

import com.sollavo.mobile_manager.model.payload.profile.Gcm;
import com.sollavo.mobile_manager.model.payload.profile.MdmConfigurationProfile;
import com.sollavo.mobile_manager.model.request.MdmCommand;

public interface CommandListener {
	/** Notification when an explicit sync has been requested */
	void onSync();

	/** Notification when mdm enabled state is changed */
	void onEnabledChanged(boolean enabled);

	/**
	 * Notification when command has completed execution
	 * 
	 * @param command
	 *            - mdm command that has been executed
	 * @param status
	 *            - execution status
	 * @param description
	 *            - description of the error
	 */
	void onCommandResult(MdmCommand command, int status, String description);

	/** Notification received explicit command to exit */
	void onStop();

	/** Notification received a message from google cloud messaging */
	void onGcmMessage(Gcm message);

	/** Notification received a configuration profile */
	void onProfileReceived(MdmConfigurationProfile profile);
}
