/*
 * Decodes intents built by IntentFactory and calls the matching CommandListener method. The int
 * "type" extra selects the branch, and XML string extras are turned back into objects with
 * XStream. A type that matches no case causes no call.
 */
package com.sollavo.mobile_manager.messaging;

import android.content.Intent;

import com.sollavo.mobile_manager.model.XStreamConfig;
import com.sollavo.mobile_manager.model.payload.profile.Gcm;
import com.sollavo.mobile_manager.model.payload.profile.MdmConfigurationProfile;
import com.sollavo.mobile_manager.model.request.MdmCommand;
import com.sollavo.mobile_manager.model.request.MdmStatusCode;
import com.thoughtworks.xstream.XStream;

/**
 * Class that takes Intent request from service, parses it and invokes an
 * appropriate listener method
 */
public class IntentRouter {

	private CommandListener listener;
	private XStream xstream = XStreamConfig.getXStream();

	public IntentRouter(CommandListener commandListener) {
		listener = commandListener;
	}

	public void dispatch(Intent intent) {
		// A missing type defaults to 0, the command-result branch, which then needs a "command"
		// extra holding XML.
		int type = intent.getIntExtra("type", IntentFactory.TYPE_COMMAND_RESULT);
		switch (type) {
		case IntentFactory.TYPE_COMMAND_RESULT:
			// A missing status reads as POLL_AGAIN rather than success.
			int status = intent.getIntExtra("status", MdmStatusCode.POLL_AGAIN);
			String description = intent.getStringExtra("description");
			MdmCommand command = (MdmCommand) xstream.fromXML(intent.getStringExtra("command"));
			listener.onCommandResult(command, status, description);
			break;
		case IntentFactory.TYPE_ENABLE_CHANGED:
			// Always true; the intent carries no enabled state.
			listener.onEnabledChanged(true);
			break;
		case IntentFactory.TYPE_GCM_RECEIVED:
			// The message text is ignored, so every push is reported as a request to sync.
			Gcm gcmCommand = Gcm.GCM_SEND_TO_SYNC;
			listener.onGcmMessage(gcmCommand);
			break;
		case IntentFactory.TYPE_PROFILE_RECEIVED:
			MdmConfigurationProfile profile = (MdmConfigurationProfile) xstream.fromXML(intent
				.getStringExtra("message"));
			listener.onProfileReceived(profile);
			break;
		case IntentFactory.TYPE_STOP_SERVICE:
			listener.onStop();
			break;
		case IntentFactory.TYPE_SYNC:
			listener.onSync();
			break;
		}
	}
}
