package com.sollavo.mobile_manager.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.sollavo.mobile_manager.util.log.AppLogger;
import com.sollavo.mobile_manager.model.payload.profile.ExchangeProfile;

/**
 * Creator for intent to launch email on the current platform
 *
 */
public class EmailIntents {
    /**
     * Creates email intent based on the version of the operating system.
     *
     * @param exchangeProfile the exchange profile, may be null
     * @return email intent based on the Android operating system version
     */
    public static Intent createEmailSetupIntent(ExchangeProfile exchangeProfile) {
        // API 10 and earlier start an explicit setup activity of the stock email app with
        // prefilled extras. Later versions send the CREATE_ACCOUNT action instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            //
            // Android 2.3 and earlier: pre-populated Email settings
            //
            StringBuilder builder = new StringBuilder();
            // The username starts with "@" so that the host follows as the domain part. With no
            // profile it is just "@".
            builder.append("@");
            if (exchangeProfile != null) {
                builder.append(exchangeProfile.getHost());
            }

            Intent emailIntent = new Intent(Intent.ACTION_MAIN);
            emailIntent.setComponent(new ComponentName("com.android.email", "com.android.email.activity.setup.AccountSetupBasics"));
            emailIntent.putExtra("com.android.email.AccountSetupBasics.username", builder.toString());
            emailIntent.putExtra("com.android.email.AccountSetupBasics.password", "");
            emailIntent.putExtra("com.android.email.extra.eas_flow", true);

            return emailIntent;
        } else {
            //
            // Android 3.0 and later
            //
            Intent builtInMail = new Intent("com.android.email.CREATE_ACCOUNT");
            builtInMail.putExtra("FLOW_MODE", 0);

            return builtInMail;
        }
    }

    /**
     * Retrieves the email package name
     * @param context application context
     * @return email package name
     */
    public static String getEmailPackageName(Context context) {
        String packageName = null;
        // isRunningInTestHarness exists only from API 11, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (ActivityManager.isRunningInTestHarness()) {
                AppLogger.warn("Warning: Android is running in test harness.");
                // Under a test harness no resolution is tried, and the caller gets null.
                return null;
            }
        }

        PackageManager packageManager = context.getPackageManager();
        // This resolves the same intent that starts account setup, so the result names the app
        // that would handle setup.
        Intent emailIntent = EmailIntents.createEmailSetupIntent(null);
        // MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT. If
        // nothing matches, null is returned.
        ResolveInfo resolveInfo = packageManager.resolveActivity(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            packageName = resolveInfo.activityInfo.packageName;
        }

        return packageName;

    }
}
