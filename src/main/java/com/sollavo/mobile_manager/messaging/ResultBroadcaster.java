/*
 * Sends UI results as broadcasts that ResultReceiver decodes. A result travels as its enum ordinal
 * under "result", and a server Error travels as XML under "server_error". Only receivers holding
 * ResultReceiver.PERMISSION get either broadcast.
 */
package com.sollavo.mobile_manager.messaging;

import android.content.Context;
import android.content.Intent;

import com.sollavo.mobile_manager.model.Error;
import com.sollavo.mobile_manager.model.XStreamConfig;

/**
 * Broadcasts results to {@link ResultReceiver} instances
 */
public final class ResultBroadcaster {

	private Context context;

	public ResultBroadcaster(Context context) {
		this.context = context;
	}

	/**
	 * Broadcast result
	 */
	public void sendResult(ResultReceiver.Result result) {
		Intent intent = new Intent("com.sollavo.mobile_manager.action.ui");
		// Only the ordinal is sent, so sender and receiver must share the order of Result's
		// constants.
		intent.putExtra("result", result.ordinal());
		context.sendBroadcast(intent, ResultReceiver.PERMISSION);
	}

	/**
	 * Broadcast an error information from server
	 */
	public void sendError(Error error) {
		Intent intent = new Intent("com.sollavo.mobile_manager.action.ui");
		intent.putExtra("result", ResultReceiver.Result.SERVER_ERROR.ordinal());
		intent.putExtra("server_error", XStreamConfig.getXStream().toXML(error));
		context.sendBroadcast(intent, ResultReceiver.PERMISSION);
	}
}
