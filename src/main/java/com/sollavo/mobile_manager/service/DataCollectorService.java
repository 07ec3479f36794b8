/*
 * Answers device info commands with a report that includes mobile network state. Each start queues
 * its intent. The phone state listener registered in onCreate records the latest service state and
 * signal strength. Once both have arrived, collectWhenReady stops listening and, for every queued
 * intent, builds a basic or extended payload and sends it as a command intent. The received flags
 * stay set afterwards, so later starts are answered at once from the stored state.
 */
package com.sollavo.mobile_manager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sollavo.mobile_manager.device.DeviceInfoCollector;
import com.sollavo.mobile_manager.messaging.IntentFactory;
import com.sollavo.mobile_manager.model.payload.DeviceInfo;
import com.sollavo.mobile_manager.model.payload.DeviceInfoExtended;
import com.sollavo.mobile_manager.model.request.CommandTypeCode;
import com.sollavo.mobile_manager.model.request.MdmCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Background service used for device information collection after getting a device info MDM command.
 * It listens to TelephoneManager in order to build phone state information like signal strength and service state.
 *
 */
public class DataCollectorService extends Service
{
	/**
	 * Most recent start id; stopSelf(startId) stops the service only when no newer start has come
	 * in.
	 */
	private int startId = -1;
	private TelephonyManager telephonyManager;
	private PhoneStateMonitor stateListener = new PhoneStateMonitor();
	private boolean extendedRequested;
	private String commandId;
	private boolean signalStrengthReceived;
	private boolean serviceStateReceived;
	private IntentFactory commandSender;
	private SignalStrength  signalStrength;
	private ServiceState serviceState;
	/** Starts that wait for the phone state callbacks; each is answered with its own report. */
	private final List<Intent> pendingStarts = new ArrayList<Intent>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		commandSender = new IntentFactory(this);
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	@Override
	public void onDestroy()
	{
		telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		this.startId = startId;
		pendingStarts.add(intent);
		collectWhenReady();
		// With redelivery, an intent whose start id has not been stopped is delivered again if the
		// process dies, so a queued request is not lost.
		return START_REDELIVER_INTENT;
	}

	private synchronized void collectAndSend()
	{
		// Without a command id nothing is sent, but the start is still stopped.
		if (!TextUtils.isEmpty(commandId)) {
			DeviceInfoCollector collector = new DeviceInfoCollector(this);
			MdmCommand request = new MdmCommand();
			request.setCommandID(commandId);
			if (extendedRequested)
			{
				DeviceInfoExtended payload = new DeviceInfoExtended();
				collector.collectExtended(payload);
				fillNetworkInfo(payload.getNetwork());
				request.setCommandTypeCode(CommandTypeCode.GET_DEVICE_INFO_EXTENDED);
				request.setPayload(payload);
			} else
			{
				DeviceInfo info = new DeviceInfo();
				collector.collect(info);
				fillNetworkInfo(info.getNetwork());
				request.setCommandTypeCode(CommandTypeCode.GET_DEVICE_INFO);
				request.setPayload(info);
			}
			commandSender.sendIntent(commandSender.createCommandIntent(request));
		}
		stopSelf(startId);
	}


	private void fillNetworkInfo(DeviceInfo.Network network)
	{
		// Both fields are non-null here because collectWhenReady calls this only after each
		// callback has set its flag.
		network.setMobileServiceState(serviceState.getState() == ServiceState.STATE_IN_SERVICE);
		network.setMobileServiceIsRoaming(serviceState.getRoaming());
		// Only CDMA and GSM phones get a strength value: CDMA in dBm, GSM as the raw
		// getGsmSignalStrength value. Other phone types leave it unset.
		switch (telephonyManager.getPhoneType())
		{
			case TelephonyManager.PHONE_TYPE_CDMA:
			{
				network.setMobileSignalStrength(signalStrength.getCdmaDbm());
				break;
			}
			case TelephonyManager.PHONE_TYPE_GSM:
			{
				network.setMobileSignalStrength(signalStrength.getGsmSignalStrength());
				break;
			}
			default:break;
		}
	}


	private synchronized void collectWhenReady()
	{
		if (signalStrengthReceived && serviceStateReceived)
		{
			telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
			for (Intent intent : pendingStarts)
			{
				// A missing extra defaults to extended. startCollection writes the extra only for
				// the two device info type codes, so a command of any other type produces an
				// extended report.
				extendedRequested = intent.getBooleanExtra("EXTRA_EXTENDED", true);
				this.commandId = intent.getStringExtra("EXTRA_COMMAND_ID");
				collectAndSend();
			}
			// The list is cleared after the loop so each queued start is answered once.
			pendingStarts.clear();
		}
	}



	public static void startCollection(Context context, MdmCommand cmd)
	{
		Intent intent = new Intent(context, DataCollectorService.class);
		int commandTypeCode = cmd.getCommandTypeCode();
		if (commandTypeCode == CommandTypeCode.GET_DEVICE_INFO)
		{
			intent.putExtra("EXTRA_EXTENDED", false);
		}
		else if (commandTypeCode == CommandTypeCode.GET_DEVICE_INFO_EXTENDED)
		{
			intent.putExtra("EXTRA_EXTENDED", true);
		}
		intent.putExtra("EXTRA_COMMAND_ID", cmd.getCommandID());
		context.startService(intent);
	}

	/**
	 * Phone state notifier
	 *
	 */
	private class PhoneStateMonitor extends PhoneStateListener
	{

		@Override
		public synchronized void onServiceStateChanged(ServiceState state)
		{
			serviceState = state;
			serviceStateReceived = true;
			collectWhenReady();
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			DataCollectorService.this.signalStrength = signalStrength;
			// Setting the flag before the call lets whichever of the two callbacks arrives second
			// trigger collection.
			signalStrengthReceived = true;
			collectWhenReady();
		}
	}
}
