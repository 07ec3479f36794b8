/*
 * Checks, under Robolectric, which notifications the profile notifier posts and cancels as pending
 * profiles and the password state change, and how the app's device-admin receiver updates the
 * stored password flags. Each test starts with device admin granted and uses the application's
 * component provider and preference store. Password sufficiency is set on the shadow
 * DevicePolicyManager, and posted notifications are read back by id from the shadow
 * NotificationManager. Admin events go through adminBroadcast, which returns only after the main
 * looper has delivered the broadcast.
 */
package com.sollavo.mobile_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.messaging.IntentFactory;
import com.sollavo.mobile_manager.model.payload.profile.ExchangeProfile;
import com.sollavo.mobile_manager.profilecache.ProfileStatus;
import com.sollavo.mobile_manager.receiver.MdmDeviceAdminReceiver;
import com.sollavo.mobile_manager.storage.PreferenceStore;
import com.sollavo.mobile_manager.ui.DetailsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordAndProfileNotificationsTest {
    /**
     * Notification ids the tests expect for the password-expiring and password-not-compliant
     * notices; profile notices in the first test are looked up by their profile ids, 7 to 9.
     */
    private static final int EXPIRING = 130, NOT_COMPLIANT = 131;

    private ComponentProvider components;
    private PreferenceStore prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        components = (ComponentProvider) Host.app();
        prefs = components.getPreferenceStore();
        notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Host.grantDeviceAdmin();
    }

    /**
     * Gives null when nothing with that id is posted, which the assertNull checks use to prove a
     * notice was cancelled.
     */
    private Notification shown(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    private void setPasswordSufficient(boolean sufficient) {
        // Controls what the DevicePolicyManager reports as password sufficiency, so the
        // not-compliant case can be driven without a real password.
        shadowOf((DevicePolicyManager) Host.app().getSystemService(Context.DEVICE_POLICY_SERVICE)).setActivePasswordSufficient(sufficient);
    }

    /** Sends the action to the manifest's admin receiver as DevicePolicyManager does; returns the result extras. */
    private Bundle adminBroadcast(String action) {
        // The explicit component makes the broadcast reach MdmDeviceAdminReceiver from the
        // manifest, as the platform addresses admin events.
        Intent intent = new Intent(action).setComponent(new ComponentName(Host.app(), MdmDeviceAdminReceiver.class));
        // One-element array so the anonymous final receiver can hand the extras back; it stays
        // null if that receiver never runs.
        final Bundle[] result = new Bundle[1];
        Host.app().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The final receiver runs after the admin receiver, so it sees any extras that
                // receiver set; passing true makes an empty bundle instead of null when none were
                // set.
                result[0] = getResultExtras(true);
            }
        }, null, Activity.RESULT_OK, null, null);
        // Ordered broadcasts are delivered on the main looper, so without idling result[0] would
        // still be null here.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void notificationsFollowPendingProfilesAndPasswordState() {
        // Saves profiles 7, 8 and 9, each under its own command id, cmd-7 to cmd-9.
        for (int id = 7; id <= 9; id++) {
            ExchangeProfile profile = new ExchangeProfile();
            profile.setProfileID(id);
            components.getProfileCache().save(profile, "cmd-" + id);
        }
        components.getProfileCache().updateStatus(components.getProfileCache().getProfile(9), ProfileStatus.ACKNOWLEDGED_FAILED);
        setPasswordSufficient(false);
        components.getProfileNotifier().refreshNotifications();

        // Three notices are expected: profiles 7 and 8 plus the not-compliant notice, as the lines
        // below confirm, so profile 9, marked ACKNOWLEDGED_FAILED, gets none.
        assertEquals(3, shadowOf(notifications).size());
        assertNotNull(shown(8));
        // A profile notice's tap intent must open DetailsListActivity and be recognized by
        // IntentFactory as a details intent.
        Intent tap = shadowOf(shown(7).contentIntent).getSavedIntent();
        assertEquals(DetailsListActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(new IntentFactory(Host.app()).isDetailsIntent(tap));
        assertEquals(Host.app().getString(R.string.notification_password_need_update),
                shown(NOT_COMPLIANT).extras.getString(Notification.EXTRA_TITLE));
        assertNull(shown(EXPIRING));

        // A password set by the admin cancels the not-compliant notice even though the password is
        // still insufficient.
        prefs.savePasswordByAdmin(true);
        components.getProfileNotifier().refreshNotifications();
        assertNull(shown(NOT_COMPLIANT));
        // With the admin flag cleared, a sufficient password alone must also keep the notice away.
        prefs.savePasswordByAdmin(false);
        setPasswordSufficient(true);
        components.getProfileNotifier().refreshNotifications();
        assertNull(shown(NOT_COMPLIANT));
    }

    @Test
    public void deviceAdminReceiverKeepsPasswordFlagsAndNotifications() {
        prefs.savePasswordByAdmin(true);
        // The expiring event must both set the stored flag and post the expiring notice.
        adminBroadcast(DeviceAdminReceiver.ACTION_PASSWORD_EXPIRING);
        assertTrue(prefs.isPasswordExpiring());
        assertEquals(Host.app().getString(R.string.notification_password_expiring),
                shown(EXPIRING).extras.getString(Notification.EXTRA_TITLE));

        // A change to an insufficient password clears both flags, cancels the expiring notice and
        // posts the not-compliant one.
        setPasswordSufficient(false);
        adminBroadcast(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        assertFalse(prefs.isPasswordExpiring());
        assertFalse(prefs.isPasswordByAdmin());
        assertNull(shown(EXPIRING));
        assertNotNull(shown(NOT_COMPLIANT));

        // The disable request is answered through the ordered broadcast's result extras, carrying
        // the app's warning string under EXTRA_DISABLE_WARNING.
        assertEquals(Host.app().getString(R.string.mdm_device_warning), adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)
                .getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING).toString());
    }
}
