/*
 * Performs the exchanges with the MDM server on an IntentService worker thread. Each incoming
 * intent is handed to an IntentRouter built over this service, and the CommandListener callbacks
 * run enrollment, check-ins and command status reports. Server responses go to MdmCommandHandler,
 * which is constructed with this service among its arguments. Access denial leads to a full reset
 * during sync and result reporting, but only to clearing MDM settings during enrollment.
 * Enrollment outcomes are broadcast through ResultBroadcaster.
 */
package com.sollavo.mobile_manager.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.ComponentProvider;
import com.sollavo.mobile_manager.MdmCommandHandler;
import com.sollavo.mobile_manager.MdmServerClient;
import com.sollavo.mobile_manager.logging.LogEntry;
import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.profilecache.ProfileCache;
import com.sollavo.mobile_manager.enrollment.EnrollmentConfig;
import com.sollavo.mobile_manager.gcm.GcmRegistrar;
import com.sollavo.mobile_manager.gcm.exception.RegistrationException;
import com.sollavo.mobile_manager.messaging.CommandListener;
import com.sollavo.mobile_manager.messaging.IntentRouter;
import com.sollavo.mobile_manager.messaging.ResultBroadcaster;
import com.sollavo.mobile_manager.messaging.ResultReceiver;
import com.sollavo.mobile_manager.model.payload.profile.Gcm;
import com.sollavo.mobile_manager.model.payload.profile.MdmConfigurationProfile;
import com.sollavo.mobile_manager.model.request.CommandTypeCode;
import com.sollavo.mobile_manager.model.request.MdmCommand;
import com.sollavo.mobile_manager.model.request.MdmServerUrlUpdate;
import com.sollavo.mobile_manager.net.error.AccessDeniedException;
import com.sollavo.mobile_manager.net.error.InvalidUrlException;
import com.sollavo.mobile_manager.net.ServerSettings;
import com.sollavo.mobile_manager.net.error.NetworkException;
import com.sollavo.mobile_manager.net.request.ServerErrorException;
import com.sollavo.mobile_manager.policy.DevicePolicyController;
import com.sollavo.mobile_manager.storage.PreferenceStore;
import com.sollavo.mobile_manager.ui.common.AppUtils;
import com.sollavo.mobile_manager.ui.common.ProfileNotifier;
import com.sollavo.mobile_manager.util.ForegroundChecker;

/**
 * This is the main request processing service. It takes events like enrollment request, sync notification,
 * GCM reception and command results and performs the exchanges with the MDM server.
 * It also implements the command listener interface, so that device commands can force a new sync request.
 */
public class ServerCommunicatorService extends IntentService implements CommandListener
{
	private PreferenceStore preferenceStore;
	private MdmCommandHandler commandHandler;
	private DevicePolicyController policyController;
	private GcmRegistrar gcmHelper;
	private ResultBroadcaster resultReporter;
	private IntentRouter intentRouter;
	private MdmServerClient serverClient;


    public ServerCommunicatorService()
	{
		super(ServerCommunicatorService.class.getName());
	}

	private void applyServerUrl(MdmServerUrlUpdate serverUrl)
	{
		// Keeps the stored authorization data and swaps only the URL, so the client is
		// reconfigured with the new address and the existing credentials.
		final String url = serverUrl.getUrl();
		preferenceStore.saveMdmServerUrl(url);
		serverClient.configure(url, preferenceStore.getAuthorizationData());
	}

	private void applyConfigurationProfile(MdmConfigurationProfile profile)
	{
		// The whole profile serves as authorization data, both in the store and in the client,
		// alongside its GCM sender id and server URL.
		preferenceStore.saveAuthorizationData(profile);
		final String gcm = profile.getGcm();
		preferenceStore.saveGcmSenderId(gcm);
		final String url = profile.getUrl();
		preferenceStore.saveMdmServerUrl(url);
		serverClient.configure(url, profile);
	}
	
	/**
	 * Disposes all MDM server-related information.
	 */
	private void handleUnenrolled()
	{
		// Unlike resetDevice, only MDM preferences are cleared; admin rights, other settings and
		// the log store are kept.
		commandHandler.removeAllProfiles();
		preferenceStore.clearMdmPreferences();
		Logger.logInfo(R.string.log_agent_unenrolled);
	}

	/**
	 * Cleans all agent settings and initiates removal of Device Admin privileges.
	 */
	private void resetDevice()
	{
		commandHandler.removeAllProfiles();
		preferenceStore.clearAll();
		new DevicePolicyController(this).removeAdmin();
		Logger.getStorage().clearAll();
		// The restart happens only when the app is in the foreground, so a background reset does
		// not bring up the UI.
		if (ForegroundChecker.isAppInForeground(this))
			AppUtils.restartApp(this);
	}

	private Pair getGcmRegistration() throws RegistrationException
	{
		// Returns (available, id). Without Play services the result is false with an empty id, and
		// a stored id gives true with that id. With no stored id and a sender id set, register is
		// called, and an empty result sets available to false. With no stored id and no sender id,
		// the result is true with the empty id.
		String gcmRegId = "";
		boolean gcmAvailable = gcmHelper.isPlayServicesAvailable();
		if (!gcmAvailable)
			Logger.logAgentError(getString(R.string.log_google_services_unavailable));
		else
		{
			gcmRegId = gcmHelper.getRegistrationId();
			// A new registration is requested only when no id is stored and a sender id is set;
			// otherwise the stored or empty id is sent.
			if (TextUtils.isEmpty(gcmRegId) && gcmHelper.hasSenderId())
			{
				gcmRegId = gcmHelper.register();
				if (TextUtils.isEmpty(gcmRegId))
				{
					gcmAvailable = false;
					Logger.logAgentError(getString(R.string.log_error_receiving_gcm_registration_id));
				}
				else
				{
					Logger.newBuilder()
					.withType(LogEntry.EntryType.GCM_REGISTRAION_ID_UPDATE)
					.withSource(LogEntry.EntrySource.GCM)
					.withBody(getString(R.string.log_gcm_registered_registration_id) + gcmRegId)
					.withLevel(LogEntry.EntryLevel.Info)
					.send();
				}
			}
		}
		return Pair.create(gcmAvailable, gcmRegId);
	}

	private boolean hasServerUrl()
	{
		return !TextUtils.isEmpty(preferenceStore.getMdmServerUrl());
	}

	private void sendCommandRequest() throws RegistrationException
	{
		// The registration is fetched once and reused for the retry below.
		Pair gcm = getGcmRegistration();
		boolean tryUpdateServer = false;
		try
		{
			final MdmCommand cmd = serverClient.checkIn(policyController.isActive(), (Boolean)gcm.first, (String)gcm.second);
			commandHandler.processCommand(cmd);
		}
		catch (NetworkException ex)
		{
			Logger.logError(R.string.log_error_access_mdm_server, preferenceStore.getMdmServerUrl());
			tryUpdateServer = true;
		}
		// Only one retry is allowed
		if (tryUpdateServer)
		{
			applyServerUrl(serverClient.fetchServerUrl());
			final MdmCommand cmd = serverClient.checkIn(policyController.isActive(), (Boolean)gcm.first, (String)gcm.second);
			commandHandler.processCommand(cmd);
		}
	}

	private boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	//CommandListener
	@Override
	public void onSync()
	{
		// Until a server URL is stored there is nothing to check in with, so sync does nothing.
		if (hasServerUrl())
		{
			try
			{
				sendCommandRequest();
			}
			catch (AccessDeniedException e)
			{
				Logger.logException(e);
				resetDevice();
			}
			catch (Exception ex)
			{
				Logger.logException(ex);
			}
		}
	}

	@Override
	public void onGcmMessage(Gcm fullMessage)
	{
		onSync();
	}

	@Override
	public void onProfileReceived(MdmConfigurationProfile config)
	{
		applyConfigurationProfile(config);
		onSync();
	}

	@Override
	public void onCommandResult(MdmCommand source, int result, String message)
	{
		try
		{
			// For an installed apps command, the current application list is attached as payload
			// before the status is sent.
			if (source.getCommandTypeCode() == CommandTypeCode.GET_INSTALLED_APPS)
				source.setPayload(commandHandler.getInstalledApplications());
			MdmCommand cmd = serverClient.sendCommandStatus(source, result, message);
			// The server's reply to the status report is processed as the next command.
			commandHandler.processCommand(cmd);
		}
		catch (AccessDeniedException ex)
		{
			Logger.logException(ex);
			resetDevice();
		}
		catch (Exception ex)
		{
			Logger.logException(ex);
		}
	}

	@Override
	public void onEnabledChanged(boolean enabled)
	{

		// Without an active or connecting network, the enrollment result is NETWORK_ERROR and no
		// request is made.
		if (!isNetworkAvailable())
		{
			Logger.logError(R.string.log_no_connection);
			resultReporter.sendResult(ResultReceiver.Result.NETWORK_ERROR);
		}
		else
		{
			try
			{
				// Enabling first removes all installed profiles, so enrollment starts from none.
				if (enabled)
					commandHandler.removeAllProfiles();
				final ServerSettings cfg = EnrollmentConfig.create();
				final MdmConfigurationProfile profile = serverClient.fetchConfigurationProfile(cfg, preferenceStore.getEnrollCode());
				applyConfigurationProfile(profile);

				final Pair gcm = getGcmRegistration();

				final MdmCommand cmd = serverClient.checkIn(policyController.isActive(), (Boolean)gcm.first, (String)gcm.second);
				// SUCCESS is broadcast after the check-in returns and before its command is
				// processed. A failure while processing then also broadcasts ERROR, after SUCCESS
				// was sent.
				resultReporter.sendResult(ResultReceiver.Result.SUCCESS);
				commandHandler.processCommand(cmd);

			}
			catch (ServerErrorException e)
			{
				Logger.logEnrollmentError(e.getError());
				resultReporter.sendError(e.getError());
			}
			catch (InvalidUrlException e)
			{
				Logger.logException(e);
				resultReporter.sendResult(ResultReceiver.Result.INVALID_URL);
			}
			catch (AccessDeniedException e)
			{
				Logger.logException(e);
				resultReporter.sendResult(ResultReceiver.Result.DEVICE_UNAUTHORIZED);
				// Denied enrollment clears only MDM settings through handleUnenrolled, rather than
				// calling resetDevice.
				handleUnenrolled();
			}
			catch (NetworkException e)
			{
				Logger.logException(e);
				resultReporter.sendResult(ResultReceiver.Result.NETWORK_ERROR);
			}
			catch (Exception ex)
			{
				Logger.logException(ex);
				resultReporter.sendResult(ResultReceiver.Result.ERROR);
			}
		}
	}

	@Override
	public void onStop()
	{
		// A sync still runs after admin rights are disabled, so the server receives a check-in
		// with the current admin state.
		Logger.logInfo(R.string.log_admin_feature_disabled);
		onSync();
	}

	// Service implementation
	@Override
	public void onCreate()
	{
		super.onCreate();
		final ComponentProvider site = (ComponentProvider)getApplication();

		preferenceStore = site.getPreferenceStore();
		ProfileCache profileCache = site.getProfileCache();
		ProfileNotifier profileNotifier = site.getProfileNotifier();

		policyController = new DevicePolicyController(this);
		intentRouter = new IntentRouter(this);

		// The client is configured with the stored URL and authorization data on every creation,
		// so later callbacks use the last saved settings.
		serverClient = new MdmServerClient(EnrollmentConfig.create().isAllowSelfSigned());
		serverClient.configure(preferenceStore.getMdmServerUrl(), preferenceStore.getAuthorizationData());

		commandHandler = new MdmCommandHandler(this, policyController, profileNotifier, profileCache, this, preferenceStore);
		gcmHelper = new GcmRegistrar(this, preferenceStore);
		resultReporter = new ResultBroadcaster(this);
	}

	@Override
	protected void onHandleIntent(Intent incoming)
	{
		// IntentService handles intents one at a time on its worker thread, so the callbacks above
		// do not run concurrently with each other.
		if (incoming != null)
			intentRouter.dispatch(incoming);
	}
}
