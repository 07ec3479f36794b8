/*
 * Talks to the enrollment and MDM servers through one RequestBuilder, whose enrollment and MDM
 * server URIs are set before each request that needs them. Enrollment first asks the enrollment
 * server for the MDM server URL by code, then requests the configuration profile from that server.
 * Later calls use the URL and authorization set by configure.
 */
package com.sollavo.mobile_manager;

import android.net.Uri;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.enrollment.EnrollmentConfig;
import com.sollavo.mobile_manager.model.payload.profile.MdmConfigurationProfile;
import com.sollavo.mobile_manager.model.request.AuthorizationData;
import com.sollavo.mobile_manager.model.request.MdmCommand;
import com.sollavo.mobile_manager.model.request.MdmServerUrl;
import com.sollavo.mobile_manager.model.request.MdmServerUrlUpdate;
import com.sollavo.mobile_manager.net.ServerSettings;
import com.sollavo.mobile_manager.net.error.InvalidUrlException;
import com.sollavo.mobile_manager.net.request.RequestBuilder;

import java.net.MalformedURLException;
import java.net.URL;

public class MdmServerClient {

	private RequestBuilder requestBuilder;
	/**
	 * Stays null until configure is called. fetchServerUrl dereferences it, so configure must come
	 * first, while status and check-in requests pass it on as it is.
	 */
	private AuthorizationData authorization;

	public MdmServerClient(boolean allowSelfSigned) {
		this.requestBuilder = new RequestBuilder(allowSelfSigned);
	}

	private AuthorizationData getAuthorization() {
		return authorization;
	}

	public MdmConfigurationProfile fetchConfigurationProfile(ServerSettings settings, String enrollmentCode) throws InvalidUrlException {
		requestBuilder.setEnrollmentServerUri(Uri.parse(settings.getServerUrl()));
		final MdmServerUrl serverUrl = (MdmServerUrl) requestBuilder.buildServerUrlRequest(enrollmentCode).execute();


		// The returned URL must use https, compared without regard to case. A malformed URL leaves
		// isHttps false and is rejected the same way as any other protocol.
		boolean isHttps = false;
		try {
			URL url = new URL(serverUrl.getUrl());
			isHttps = "https".equalsIgnoreCase(url.getProtocol());
		} catch (MalformedURLException ex) {
			// a malformed URL is treated as not HTTPS
		}

		if (!isHttps) {
			throw new InvalidUrlException(serverUrl.getUrl(), "");
		}

		// The MDM server URI is switched to the returned URL before the enrollment request, which
		// sends the customer ID and getVarID value from the same reply.
		requestBuilder.setMdmServerUri(Uri.parse(serverUrl.getUrl()));
		final MdmCommand profileResponse = (MdmCommand) requestBuilder.buildEnrollmentRequest(serverUrl.getCustomerID(), serverUrl.getVarID()).execute();
		final MdmConfigurationProfile configurationProfile = (MdmConfigurationProfile) profileResponse.getPayload();

		// A profile URL that differs from the one the enrollment server gave is only logged; the
		// profile is still returned.
		if (!configurationProfile.getUrl().equals(serverUrl.getUrl())) {
			Logger.logError(R.string.log_url_mismatch, configurationProfile.getUrl(), serverUrl.getUrl());
		}

		return configurationProfile;
	}

	public MdmCommand sendCommandStatus(MdmCommand command, int status, String message) {
		return (MdmCommand) requestBuilder.buildCommandStatus(getAuthorization(), command, status, message).execute();
	}

	public MdmCommand checkIn(boolean isAdmin, boolean isGcmAvailable, String gcmRegistrationId) {
		return (MdmCommand) requestBuilder.buildCheckin(getAuthorization(), gcmRegistrationId, isAdmin, isGcmAvailable).execute();
	}

	public MdmServerUrlUpdate fetchServerUrl() {
		// The enrollment server address is taken from a fresh EnrollmentConfig on each call,
		// replacing any URI set during enrollment.
		final ServerSettings config = EnrollmentConfig.create();
		requestBuilder.setEnrollmentServerUri(Uri.parse(config.getServerUrl()));
		return (MdmServerUrlUpdate) requestBuilder.buildServerUrlUpdateRequest(getAuthorization().getCustomerID()).execute();
	}

	public void configure(String serverUrl, AuthorizationData authorizationData) {
		this.authorization = authorizationData;
		requestBuilder.setMdmServerUri(Uri.parse(serverUrl));
	}
}
