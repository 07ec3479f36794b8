/*
 * Receives a broadcast and passes it to ExchangeMonitoringService, which starts an account status
 * check that acknowledges any pending Exchange profile setup.
 */
package com.sollavo.mobile_manager.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.sollavo.mobile_manager.service.ExchangeMonitoringService;

public class AccountReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ExchangeMonitoringService.startStatusCheck(context, intent);
	}
}
