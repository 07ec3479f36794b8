/*
 * Posts and clears status-bar notifications: one per pending profile, keyed by profile ID, plus
 * two fixed-ID password notifications. The constructor gets the NotificationManager and
 * immediately runs refreshNotifications, which re-evaluates all three kinds. That method is
 * synchronized, so concurrent refreshes do not interleave their posts and cancels. Password
 * notifications are cancelled here once their condition no longer holds; profile notifications are
 * removed only through cancelNotification or cancelAll.
 */
package com.sollavo.mobile_manager.ui.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.ComponentProvider;
import com.sollavo.mobile_manager.profilecache.ProfileCache;
import com.sollavo.mobile_manager.messaging.IntentFactory;
import com.sollavo.mobile_manager.model.payload.profile.Profile;
import com.sollavo.mobile_manager.policy.DevicePolicyController;
import com.sollavo.mobile_manager.storage.PreferenceStore;
import com.sollavo.mobile_manager.util.EmailIntents;

/**
 * This class shows system notifications for pending profiles from
 * {@link ProfileCache} and for the device password state.
 */
public class ProfileNotifier {

    private ProfileCache profileStore;

    private Context context;

    private NotificationManager notificationManager;

    public ProfileNotifier(ProfileCache profileStore, Context context) {
        this.profileStore = profileStore;
        this.context = context;
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        refreshNotifications();
    }

    private Notification buildNotification(String title, String text,
                                           PendingIntent intent) {
        // The large icon is decoded from a resource on every build, and the cast requires that
        // drawable to be a BitmapDrawable.
        Bitmap largeIcon = ((BitmapDrawable) context.getResources().getDrawable(
                R.drawable.ic_stat_notify_logo)).getBitmap();
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_notify_msg)
                .setContentIntent(intent).setLargeIcon(largeIcon).setContentTitle(title).setContentText(text).build();
    }

    private void notifyExchangeProfiles() {
        // Raw Pair: first is cast to Profile, and second is not read here.
        for (Pair profile : profileStore.getPendingProfiles()) {
            IntentFactory factory = new IntentFactory(context);
            // Email app presence is checked per profile; without one, the text is empty but the
            // notification still carries the pending intent from createDetailsPendingIntent.
            boolean emailAppExists = !TextUtils.isEmpty(EmailIntents
                    .getEmailPackageName(context));
            Notification notification = buildNotification(context.getString(R.string.notification_exchenge), emailAppExists ? context
                    .getString(R.string.notification_tap_setup) : "",
                    factory.createDetailsPendingIntent((Profile) profile.first));
            // The profile ID doubles as the notification ID, so reposting a profile replaces its
            // notification and cancelNotification(profileID) removes it. An ID of 130 or 131 would
            // share a slot with a password notification.
            notificationManager.notify(((Profile) profile.first).getProfileID(),
                    notification);
        }
    }

    private void notifyPasswordUpdate() {
        // The application context must implement ComponentProvider, or this cast throws.
        ComponentProvider provider = (ComponentProvider) context.getApplicationContext();
        PreferenceStore preferenceStore = provider.getPreferenceStore();
        // Shown only when the passcode is not compliant and the stored flag says the password was
        // not set by the admin; otherwise any earlier notice is cleared.
        if (!new DevicePolicyController(context).isPasscodeCompliant()
                && !preferenceStore.isPasswordByAdmin()) {
            // Standard device-admin action that opens the system screen for choosing a new
            // password.
            Intent intent = new Intent(
                    "android.app.action.SET_NEW_PASSWORD");
            // The expiring notification uses the same request code and the same intent, so both
            // resolve to one PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = buildNotification(
                    context.getString(R.string.notification_password_need_update),
                    context.getString(R.string.notification_set_password),
                    pendingIntent);
            // The fixed ID lets the else branch cancel exactly this notification once the passcode
            // becomes compliant.
            notificationManager.notify(131, notification);
        } else {
            notificationManager.cancel(131);
        }
    }

    private void notifyPasswordExpiring() {
        ComponentProvider provider = (ComponentProvider) context.getApplicationContext();
        PreferenceStore preferenceStore = provider.getPreferenceStore();
        // The expiry state comes from stored preferences, not from a live policy query.
        if (preferenceStore.isPasswordExpiring()) {
            Intent intent = new Intent(
                    "android.app.action.SET_NEW_PASSWORD");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = buildNotification(
                    context.getString(R.string.notification_password_expiring),
                    context.getString(R.string.notification_set_password),
                    pendingIntent);
            // ID 130 differs from the update notice's 131, so both password notifications can show
            // at once.
            notificationManager.notify(130, notification);
        } else {
            notificationManager.cancel(130);
        }
    }

    public synchronized void refreshNotifications() {
        notifyExchangeProfiles();
        notifyPasswordUpdate();
        notifyPasswordExpiring();
    }

    public void cancelNotification(int profileID) {
        notificationManager.cancel(profileID);
    }

    /**
     * Clears every notification this app posted, including both password ones.
     */
    public void cancelAll() {
        notificationManager.cancelAll();
    }
}
