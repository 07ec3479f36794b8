/*
 * A base receiver for the UI broadcasts from ResultBroadcaster. Subclasses implement onResult and
 * onError, call register to start listening and unregister to stop. onReceive is final and maps
 * each broadcast to exactly one callback.
 */
package com.sollavo.mobile_manager.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.model.Error;
import com.sollavo.mobile_manager.model.XStreamConfig;
import com.thoughtworks.xstream.XStream;

/**
 * Receives results broadcast by {@link ResultBroadcaster}
 */
public abstract class ResultReceiver extends BroadcastReceiver {
	private Context context;
	private XStream xstream = XStreamConfig.getXStream();

	/** Signature permission held only by this app: results are sent and received under it. */
	static final String PERMISSION = "com.sollavo.mobile_manager.permission.UI";

	public static enum Result {
		/**
		 * Ordinals are what travels in the broadcast, so reordering these constants changes the
		 * meaning of results already being sent.
		 */
		SUCCESS, NETWORK_ERROR, INVALID_URL, DEVICE_UNAUTHORIZED, ERROR, SERVER_ERROR
	}

	public ResultReceiver(Context context) {
		this.context = context;
	}

	protected abstract void onResult(Result result);

	protected abstract void onError(Error error);

	public void register() {
		IntentFilter filter = new IntentFilter("com.sollavo.mobile_manager.action.ui");
		// Accepts only broadcasts from senders holding PERMISSION; the null handler runs onReceive
		// on the main thread.
		context.registerReceiver(this, filter, PERMISSION, null);
	}

	public void unregister() {
		context.unregisterReceiver(this);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing extra reads as SUCCESS; an ordinal outside the enum throws
		// ArrayIndexOutOfBoundsException.
		int ordinal = intent.getIntExtra("result", Result.SUCCESS.ordinal());
		Result result = Result.values()[ordinal];
		if (result == Result.SERVER_ERROR) {
			Error error = (Error) xstream.fromXML(intent.getStringExtra("server_error"));
			onError(error);
		} else if (result == Result.NETWORK_ERROR || result == Result.INVALID_URL) {
			Error error = new Error();
			error.setMessage(context.getString(R.string.progress_dialog_error_caption));
			onError(error);
		} else {
			onResult(result);
		}
	}
}
