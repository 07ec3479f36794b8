/*
 * Checks the three tabs of DetailsListActivity under Robolectric: device info, connectivity
 * profiles and the log. Before every test, AsyncTasks are made to run inline and the first-start
 * mark is set. The tab helper builds the activity once per test, selects a tab and idles the main
 * looper so that pending work and listeners deliver. Rows are read by asking the list adapter for
 * a freshly inflated view, so assertions see the adapter's current data whether or not the list
 * was laid out.
 */
package com.sollavo.mobile_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.logging.LogEntry;
import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.model.payload.profile.ExchangeProfile;
import com.sollavo.mobile_manager.model.request.AuthorizationData;
import com.sollavo.mobile_manager.profilecache.ProfileCache;
import com.sollavo.mobile_manager.profilecache.ProfileStatus;
import com.sollavo.mobile_manager.storage.PreferenceStore;
import com.sollavo.mobile_manager.ui.DetailsListActivity;
import com.sollavo.mobile_manager.ui.LogItemActivity;
import com.sollavo.mobile_manager.ui.common.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DetailsTabsTest {
    private final ComponentProvider components = (ComponentProvider) Host.app();
    private final PreferenceStore prefs = components.getPreferenceStore();
    /**
     * JUnit creates a new instance for each test, so main starts null in every test and the
     * activity is built again.
     */
    private ActivityController<DetailsListActivity> main;

    @Before
    public void setUp() {
        // InlineExecutorService runs AsyncTask background work on the calling thread, so idling
        // the main looper is enough to see the results.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        prefs.markFirstStart();
    }

    private DetailsListActivity tab(int tab) {
        // Only the first call builds and sets up the activity; later calls reuse it and just
        // switch tabs.
        if (main == null)
            main = Robolectric.buildActivity(DetailsListActivity.class).setup();
        main.get().getActionBar().getTabAt(tab).select();
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row each time, so the test can read
        // rows without laying out the list.
        return list.getAdapter().getView(position, null, list);
    }

    private void assertPush(int icon, int text, int colour) {
        TextView status = (TextView) main.get().findViewById(R.id.device_info_warning_text);
        assertEquals(main.get().getString(text), status.getText().toString());
        assertEquals(main.get().getColor(colour), status.getCurrentTextColor());
        ImageView view = (ImageView) main.get().findViewById(R.id.device_info_warning_icon);
        // Compares the drawable's source resource id, not the drawable object, against the
        // expected icon.
        assertEquals(icon, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deviceInfoShowsPushStatusIdNetworkAndAboutAndRefreshesOnConnectivityChange() {
        prefs.saveGcmSenderId("sender");
        // The registration is saved for the same sender id that is configured, and the tab must
        // show that as registered.
        prefs.saveGcmRegistration("registration", "sender");
        AuthorizationData data = new AuthorizationData();
        data.setCustomerID("c");
        data.setDeviceID("device-7");
        data.setVarID("v");
        prefs.saveAuthorizationData(data);
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo office = ShadowWifiInfo.newInstance();
        shadowOf(office).setSSID("office");
        shadowOf(office).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(office);
        wifi.setWifiEnabled(true);
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected mobile network, so the mobile state reads Connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        tab(0);
        assertPush(R.drawable.icon_good, R.string.device_info_push_client_registered, R.color.device_info_warning_text_color_good);
        assertEquals("device-7", text(R.id.device_info_device_id_edittext));
        // The expected address comes from the same AppUtils helper, so the test does not depend on
        // the emulated address.
        assertEquals(AppUtils.getIpAddressOrDefault(Host.app()), text(R.id.device_info_ip_address_edittext));
        assertTrue(text(R.id.device_info_wifi_net_state_edittext).contains("office"));
        assertEquals("Connected", text(R.id.device_info_mob_net_state_edittext));
        assertEquals("1.0", text(R.id.device_info_about_agent_version_edittext));
        assertNotEquals("unknown", text(R.id.device_info_about_install_date_edittext));
        Spanned hint = (Spanned) ((TextView) main.get().findViewById(R.id.device_info_about_hint)).getText();
        // The about hint must carry exactly one URLSpan link.
        assertEquals(1, hint.getSpans(0, hint.length(), URLSpan.class).length);

        // Clearing the MDM preferences, turning Wi-Fi off and dropping the active network, then
        // broadcasting CONNECTIVITY_ACTION, must refresh the open tab without rebuilding it. Push
        // becomes not registered with the warning icon and bad colour, the device id becomes
        // undefined, and both networks show Disconnected.
        prefs.clearMdmPreferences();
        wifi.setWifiEnabled(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertPush(R.drawable.ic_warning_device_info, R.string.device_info_push_client_not_registered,
                R.color.device_info_warning_text_color_bad);
        assertEquals(main.get().getString(R.string.device_info_undefined), text(R.id.device_info_device_id_edittext));
        assertEquals("Disconnected", text(R.id.device_info_wifi_net_state_edittext));
        assertEquals("Disconnected", text(R.id.device_info_mob_net_state_edittext));
    }

    @Test
    public void connectivityListsExchangeProfilesWithSetupOnlyForAMailAppAndPendingProfile() {
        DetailsListActivity a = tab(1);
        ListView list = (ListView) a.findViewById(R.id.profiles_list_view);
        // An empty connectivity tab shows the empty view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());

        ExchangeProfile profile = new ExchangeProfile();
        profile.setProfileID(4);
        profile.setHost("mail.example");
        profile.setUseSsl(true);
        ProfileCache cache = components.getProfileCache();
        // Saving to the shared cache updates the open list once the looper idles. No activity
        // handles the mail setup action yet, so the setup button stays hidden.
        cache.save(profile, "cmd-4");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
        View row = row(list, 0);
        assertEquals("mail.example", text(row, R.id.connectivity_exchange_server_name));
        assertEquals("true", text(row, R.id.connectivity_exchange_use_ssl));
        assertEquals("false", text(row, R.id.connectivity_exchange_accept_ssl));
        assertEquals(View.GONE, row.findViewById(R.id.profile_initial_setup_btn).getVisibility());

        ComponentName mail = new ComponentName("com.android.email", "com.android.email.Setup");
        IntentFilter setup = new IntentFilter("com.android.email.CREATE_ACCOUNT");
        setup.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity for com.android.email.CREATE_ACCOUNT in the default category. The
        // pause and resume let the tab query the package manager again, after which the button is
        // visible.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(mail, setup);
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.profile_initial_setup_btn).getVisibility());

        // Once the profile is acknowledged successfully it is no longer pending, and the setup
        // button hides again.
        cache.updateStatus(profile, ProfileStatus.ACKNOWLEDGED_SUCCESS);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.profile_initial_setup_btn).getVisibility());
    }

    @Test
    public void logListsNewestFirstCutTo8LinesAndATapOpensTheWholeEntry() {
        // Ten lines, of which the list shows the first 8 followed by a line with "...". The entry
        // stamped 2000 ms is listed above the one stamped 1000 ms, so ordering is newest first by
        // timestamp.
        String body = "1\n2\n3\n4\n5\n6\n7\n8\n9\n10";
        Logger.newBuilder().withBody(body).withTimestamp(new Date(2000)).withLevel(LogEntry.EntryLevel.Error)
                .withSource(LogEntry.EntrySource.GCM).send();
        Logger.newBuilder().withBody("older").withTimestamp(new Date(1000)).send();
        DetailsListActivity a = tab(2);
        ListView list = (ListView) a.findViewById(R.id.log_list_view);
        assertEquals("1\n2\n3\n4\n5\n6\n7\n8\n...", text(row(list, 0), R.id.log_list_item_body));
        assertEquals("older", text(row(list, 1), R.id.log_list_item_body));

        // The tap starts LogItemActivity for result. The intent it was started with then builds
        // that activity, which must show the full body, level, source and formatted date.
        list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        LogItemActivity item = Robolectric.buildActivity(LogItemActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(body, ((TextView) item.findViewById(R.id.log_list_item_body)).getText().toString());
        assertEquals("Error", ((TextView) item.findViewById(R.id.log_list_item_level)).getText().toString());
        assertEquals("GCM", ((TextView) item.findViewById(R.id.log_list_item_source)).getText().toString());
        assertEquals(AppUtils.formatDate(new Date(2000)), ((TextView) item.findViewById(R.id.log_list_item_date)).getText().toString());
    }
}
