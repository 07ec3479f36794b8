package com.sollavo.mobile_manager.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * This class provides a method for determining if an application is in the
 * foreground
 *
 */
public class ForegroundChecker {

    /**
     * Checks to see if the application is in the foreground. This is accomplished
     * by checking to see if the current ActivityManager's RunningTaskInfo's
     * getTopActivity ComponentName matches the Package Name of the running context
     *
     * @param context running context
     * @return true if application is in the foreground. Otherwise false is returned
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The first in the list of RunningTasks is the foreground task; with no task the app is not
        // in the foreground.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks.isEmpty())
            return false;
        ActivityManager.RunningTaskInfo foregroundTaskInfo = tasks.get(0);
        ComponentName topActivity = foregroundTaskInfo.topActivity;
        // Only package names are compared, so any of this app's activities on top counts as
        // foreground.
        return context.getPackageName().equals(topActivity.getPackageName());
    }

}
