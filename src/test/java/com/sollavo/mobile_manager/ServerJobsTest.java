package com.sollavo.mobile_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.logging.LogEntry;
import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.messaging.IntentFactory;
import com.sollavo.mobile_manager.messaging.ResultReceiver;
import com.sollavo.mobile_manager.policy.DevicePolicyController;
import com.sollavo.mobile_manager.receiver.MdmDeviceAdminReceiver;
import com.sollavo.mobile_manager.storage.PreferenceStore;
import com.sollavo.mobile_manager.ui.EnrollmentActivity;
import com.sollavo.mobile_manager.ui.fragments.ProgressDialogFragment;
import com.sollavo.stubs.MdmServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private MdmServerStandIn server;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        prefs = ((ComponentProvider) Host.app()).getPreferenceStore();
        Host.grantDeviceAdmin();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends the app's own sync intent, then runs the started services so the check-in and any
     * returned commands finish before the caller asserts.
     */
    private void sync() throws Exception {
        IntentFactory factory = new IntentFactory(Host.app());
        factory.sendIntent(factory.createSyncIntent());
        Host.deliverStartedServices();
    }

    private String device() {
        return server.enrolledDevices().get(0);
    }

    private String last(String root) {
        List<String> bodies = server.received(root);
        // The newest body recorded under that name; an empty list makes get(-1) throw.
        return bodies.get(bodies.size() - 1);
    }

    private ResultReceiver.Result enrollResult() throws Exception {
        Host.enroll();
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        // The last broadcast's int extra result is an ordinal into ResultReceiver.Result, so extra
        // 0 gives values()[0]; a missing extra gives -1 and values()[-1] throws
        // ArrayIndexOutOfBoundsException.
        return ResultReceiver.Result.values()[sent.get(sent.size() - 1).getIntExtra("result", -1)];
    }

    private static List<LogEntry> log() {
        List<LogEntry> entries = new ArrayList<LogEntry>();
        // Reads entries by position from 1 up and stops at the first null; with entries 1 and 2
        // present and 3 absent it returns two, and an empty log gives an empty list.
        for (LogEntry e; (e = Logger.getStorage().getEntry(entries.size() + 1)) != null; )
            entries.add(e);
        return entries;
    }

    @Test
    public void enrollmentScreenEnrollsChecksInAndCloses() throws Exception {
        // Queued for device-1 before enrolling; the acknowledgement check below relies on the
        // enrolled device getting that id.
        server.queueCommand("device-1", "first", 9, null);
        Activity screen = Robolectric.buildActivity(EnrollmentActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.enrollment_code_edittext)).setText(Host.CODE);
        screen.findViewById(R.id.enrollment_proceed_code_btn).performClick();
        Host.deliverStartedServices();

        assertEquals(device(), prefs.getAuthorizationData().getDeviceID());
        assertEquals("customer-1", prefs.getAuthorizationData().getCustomerID());
        assertEquals("stand-in-sender", prefs.getGcmSenderId());
        assertEquals(MdmServerStandIn.MDM_URL, prefs.getMdmServerUrl());
        String checkin = last("MdmCheckin");
        assertTrue(checkin, checkin.contains("<IsAdmin>true</IsAdmin>"));
        assertTrue(checkin, checkin.contains("<GcmRegistrationID>" + prefs.getGcmRegistrationId() + "</GcmRegistrationID>"));
        // The registration id starts with the sender id and a colon.
        assertTrue(prefs.getGcmRegistrationId().startsWith("stand-in-sender:"));
        assertTrue(last("MdmCommandAcknowledgement").contains("<CommandID>first</CommandID>"));
        // The screen must close itself with RESULT_OK once enrollment is done.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void syncChecksInAndProcessesTheReturnedCommand() throws Exception {
        Host.enroll();
        server.queueCommand(device(), "queued", 9, null);
        sync();

        String checkin = last("MdmCheckin");
        // Enrollment makes the first check-in and the sync the second, hence two.
        assertEquals(2, server.received("MdmCheckin").size());
        assertTrue(checkin, checkin.contains("<IsAdmin>true</IsAdmin>"));
        assertTrue(checkin, checkin.contains("<GcmRegistrationID>" + prefs.getGcmRegistrationId() + "</GcmRegistrationID>"));
        assertTrue(last("MdmCommandAcknowledgement").contains("<CommandID>queued</CommandID>"));
    }

    @Test
    public void unreachableMdmServerGetsANewUrlAndOneRetry() throws Exception {
        Host.enroll();
        prefs.saveMdmServerUrl("https://mdm.enroll.example:1/Android/Mdm.aspx");
        sync();

        assertEquals(1, server.received("MdmServerUrlUpdateRequest").size());
        assertTrue(last("MdmServerUrlUpdateRequest").contains("<CustomerID>customer-1</CustomerID>"));
        assertEquals(MdmServerStandIn.MDM_URL, prefs.getMdmServerUrl());
        assertEquals(2, server.received("MdmCheckin").size());
    }

    @Test
    public void accessDeniedOnSyncResetsTheAgentInTheBackground() throws Exception {
        // With another app's task on top, the app counts as in the background for the reset
        // checked below.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        ShadowActivityManager activities = shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE));
        activities.setTasks(Collections.singletonList(other));
        Host.enroll();
        prefs.markFirstStart();
        server.setUnauthorized(true);
        sync();

        // Access denied must wipe the authorization data and sender id, turn first start back on,
        // drop device admin and leave the log empty.
        assertNull(prefs.getAuthorizationData());
        assertEquals("", prefs.getGcmSenderId());
        assertTrue(prefs.isFirstStart());
        assertFalse(new DevicePolicyController(Host.app()).isActive());
        assertEquals(Collections.emptyList(), log());

        // with no task at all (from a background service on newer platforms), the same
        server.setUnauthorized(false);
        Host.enroll();
        // An empty task list is the second background case, with the same reset expected.
        activities.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        server.setUnauthorized(true);
        sync();
        assertNull(prefs.getAuthorizationData());
    }

    @Test
    public void commandResultsAreAcknowledgedUntilNoCommandIsLeft() throws Exception {
        Host.enroll();
        server.queueCommand(device(), "apps", 7, null);
        server.queueCommand(device(), "remove", 13, "99");
        sync();

        List<String> acks = server.received("MdmCommandAcknowledgement");
        assertEquals(2, acks.size());
        assertTrue(acks.get(0), acks.get(0).matches("(?s).*<CommandID>apps</CommandID>\\s*<CommandTypeCode>7</CommandTypeCode>"
                + "\\s*<Payload>\\s*<InstalledApplications>.*<PackageName>" + Host.app().getPackageName()
                + "</PackageName>.*<MdmStatusCode>1</MdmStatusCode>.*"));
        assertTrue(acks.get(1), acks.get(1).matches("(?s).*<CommandID>remove</CommandID>\\s*<CommandTypeCode>13</CommandTypeCode>"
                + ".*<Error>Profile not found</Error>\\s*<MdmStatusCode>2</MdmStatusCode>.*"));
    }

    @Test
    public void gcmMessageIsLoggedAndSyncs() throws Exception {
        Host.enroll();
        // message_type gcm marks the broadcast as a downstream message, as the platform sends it.
        Host.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "gcm").putExtra("message", "sync now"));
        Host.deliverStartedServices();

        LogEntry pushed = null;
        // Keeps the last GCM_SEND_TO_SYNC entry; if there is none, pushed stays null and getSource
        // throws NullPointerException.
        for (LogEntry e : log())
            if (e.getType() == LogEntry.EntryType.GCM_SEND_TO_SYNC)
                pushed = e;
        assertEquals(LogEntry.EntrySource.GCM, pushed.getSource());
        assertEquals("sync now", pushed.getBody());
        assertEquals(2, server.received("MdmCheckin").size());
    }

    @Test
    public void deviceAdminDisabledLogsAndSyncs() throws Exception {
        Host.enroll();
        // Admin is removed before the broadcast so the check-in it triggers reports IsAdmin false.
        new DevicePolicyController(Host.app()).removeAdmin();
        Host.app().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
                .setComponent(new ComponentName(Host.app(), MdmDeviceAdminReceiver.class)));
        Host.deliverStartedServices();

        String disabled = Host.app().getString(R.string.log_admin_feature_disabled);
        boolean logged = false;
        // Scans every entry; any one with that body makes logged true.
        for (LogEntry e : log())
            logged |= disabled.equals(e.getBody());
        assertTrue(logged);
        assertEquals(2, server.received("MdmCheckin").size());
        assertTrue(last("MdmCheckin").contains("<IsAdmin>false</IsAdmin>"));
    }

    @Test
    public void unknownCodeShowsTheServersMessage() throws Exception {
        Activity screen = Robolectric.buildActivity(EnrollmentActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.enrollment_code_edittext)).setText("XYZ999");
        screen.findViewById(R.id.enrollment_proceed_code_btn).performClick();
        Host.deliverStartedServices();

        // The server's message for the unknown code must appear as the tag of a
        // ProgressDialogFragment. The wait dialog must be gone and the screen stay open.
        assertTrue(screen.getFragmentManager().findFragmentByTag("Unknown enrollment code XYZ999") instanceof ProgressDialogFragment);
        assertNull(screen.getFragmentManager().findFragmentByTag("waitDialog"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void rejectedEnrollmentBroadcastsItsResult() throws Exception {
        server.setMdmUrl("http://mdm.enroll.example/Android/Mdm.aspx");
        assertEquals(ResultReceiver.Result.INVALID_URL, enrollResult());
        server.setMdmUrl(MdmServerStandIn.MDM_URL);
        assertEquals(ResultReceiver.Result.SUCCESS, enrollResult());
        server.setUnauthorized(true);
        assertEquals(ResultReceiver.Result.DEVICE_UNAUTHORIZED, enrollResult());
        assertNull(prefs.getAuthorizationData());
        // An empty concatenation proves all three values are empty strings, since a null would
        // appear as null in it.
        assertEquals("", prefs.getEnrollCode() + prefs.getMdmServerUrl() + prefs.getGcmSenderId());
    }

    @Test
    public void enrollmentWithoutNetworkOrServerIsANetworkError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, enrollment must fail as NETWORK_ERROR before any URL request is
        // sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(ResultReceiver.Result.NETWORK_ERROR, enrollResult());
        assertEquals(Collections.emptyList(), server.received("MdmServerUrlRequest"));
        shadowOf(cm).setActiveNetworkInfo(network);
        server.stop();
        assertEquals(ResultReceiver.Result.NETWORK_ERROR, enrollResult());
    }
}
