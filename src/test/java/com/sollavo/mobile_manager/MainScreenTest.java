/*
 * Drives DetailsListActivity through its first-start sequence of splash screen, sync, device-admin
 * request and enrollment. It also covers the tab and pane layouts on phone and tablet and the
 * options menu actions. Requests for a result are answered through result, and the main looper is
 * idled after each menu action, so effects can be checked right after the call that causes them.
 * start marks the first start as done to skip the splash, while launch leaves the mark unset.
 */
package com.sollavo.mobile_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.messaging.IntentFactory;
import com.sollavo.mobile_manager.model.payload.profile.ExchangeProfile;
import com.sollavo.mobile_manager.model.request.AuthorizationData;
import com.sollavo.mobile_manager.policy.DevicePolicyController;
import com.sollavo.mobile_manager.ui.DetailsListActivity;
import com.sollavo.mobile_manager.ui.EnrollmentActivity;
import com.sollavo.mobile_manager.ui.SplashScreenActivity;
import com.sollavo.mobile_manager.ui.fragments.detailslist.ConnectivityFragment;
import com.sollavo.mobile_manager.ui.fragments.detailslist.DeviceInfoFragment;
import com.sollavo.mobile_manager.ui.fragments.detailslist.LogFragment;
import com.sollavo.mobile_manager.util.log.AppLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so that result, newIntent and restarts all drive the same activity through its
     * lifecycle.
     */
    private ActivityController<DetailsListActivity> main;

    @Before
    public void runTasksInline() {
        // Runs every AsyncTask on the calling thread, so background work the screens start has
        // finished before the next assert.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    private DetailsListActivity launch(Intent intent) {
        main = Robolectric.buildActivity(DetailsListActivity.class, intent).setup();
        return main.get();
    }

    private DetailsListActivity start(Intent intent) {
        ((ComponentProvider) Host.app()).getPreferenceStore().markFirstStart();
        // With the first start already marked, the activity opens without asking for the splash.
        return launch(intent);
    }

    /** The splash that the first start asked for, after its 5 s or Back; returns its request. */
    private IntentForResult splash(boolean back) {
        // The main screen started the splash for a result, so the request is read from the main
        // screen.
        IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, request.intent).setup().get();
        if (back) {
            splash.onBackPressed();
        } else {
            // 4900 ms is just under the splash's 5 s, so it must still be showing. The following 5
            // s idle ends it on either path.
            ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
            assertFalse(splash.isFinishing());
        }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        // Hands the splash's own result code back to the main screen, which reacts to it.
        result(request, shadowOf(splash).getResultCode());
        return request;
    }

    /** Hands a result back as current platforms do: the stopped main screen starts again first. */
    private void result(IntentForResult request, int resultCode) {
        main.pause().stop().restart();
        shadowOf(main.get()).receiveResult(request.intent, resultCode, null);
        main.resume();
    }

    private static void saveAuthorization() {
        AuthorizationData data = new AuthorizationData();
        data.setCustomerID("c");
        data.setDeviceID("device-7");
        data.setVarID("v");
        ((ComponentProvider) Host.app()).getPreferenceStore().saveAuthorizationData(data);
    }

    private Menu menu() {
        // The PopupMenu only supplies an empty Menu to fill. A new one is built on every call, so
        // item visibility reflects the current state.
        Menu menu = new PopupMenu(main.get(), main.get().getWindow().getDecorView()).getMenu();
        main.get().onCreateOptionsMenu(menu);
        return menu;
    }

    private void choose(int item) {
        main.get().onOptionsItemSelected(menu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks the selected tab index, and that only the fragment of the given class has a shown
     * view.
     */
    private static void assertPage(DetailsListActivity a, int tab, Class<?> page) {
        assertEquals(tab, a.getActionBar().getSelectedNavigationIndex());
        for (Fragment f : a.getFragmentManager().getFragments())
            assertEquals(f.getClass() == page, f.getView().isShown());
    }

    @Test
    public void firstStartShowsTheSplashThenSyncsAsksForAdminAndEnrollsOnce() {
        // No intent and no first-start mark, so the splash is requested first.
        ShadowActivity shadow = shadowOf(launch(null));
        assertEquals(SplashScreenActivity.class.getName(), splash(false).intent.getComponent().getClassName());
        assertFalse(main.get().isFinishing());
        // After the splash, the sync service starts and device admin is requested, in that order.
        assertEquals(IntentFactory.TYPE_SYNC, shadowOf(Host.app()).getNextStartedService().getIntExtra("type", -1));
        IntentForResult admin = shadow.getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.intent.getAction());

        // Cancelling admin leads to the enrollment request, and cancelling that as well starts
        // nothing more.
        result(admin, Activity.RESULT_CANCELED);
        IntentForResult enrollment = shadow.getNextStartedActivityForResult();
        assertEquals(EnrollmentActivity.class.getName(), enrollment.intent.getComponent().getClassName());
        result(enrollment, Activity.RESULT_CANCELED);
        assertNull(shadowOf(Host.app()).getNextStartedService());
        assertNull(shadow.getNextStartedActivityForResult());
        // A later restart asks again for sync and admin but not for enrollment, which is asked
        // only once.
        main.pause().stop().restart().resume();
        assertEquals(IntentFactory.TYPE_SYNC, shadowOf(Host.app()).getNextStartedService().getIntExtra("type", -1));
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadow.getNextStartedActivityForResult().intent.getAction());
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void backOnTheSplashClosesTheApp() {
        launch(null);
        splash(true);
        // Pressing Back on the splash returns a result that makes the main screen finish too.
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void phoneTabsShowTheirPagesAndTheExchangeNotificationOpensConnectivity() {
        // The intent saved in the details pending intent for an Exchange profile, used both to
        // launch and later as a new intent.
        Intent details = shadowOf(new IntentFactory(Host.app()).createDetailsPendingIntent(new ExchangeProfile())).getSavedIntent();
        DetailsListActivity a = start(details);
        ActionBar bar = a.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals("Log", bar.getTabAt(2).getText());
        // On a phone that intent opens tab 1, the connectivity page.
        assertPage(a, 1, ConnectivityFragment.class);
        bar.getTabAt(2).select();
        assertPage(a, 2, LogFragment.class);
        ((ViewPager) a.findViewById(R.id.details_view_pager)).setCurrentItem(0);
        // Moving the pager also moves the tab selection, here to 0.
        assertPage(a, 0, DeviceInfoFragment.class);
        main.newIntent(details);
        // A new intent to the running screen returns it to the connectivity page.
        assertPage(a, 1, ConnectivityFragment.class);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheThreePanesWithoutTabs() {
        // On sw600dp the action bar has no tabs and all three fragments are on screen together.
        DetailsListActivity a = start(new Intent().putExtra("type", IntentFactory.TYPE_SHOW_DETAILS));
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, a.getActionBar().getNavigationMode());
        assertEquals(3, a.getFragmentManager().getFragments().size());
        for (Fragment f : a.getFragmentManager().getFragments())
            assertTrue(f.getView().isShown());
    }

    @Test
    public void menuShowsCheckInWithAuthorizationDataAndDeactivateWhileAdmin() {
        start(null);
        // Without authorization data and admin rights, check-in and deactivate stay hidden.
        assertFalse(menu().findItem(R.id.action_checkin).isVisible());
        assertFalse(menu().findItem(R.id.action_deactivate).isVisible());
        saveAuthorization();
        Host.grantDeviceAdmin();
        assertTrue(menu().findItem(R.id.action_checkin).isVisible());
        assertTrue(menu().findItem(R.id.action_deactivate).isVisible());
    }

    @Test
    public void menuReEnrollsChecksInClearsTheLogAndDeactivates() {
        Host.grantDeviceAdmin();
        saveAuthorization();
        DetailsListActivity a = start(null);
        // Drops the sync started at launch, so the check-in assert below sees only the sync the
        // menu requests.
        shadowOf(Host.app()).clearStartedServices();
        choose(R.id.action_reenroll);
        // Re-enroll starts EnrollmentActivity directly, not for a result.
        assertEquals(EnrollmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        choose(R.id.action_checkin);
        assertEquals(IntentFactory.TYPE_SYNC, shadowOf(Host.app()).getNextStartedService().getIntExtra("type", -1));

        a.getActionBar().getTabAt(2).select();
        Logger.logAgentInfo("entry");
        // Lets the log page pick up the new entry before its rows are counted.
        ShadowLooper.idleMainLooper();
        ListView log = (ListView) a.findViewById(R.id.log_list_view);
        assertEquals(1, log.getCount());
        choose(R.id.action_clear_log);
        assertEquals(0, log.getCount());

        choose(R.id.action_deactivate);
        // Deactivate asks for confirmation first, and the positive button is what removes the
        // device admin.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new DevicePolicyController(a).isActive());
    }

    @Test
    public void sendLogsSharesTheExportedLogOrShowsTheFailureToast() throws Exception {
        Host.grantDeviceAdmin();
        DetailsListActivity a = start(null);
        Logger.logAgentInfo("exported entry");
        choose(R.id.action_send_logs);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The file the export writes under the name "storage". The share intent points to it by
        // file URI.
        File file = AppLogger.getFile("storage");
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("exported entry"));

        // Putting a directory at that path makes the next export fail, so no chooser starts and
        // the failure toast appears.
        assertTrue(file.delete() && file.mkdir());
        choose(R.id.action_send_logs);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Failed to save logs. Check SD-card", ShadowToast.getTextOfLatestToast());
    }
}
