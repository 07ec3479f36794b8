/*
 * Static UI helpers that format dates, check the tablet resource flag, and look up the IP address.
 * They also read this package's version and first-install date, show a dialog that can call
 * removeAdmin, and restart the app through AlarmManager. Each method takes the Context it needs
 * and keeps no state between calls. The IP, version and install-date helpers return a fixed
 * fallback string when their value cannot be read.
 */
package com.sollavo.mobile_manager.ui.common;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.device.DeviceInfoCollector;
import com.sollavo.mobile_manager.policy.DevicePolicyController;
import com.sollavo.mobile_manager.ui.DetailsListActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    public static String formatDate(Date date) {
        // A fresh formatter is built on each call, so no SimpleDateFormat (which is not
        // thread-safe) is shared; Locale.UK keeps the fixed-width numeric output the same whatever
        // the device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK)
                .format(date);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    public static String getIpAddressOrDefault(Context context) {
        String ipAddress = DeviceInfoCollector.getIpAddress();
        // A null or empty address from the collector falls back to the localized "undefined"
        // string.
        return !TextUtils.isEmpty(ipAddress) ? ipAddress : context
                .getString(R.string.connectivity_ip_undefined);
    }

    public static void showDeviceWarningDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.mdm_device_warning_title);
        builder.setMessage(R.string.mdm_device_warning);
        // Cancel does nothing beyond closing the dialog.
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK is the only path here that calls removeAdmin, on a new DevicePolicyController
                // for this context.
                new DevicePolicyController(context).removeAdmin();
            }
        });
        builder.create().show();
    }

    public static String getAppVersion(Context context) {
        // Stays "0" when the package lookup throws NameNotFoundException.
        String version = "0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    @SuppressLint("NewApi")
    public static String getInstallDate(Context context) {
        String installDate = "unknown";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // From Gingerbread on, firstInstallTime is read directly; older SDKs reach it through
            // reflection. Any failure on either path leaves "unknown".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                installDate = (String) DateFormat.format("MMM dd, yyyy", pInfo.firstInstallTime);
            } else {
                installDate = (String) DateFormat.format("MMM dd, yyyy", PackageInfo.class.getField("firstInstallTime").getLong(pInfo));
            }
        } catch (Exception e) {
        }

        return installDate;
    }

    public static void restartApp(Context context) {
        Intent intent = new Intent(context, DetailsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so only
        // the newest restart intent remains; CLEAR_TOP reuses an existing DetailsListActivity
        // instead of stacking a new one.
        PendingIntent restartIntent = PendingIntent.getActivity(context,
                123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // The alarm fires 100 ms from now in wall-clock time and opens DetailsListActivity once
        // the process is gone.
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                restartIntent);
        // The exit must come after the alarm is set; otherwise nothing would relaunch the app.
        System.exit(0);
    }

}
