/*
 * Exercises Exchange profile setup for a cached profile with ID 7 and command ID cmd-7, set up
 * either from its list row or by the monitor intent. The monitoring service follows which task is
 * on top. The outcome goes out as a report intent to ServerCommunicatorService, while the cache
 * status and notification 7 change with it. Host.deliverStartedServices runs every service the app
 * starts, so each helper returns all delivered intents, reports included. The task list and the
 * looper clock are set by hand to model the user moving between the mail app and the launcher.
 */
package com.sollavo.mobile_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.model.payload.profile.ExchangeProfile;
import com.sollavo.mobile_manager.model.payload.profile.PasscodeProfile;
import com.sollavo.mobile_manager.model.payload.profile.Profile;
import com.sollavo.mobile_manager.messaging.IntentFactory;
import com.sollavo.mobile_manager.profilecache.ProfileCache;
import com.sollavo.mobile_manager.profilecache.ProfileStatus;
import com.sollavo.mobile_manager.service.ExchangeMonitoringService;
import com.sollavo.mobile_manager.service.ServerCommunicatorService;
import com.sollavo.mobile_manager.ui.common.ExchangeProfileViewFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExchangeSetupTest {
    /**
     * Package used both for the installed setup activity and for the top task while the user is in
     * mail setup.
     */
    private static final String MAIL = "com.example.mail";

    private ProfileCache cache;
    private ExchangeProfile profile;

    @Before
    public void setUp() {
        cache = ((ComponentProvider) Host.app()).getProfileCache();
        profile = new ExchangeProfile();
        profile.setProfileID(7);
        profile.setHost("mail.example.com");
        // The command ID given here is the one every report must carry, as assertReport checks.
        cache.save(profile, "cmd-7");
        ((ComponentProvider) Host.app()).getProfileNotifier().refreshNotifications();
        // Notification 7 is posted for the new profile just above. Every test then begins with a
        // launcher package on top, so the mail package is on top only when a test puts it there.
        top("com.example.launcher");
    }

    /**
     * Registers an activity answering the CREATE_ACCOUNT action with the default category. Without
     * it the implicit setup intent resolves to nothing, which is the failure case
     * setupReportsAtOnceWhenNothingIsToLaunch covers first.
     */
    private static void installMailApp() throws Exception {
        ComponentName setup = new ComponentName(MAIL, MAIL + ".Setup");
        IntentFilter filter = new IntentFilter("com.android.email.CREATE_ACCOUNT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(setup);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(setup, filter);
    }

    private static void top(String pkg) {
        // Replaces the whole running-task list with a single task whose top activity belongs to
        // pkg.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private static void idle(int seconds) {
        // Moves the main looper clock forward and runs the delayed messages due in that span, so
        // timeouts pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private List<Intent> clickSetup() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExchangeProfileViewFactory factory = new ExchangeProfileViewFactory(activity);
        String type = ExchangeProfile.class.getName();
        // The row is bound with status NEW, the state in which its initial-setup button is clicked
        // here.
        View row = factory.bindView(factory.createView(new FrameLayout(activity), type), profile, type, ProfileStatus.NEW);
        row.findViewById(R.id.profile_initial_setup_btn).performClick();
        // Collects the monitor start and everything it starts in turn.
        return Host.deliverStartedServices();
    }

    private List<Intent> startSetup() throws Exception {
        IntentFactory factory = new IntentFactory(Host.app());
        // Sends the monitor intent directly, without going through the list row.
        factory.sendIntent(factory.createExchangeMonitorIntent(profile));
        return Host.deliverStartedServices();
    }

    /**
     * Keeps only intents addressed to ServerCommunicatorService, so monitor deliveries are not
     * counted as reports.
     */
    private static List<Intent> reports(List<Intent> delivered) {
        List<Intent> result = new ArrayList<Intent>();
        for (Intent intent : delivered)
            if (intent.getComponent().getClassName().equals(ServerCommunicatorService.class.getName()))
                result.add(intent);
        return result;
    }

    private static void assertReport(Intent report, int status, String description) {
        assertEquals(0, report.getIntExtra("type", -1));
        assertEquals(status, report.getIntExtra("status", -1));
        assertEquals(description, report.getStringExtra("description"));
        // The (?s) flag lets .* cross line breaks in the command text, and the message argument
        // prints the whole command on failure. The command ID must appear before the type code 14.
        assertTrue(report.getStringExtra("command"), report.getStringExtra("command").matches("(?s).*<CommandID>cmd-7</CommandID>.*<CommandTypeCode>14</CommandTypeCode>.*"));
    }

    private static Service monitor() {
        // Relies on the monitoring service being the most recently created kept service, which
        // holds right after a setup path has been delivered.
        return Host.running.get(Host.running.size() - 1);
    }

    private static Notification notification(int id) {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void setupButtonLaunchesMailSetupAndWatchesItsTask() throws Exception {
        installMailApp();
        List<Intent> delivered = clickSetup();

        // The click starts the monitor first, with type 2, and no report goes out while mail setup
        // is under way.
        assertEquals(ExchangeMonitoringService.class.getName(), delivered.get(0).getComponent().getClassName());
        assertEquals(2, delivered.get(0).getIntExtra("type", -1));
        assertTrue(reports(delivered).isEmpty());
        Intent setup = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("com.android.email.CREATE_ACCOUNT", setup.getAction());
        assertEquals(ProfileStatus.IN_PROCESS, cache.getStatus(profile));

        // Timeline: 5 s on the launcher, then 40 s with mail on top, then the launcher again. The
        // service is still running 19 s after mail left the top and has stopped itself one second
        // later, 65 s in all.
        Service service = monitor();
        idle(5);
        top(MAIL);
        idle(40);
        top("com.example.launcher");
        idle(19);
        assertFalse(shadowOf(service).isStoppedBySelf());
        idle(1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void accountsChangeAcknowledgesThePendingProfileOnce() throws Exception {
        installMailApp();
        startSetup();
        Service service = monitor();
        // notification looks notifications up by ID, and the ID here is the profile ID 7.
        assertNotNull(notification(7));

        Intent accounts = new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED");
        Host.app().sendBroadcast(accounts);
        // Sent twice to show that a repeat broadcast does not report a second time.
        Host.app().sendBroadcast(accounts);
        List<Intent> delivered = Host.deliverStartedServices();
        assertEquals(0, delivered.get(0).getIntExtra("type", -1));
        assertEquals(0, delivered.get(1).getIntExtra("type", -1));

        // Two broadcasts still give one report, with status 1 and an empty description. The cache
        // then moves to ACKNOWLEDGED_SUCCESS, the notification is cancelled and the monitor stops
        // itself.
        assertEquals(1, reports(delivered).size());
        assertReport(reports(delivered).get(0), 1, "");
        assertEquals(ProfileStatus.ACKNOWLEDGED_SUCCESS, cache.getStatus(profile));
        assertNull(notification(7));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void setupReportsAtOnceWhenNothingIsToLaunch() throws Exception {
        // With no activity answering CREATE_ACCOUNT, setup fails at once. That gives one report
        // with status 2 and the text "No exchange client installed", status ACKNOWLEDGED_FAILED,
        // no notification and an error toast.
        List<Intent> reports = reports(startSetup());
        assertEquals(1, reports.size());
        assertReport(reports.get(0), 2, "No exchange client installed");
        assertEquals(ProfileStatus.ACKNOWLEDGED_FAILED, cache.getStatus(profile));
        assertNull(notification(7));
        assertEquals(Host.app().getString(R.string.connectivity_exchange_setup_error), ShadowToast.getTextOfLatestToast());

        installMailApp();
        // Saving an acknowledged profile again brings it back as UPDATED, not NEW.
        cache.save(profile, "cmd-7");
        assertEquals(ProfileStatus.UPDATED, cache.getStatus(profile));
        reports = reports(startSetup());
        assertEquals(1, reports.size());
        assertReport(reports.get(0), 1, "");
        assertEquals(ProfileStatus.ACKNOWLEDGED_SUCCESS, cache.getStatus(profile));
        // For an UPDATED profile with mail installed, success is reported at once and no setup
        // activity is started.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void cacheKeepsExchangeProfilesPendingUntilAcknowledged() {
        PasscodeProfile passcode = new PasscodeProfile();
        passcode.setProfileID(8);
        // A passcode profile is saved alongside to show that getPendingProfiles lists the Exchange
        // profile only.
        cache.save(passcode, "cmd-8");
        cache.updateStatus(profile, ProfileStatus.IN_PROCESS);
        // Saving again while IN_PROCESS keeps that status but replaces the command ID, so later
        // reports would carry cmd-7b.
        cache.save(profile, "cmd-7b");
        List<Pair<Profile, ProfileStatus>> pending = cache.getPendingProfiles();
        assertEquals(1, pending.size());
        assertEquals(7, pending.get(0).first.getProfileID());
        assertEquals(ProfileStatus.IN_PROCESS, pending.get(0).second);
        assertEquals("cmd-7b", cache.getCommandId(profile));

        cache.updateStatus(profile, ProfileStatus.ACKNOWLEDGED_SUCCESS);
        // Once acknowledged, the profile drops out of the pending list and its command ID becomes
        // null.
        assertTrue(cache.getPendingProfiles().isEmpty());
        assertNull(cache.getCommandId(profile));
        cache.save(profile, "cmd-7c");
        assertEquals(ProfileStatus.UPDATED, cache.getPendingProfiles().get(0).second);
        assertEquals("cmd-7c", cache.getCommandId(profile));
    }
}
