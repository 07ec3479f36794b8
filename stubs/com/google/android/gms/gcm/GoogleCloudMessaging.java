/* Stand-in for Google Play services' cloud messaging client (com.google.android.gms.gcm.GoogleCloudMessaging): registration ids are made locally with java.util.UUID; message types are read from android.content.Intent extras. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String EXTRA_MESSAGE_TYPE = "message_type";

	private static GoogleCloudMessaging instance;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if(instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	/**
	 * Returns a new registration id on each call: the sender ids, comma-separated, then ":" and a
	 * random UUID.
	 *
	 * @throws IOException if no sender id is given, or one is null or empty
	 */
	public String register(String... senderIds) throws IOException {
		if(senderIds == null || senderIds.length == 0)
			throw new IOException("No sender id");

		StringBuilder id = new StringBuilder();
		for(String senderId : senderIds) {
			if(senderId == null || senderId.length() == 0)
				throw new IOException("Empty sender id");
			if(id.length() > 0)
				id.append(',');
			id.append(senderId);
		}
		return id.append(':').append(UUID.randomUUID()).toString();
	}

	/**
	 * The intent's "message_type" extra. A received message intent without that extra is a plain
	 * message (MESSAGE_TYPE_MESSAGE); any other intent without it gives null.
	 */
	public String getMessageType(Intent intent) {
		if(intent == null)
			return null;
		String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		if(type == null && ACTION_RECEIVE.equals(intent.getAction()))
			type = MESSAGE_TYPE_MESSAGE;
		return type;
	}
}
