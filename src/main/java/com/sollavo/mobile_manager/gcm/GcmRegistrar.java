/*
 * Registers the device with Google Cloud Messaging and keeps the result in a PreferenceStore. The
 * constructor creates the messaging client only when Google Play services reports success, and
 * register relies on that client. Callers can check isPlayServicesAvailable and hasSenderId before
 * registering. register reads the sender id from the store and registers with it, then saves the
 * new id with that sender id, and getRegistrationId reads the id back.
 */
package com.sollavo.mobile_manager.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sollavo.mobile_manager.gcm.exception.RegistrationException;
import com.sollavo.mobile_manager.storage.PreferenceStore;

import java.io.IOException;

/** A class to deal with GCM registration on the device side */
public class GcmRegistrar {
	private Context context;
	private PreferenceStore store;
	private GoogleCloudMessaging gcmClient;

	public GcmRegistrar(Context context, PreferenceStore store) {
		this.context = context;
		this.store = store;
		if (isPlayServicesAvailable())
			gcmClient = GoogleCloudMessaging.getInstance(context);
	}

	/**
	 * Registers with GCM servers and returns the registration id
	 * 
	 * @throws RegistrationException
	 *             if registration fails
	 */
	public String register() throws RegistrationException {
		String senderId = store.getGcmSenderId();
		String gcmRegistration;
		try {
			gcmRegistration = gcmClient.register(senderId);
		} catch (IOException e) {
			throw new RegistrationException(e, "Error registering gcm");
		}
		// Saved only after a successful call, so an IOException leaves the stored registration
		// unchanged.
		store.saveGcmRegistration(gcmRegistration, senderId);
		return gcmRegistration;
	}

	public String getRegistrationId() {
		return store.getGcmRegistrationId();
	}

	public boolean isPlayServicesAvailable() {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	public boolean hasSenderId() {
		return !TextUtils.isEmpty(store.getGcmSenderId());
	}
}
