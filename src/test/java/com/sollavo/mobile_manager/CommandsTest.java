/*
 * Runs server commands end to end under Robolectric. Before each test the agent is enrolled
 * against MdmServerStandIn. A test queues commands by numeric type with XML payloads, starts a
 * sync through IntentFactory, and lets Host deliver the started services. It then parses the
 * MdmCommandAcknowledgement bodies that the server received. Acknowledgements are matched by
 * CommandID and checked for MdmStatusCode (1 on success, 2 on failure here), Error and Payload,
 * together with the resulting DevicePolicyManager, preference and profile cache state. Some tests
 * swap in shadows that refuse password resets or answer package size queries on another thread.
 */
package com.sollavo.mobile_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.sollavo.mobile_manager.inventory.AppCacheStore;
import com.sollavo.mobile_manager.logging.LogEntry;
import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.messaging.IntentFactory;
import com.sollavo.mobile_manager.model.XStreamConfig;
import com.sollavo.mobile_manager.model.payload.profile.ExchangeProfile;
import com.sollavo.mobile_manager.model.payload.profile.MdmConfigurationProfile;
import com.sollavo.mobile_manager.model.payload.profile.PasscodeProfile;
import com.sollavo.mobile_manager.model.payload.profile.RestrictionsProfile;
import com.sollavo.mobile_manager.profilecache.ProfileCache;
import com.sollavo.mobile_manager.profilecache.ProfileStatus;
import com.sollavo.mobile_manager.receiver.MdmDeviceAdminReceiver;
import com.sollavo.mobile_manager.service.DataCollectorService;
import com.sollavo.mobile_manager.storage.PreferenceStore;
import com.sollavo.stubs.MdmServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    private MdmServerStandIn server;
    private Context app;
    private DevicePolicyManager dpm;
    private ComponentName admin;
    private ProfileCache profiles;
    private PreferenceStore prefs;

    @Before
    public void enroll() throws Exception {
        // Device admin is granted before enrollment, so admin-only commands succeed.
        // adminCommandsAnswerNotAdminWithoutDeviceAdmin removes it again to check the refusals.
        app = Host.app();
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(app, MdmDeviceAdminReceiver.class);
        profiles = ((ComponentProvider) app).getProfileCache();
        prefs = ((ComponentProvider) app).getPreferenceStore();
        server = Host.startServer();
        Host.grantDeviceAdmin();
        Host.enroll();
    }

    @After
    public void stop() {
        server.stop();
        // Host.running is static, so services from one test would otherwise remain in the next.
        // phoneStateCallbacks relies on its last element belonging to the current test.
        Host.running.clear();
    }

    /**
     * Quality and length vary per test, while max failed attempts and max auto-lock are fixed at
     * 5. After such a profile is applied, the auto-lock of 5 shows up as 300000 ms, which is 5
     * minutes of 60000 ms.
     */
    static PasscodeProfile passcode(int id, int quality, int length) {
        PasscodeProfile p = new PasscodeProfile();
        p.setProfileID(id);
        p.setMinPasscodeQuality(quality);
        p.setMinPasscodeLength(length);
        p.setMaxFailedAttempts(5);
        p.setMaxAutoLock(5);
        return p;
    }

    static RestrictionsProfile restrictions(int id, boolean allowCamera) {
        RestrictionsProfile profile = new RestrictionsProfile();
        profile.setProfileID(id);
        profile.setAllowCamera(allowCamera);
        return profile;
    }

    /**
     * A String payload is sent as it is, and anything else is serialised with the app's XStream
     * setup. Commands always go to the first enrolled device.
     */
    private void queue(String id, int type, Object payload) {
        String xml = payload instanceof String ? (String) payload : XStreamConfig.getXStream().toXML(payload);
        server.queueCommand(server.enrolledDevices().get(0), id, type, xml);
    }

    /**
     * Starting the service only queues it. Host.deliverStartedServices runs it and returns the
     * delivered intents, which some tests index by position.
     */
    private List<Intent> sync() throws Exception {
        app.startService(new IntentFactory(app).createSyncIntent());
        return Host.deliverStartedServices();
    }

    /**
     * Queues one command and syncs at once. Tests that need several commands in one sync call
     * queue and sync separately.
     */
    private List<Intent> run(String id, int type, Object payload) throws Exception {
        queue(id, type, payload);
        return sync();
    }

    /** The LastCommandStatus acknowledged for that command id, or null. */
    private Element ack(String id) throws Exception {
        // Every acknowledgement is scanned, so if an id was acknowledged more than once the last
        // one wins.
        Element found = null;
        for (String body : server.received("MdmCommandAcknowledgement")) {
            // Each body is parsed as UTF-8 XML, and only its first LastCommandStatus element is
            // examined.
            Element status = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
                    .getElementsByTagName("LastCommandStatus").item(0);
            if (id.equals(text(status, "CommandID")))
                found = status;
        }
        return found;
    }

    private static String text(Element e, String name) {
        NodeList nodes = e.getElementsByTagName(name);
        // A missing element gives null rather than an empty string, which lets tests tell absent
        // from empty, as with Display in the device info test.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private Element assertAck(String id, int status, String error) throws Exception {
        Element ack = ack(id);
        assertNotNull("no acknowledgement for " + id, ack);
        // The status is compared as text because it comes from XML.
        assertEquals(String.valueOf(status), text(ack, "MdmStatusCode"));
        assertEquals(error, text(ack, "Error"));
        return ack;
    }

    private ShadowDevicePolicyManager device() {
        return shadowOf(dpm);
    }

    @Test
    public void lockLocksNowAndRestoresTheLockTimeout() throws Exception {
        // Sets a non-default timeout first. After the lock the timeout must still be 300000, so
        // the command must not leave a changed lock timeout behind.
        dpm.setMaximumTimeToLock(admin, 300000);
        run("lock", 1, "");
        assertAck("lock", 1, "");
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertEquals(300000, dpm.getMaximumTimeToLock(admin));
    }

    @Test
    public void wipeReportsBeforeWipingWithoutWaitingForAServiceIntent() throws Exception {
        // The only delivered intent is the one the sync itself delivered. The acknowledgement is
        // sent and wipeData is called without any further service start.
        List<Intent> delivered = run("wipe", 2, "");
        assertAck("wipe", 1, "");
        assertEquals(1, device().getWipeCalledTimes());
        assertEquals(1, delivered.size());
    }

    @Test
    public void clearPasscodeResetsUnderTheStrongestPolicy() throws Exception {
        // Saves two policies: quality 1 with length 0, and quality 2 with length 4. After
        // clearing, the empty password is set, the stronger policy (NUMERIC, minimum 4) is in
        // force, and the admin-password flag is cleared.
        profiles.save(passcode(1, 1, 0), null);
        profiles.save(passcode(2, 2, 4), null);
        prefs.savePasswordByAdmin(true);
        run("clear", 4, "");
        assertAck("clear", 1, "");
        assertEquals("", device().getLastSetPassword());
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(4, dpm.getPasswordMinimumLength(admin));
        assertFalse(prefs.isPasswordByAdmin());
    }

    @Test
    public void setPasscodeIsNeverSentBackAndFlaggedOnlyWhenValid() throws Exception {
        profiles.save(passcode(2, 2, 4), null);
        // "12" is shorter than the profile's minimum of 4. The device still receives it, but the
        // admin-password flag stays false. "1234" meets the minimum and sets the flag. In both
        // cases Payload is empty, so the passcode is not echoed to the server.
        run("short", 19, "12");
        assertEquals("", text(assertAck("short", 1, ""), "Payload"));
        assertEquals("12", device().getLastSetPassword());
        assertFalse(prefs.isPasswordByAdmin());
        run("valid", 19, "1234");
        assertEquals("", text(assertAck("valid", 1, ""), "Payload"));
        assertTrue(prefs.isPasswordByAdmin());
        assertEquals(4, dpm.getPasswordMinimumLength(admin));
    }

    /**
     * Makes every resetPassword call report failure, so both clearing and setting a passcode fail.
     */
    @Implements(DevicePolicyManager.class)
    public static class RefusingDevicePolicyManager extends ShadowDevicePolicyManager {
        @Implementation
        @Override
        protected boolean resetPassword(String password, int flags) {
            return false;
        }
    }

    @Test
    @Config(shadows = RefusingDevicePolicyManager.class)
    public void refusedPasscodeChangesAreReported() throws Exception {
        // With a passcode profile present, a refused clear is reported with the policy message and
        // a refused set with "Failed to set passcode". The flag stays false.
        profiles.save(passcode(2, 2, 4), null);
        queue("clear", 4, "");
        queue("set", 19, "1234");
        sync();
        assertAck("clear", 2, "Cannot clear passcode because there is a Passcode policy applied");
        assertEquals("", text(assertAck("set", 2, "Failed to set passcode"), "Payload"));
        assertFalse(prefs.isPasswordByAdmin());
    }

    private void phoneStateCallbacks() throws Exception {
        // Takes the last service that Host started, which must be the DataCollectorService. It
        // gives that service's TelephonyManager a GSM phone in service with an RSSI of -89 dBm,
        // then delivers pending services again so the collector can finish.
        Service collector = Host.running.get(Host.running.size() - 1);
        assertTrue(collector instanceof DataCollectorService);
        TelephonyManager phone = (TelephonyManager) collector.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(phone).setServiceState(state);
        // An RSSI of -89 dBm corresponds to ASU (-89 + 113) / 2 = 12, the MobileSignalStrength the
        // test expects.
        shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-89).build())).build());
        Host.deliverStartedServices();
    }

    @Test
    public void deviceInfoIsReportedOnceThePhoneStateCallbacksHaveCome() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Level 3 on a scale of 4 gives 3 * 100 / 4 = 75 percent. USB plugging makes
        // PowerSourceIsConnected true.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 3).putExtra(BatteryManager.EXTRA_SCALE, 4)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        app.sendStickyBroadcast(battery);
        // A fixed Android ID that the extended report must return unchanged.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Moves the clock so that elapsedRealtime ends in 005 ms. For example, at 2300 ms it
        // advances by 1005 - 300 = 705 to 3005, which the uptime check at the end sees as a .005
        // suffix.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1005 - SystemClock.elapsedRealtime() % 1000));
        run("info", 5, "");
        // Device info is not acknowledged until the phone state callbacks arrive, so after this
        // first sync there is no acknowledgement yet.
        assertNull(ack("info"));
        run("extended", 18, "");
        phoneStateCallbacks();
        Element info = assertAck("info", 1, "");
        assertEquals("1", text(info, "Version"));
        assertEquals("true", text(info, "MobileServiceState"));
        assertEquals("12", text(info, "MobileSignalStrength"));
        assertEquals("75", text(info, "BatteryPercentage"));
        assertEquals("true", text(info, "PowerSourceIsConnected"));
        // The basic report leaves out Display, while the extended report carries ScreenWidth.
        assertNull(text(info, "Display"));
        assertTrue(text(info, "SystemUpTime").endsWith(".005"));

        Element extended = assertAck("extended", 1, "");
        assertEquals("9774d56d682e549c", text(extended, "AndroidID"));
        assertEquals("GSM", text(extended, "MobilePhoneType"));
        assertEquals("true", text(extended, "MobileServiceState"));
        assertNotNull(text(extended, "ScreenWidth"));
        assertEquals("en_US", text(extended, "LocaleID"));
    }

    /**
     * Delivers package sizes from a new thread, the way a binder callback would arrive, so the
     * agent has to wait for the observer. Only the package named in sizes gets stats; any other
     * package gets null with success false.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class BinderThreadPackageManager extends ShadowApplicationPackageManager {
        /**
         * The test sets this before the command runs. It is static because Robolectric creates the
         * shadow instances itself.
         */
        static PackageStats sizes;

        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(String name, int user, @ClassName("android.content.pm.IPackageStatsObserver") Object observer) {
            PackageStats stats = name.equals(sizes.packageName) ? sizes : null;
            new Thread(() -> {
                try {
                    ((IPackageStatsObserver) observer).onGetStatsCompleted(stats, stats != null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
        }
    }

    private static Element installed(Element ack, String packageName) {
        NodeList apps = ack.getElementsByTagName("InstalledApplication");
        for (int i = 0; i < apps.getLength(); i++)
            if (packageName.equals(text((Element) apps.item(i), "PackageName")))
                return (Element) apps.item(i);
        // Fails the test when no InstalledApplication element has that package name.
        throw new AssertionError(packageName + " not sent");
    }

    @Test
    @Config(shadows = BinderThreadPackageManager.class)
    public void installedAppsGoWithPermissionsSizesAndPendingDeletes() throws Exception {
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.requestedPermissions = new String[] {"android.permission.READ_CONTACTS"};
        BinderThreadPackageManager.sizes = new PackageStats(mail.packageName);
        // The code size of 2048 * 1024 bytes is expected as 2048. The data size of 1536 bytes is
        // 1.5 KB and is expected as 2.
        BinderThreadPackageManager.sizes.codeSize = 2048 * 1024;
        BinderThreadPackageManager.sizes.dataSize = 1536;
        shadowOf(app.getPackageManager()).installPackage(mail);
        // Building the store and calling getPendingDeletes before the raw insert makes sure the
        // data.db packages table exists.
        AppCacheStore store = new AppCacheStore(app);
        store.getPendingDeletes();
        ContentValues gone = new ContentValues();
        gone.put("package_name", "com.example.gone");
        gone.put("permissions", "android.permission.CAMERA");
        gone.put("deleted", 1);
        // This row is marked deleted and not yet known to the server. It must be sent with its
        // permission, and afterwards no pending deletes remain.
        gone.put("server_knows", 0);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("data.db").getPath(), null, 0);
        db.insert("packages", null, gone);
        db.close();

        run("apps", 7, "");
        Element apps = assertAck("apps", 1, "");
        Element sent = installed(apps, "com.example.mail");
        assertEquals("android.permission.READ_CONTACTS", text(sent, "Permission"));
        assertEquals("2048", text(sent, "CodeSize"));
        assertEquals("2", text(sent, "DataSize"));
        assertEquals("android.permission.CAMERA", text(installed(apps, "com.example.gone"), "Permission"));
        assertTrue(store.getPendingDeletes().isEmpty());
    }

    @Test
    public void passcodeAndRestrictionsProfilesAreAppliedAndListed() throws Exception {
        // Two profile installs and a profile list run in one sync. Quality 2 with length 6 becomes
        // NUMERIC with minimum 6, auto-lock 5 becomes 300000 ms, allowCamera false disables the
        // camera, and the list names profile IDs 3 and 4.
        queue("passcode", 14, passcode(3, 2, 6));
        queue("restrictions", 14, restrictions(4, false));
        queue("list", 9, "");
        sync();
        assertAck("passcode", 1, "");
        assertAck("restrictions", 1, "");
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(6, dpm.getPasswordMinimumLength(admin));
        assertEquals(300000, dpm.getMaximumTimeToLock(admin));
        assertTrue(dpm.getCameraDisabled(admin));
        Element list = assertAck("list", 1, "");
        assertEquals("3", text((Element) list.getElementsByTagName("PasscodeProfile").item(0), "ProfileID"));
        assertEquals("4", text((Element) list.getElementsByTagName("RestrictionsProfile").item(0), "ProfileID"));
    }

    private static ExchangeProfile exchange(int id) {
        ExchangeProfile profile = new ExchangeProfile();
        profile.setProfileID(id);
        profile.setHost("mail.example");
        return profile;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void exchangeProfileIsStoredPendingWithoutReply() throws Exception {
        // An Exchange profile is not acknowledged yet. It is stored as NEW together with its
        // command id and a notification whose id is the profile id, 7.
        run("exchange", 14, exchange(7));
        assertNull(ack("exchange"));
        assertEquals(ProfileStatus.NEW, profiles.getPendingProfiles().get(0).second);
        assertEquals("exchange", profiles.getCommandId(exchange(7)));
        assertNotNull(shadowOf(notifications()).getNotification(7));
    }

    @Test
    public void configurationProfileIsRepliedThenApplied() throws Exception {
        MdmConfigurationProfile config = new MdmConfigurationProfile();
        config.setCustomerID("customer-1");
        config.setDeviceID(server.enrolledDevices().get(0));
        config.setVarID("var-1");
        config.setGcm("sender-2");
        // Points the profile at the same server URL, so later syncs still reach the
        // MdmServerStandIn server.
        config.setUrl(MdmServerStandIn.MDM_URL);
        List<Intent> delivered = run("config", 14, config);
        assertAck("config", 1, "");
        // The intents delivered second and third must carry type 0 and TYPE_PROFILE_RECEIVED, and
        // applying the profile stores sender-2 as the GCM sender.
        assertEquals(0, delivered.get(1).getIntExtra("type", -1));
        assertEquals(IntentFactory.TYPE_PROFILE_RECEIVED, delivered.get(2).getIntExtra("type", -1));
        assertEquals("sender-2", prefs.getGcmSenderId());
    }

    @Test
    public void deleteProfileCancelsItsNotificationAndABadIdIsReportedAndLogged() throws Exception {
        // The profile is saved with a command id and its notification is posted, so the test can
        // see the delete cancel it.
        profiles.save(exchange(7), "exchange");
        ((ComponentProvider) app).getProfileNotifier().refreshNotifications();
        // A non-numeric id fails with the NumberFormatException message, which must also be logged
        // at Error. Deleting 7 twice gives success and then "Profile not found".
        queue("bad", 13, "seven");
        queue("delete", 13, "7");
        queue("again", 13, "7");
        sync();
        assertAck("bad", 2, "For input string: \"seven\"");
        assertTrue(logged("For input string: \"seven\""));
        assertAck("delete", 1, "");
        assertNull(profiles.getProfile(7));
        assertNull(shadowOf(notifications()).getNotification(7));
        assertAck("again", 2, "Profile not found");
    }

    private boolean logged(String text) {
        LogEntry entry;
        // Walks the Logger storage ids from 1 upward until getEntry returns null, so it only finds
        // entries with consecutive ids.
        for (long id = 1; (entry = Logger.getStorage().getEntry(id)) != null; id++)
            if (entry.getLevel() == LogEntry.EntryLevel.Error && entry.getBody().contains(text))
                return true;
        return false;
    }

    @Test
    public void gpsCoordinatesComeFromTheLastKnownLocation() throws Exception {
        // Without a last known GPS fix the command fails with "No location available". With a fix,
        // latitude, longitude and accuracy are reported, and the float accuracy appears as 12.0.
        run("none", 17, "");
        assertAck("none", 2, "No location available");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.08);
        fix.setLongitude(14.42);
        fix.setAccuracy(12);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        run("gps", 17, "");
        Element gps = assertAck("gps", 1, "");
        assertEquals("50.08", text(gps, "Latitude"));
        assertEquals("14.42", text(gps, "Longitude"));
        assertEquals("12.0", text(gps, "Accuracy"));
    }

    @Test
    public void adminCommandsAnswerNotAdminWithoutDeviceAdmin() throws Exception {
        // With device admin removed, every admin command, including profile installs, answers "Not
        // admin". Nothing is wiped, the set passcode is not echoed, and no profile is stored.
        dpm.removeActiveAdmin(admin);
        queue("lock", 1, "");
        queue("wipe", 2, "");
        queue("clear", 4, "");
        queue("set", 19, "1234");
        queue("passcode", 14, passcode(3, 2, 6));
        queue("restrictions", 14, restrictions(4, false));
        sync();
        for (String id : new String[] {"lock", "wipe", "clear", "set", "passcode", "restrictions"})
            assertAck(id, 2, "Not admin");
        assertEquals(0, device().getWipeCalledTimes());
        assertEquals("", text(assertAck("set", 2, "Not admin"), "Payload"));
        assertTrue(profiles.getAllProfiles().isEmpty());
    }
}
