/*
 * Handles incoming GCM broadcasts. Send-error and deleted notices are dropped. For a data message,
 * the "message" extra is logged, then IntentFactory wraps it into an app intent and sends it on.
 */
package com.sollavo.mobile_manager.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.messaging.IntentFactory;

/**
 * The class that is executed by Intent associated with GCM messages only
 */
public class GcmReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		IntentFactory messageFactory = new IntentFactory(context);

		String messageType = gcm.getMessageType(intent);

		// Any other message type, including null, matches none of the branches and is ignored.
		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
			return; //nothing to do

		else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
			return; //nothing to do

		else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
		{
			String message = intent.getStringExtra("message");
			Logger.logGcmSendToSync(message);

			// The raw string is passed on unchanged, so a missing extra reaches
			// createMessageIntent as null.
			Intent messageIntent = messageFactory.createMessageIntent(message);
			messageFactory.sendIntent(messageIntent);
		}
	}
}
