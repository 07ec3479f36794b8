/*
 * Runs the services the app starts the way the platform would, since tests have no real service
 * host. deliverStartedServices drains Robolectric's queue of started service intents. Each
 * IntentService is handled once on a throwaway instance, and every other service goes to a kept
 * instance from runningInstance. The static running list exposes those kept instances to tests.
 * enroll and startServer build on this so a test can register CODE with the server and complete a
 * check-in before it makes its asserts.
 */
package com.sollavo.mobile_manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sollavo.mobile_manager.messaging.IntentFactory;
import com.sollavo.mobile_manager.receiver.MdmDeviceAdminReceiver;
import com.sollavo.stubs.MdmServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the host's part for the app's own components in tests and the start command: delivers the
 * service intents that the app started, as Android would, and sets up the server stand-in.
 */
public final class Host {
    /**
     * The enrollment code that startServer registers and enroll saves, so the two match.
     */
    public static final String CODE = "ABC123";

    /** Services that stay started (not IntentServices), so a test can reach them. */
    public static final List<Service> running = new ArrayList<Service>();
    /**
     * One kept instance per service class, cleared together with running whenever the application
     * changes.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> started = new HashMap<Class<?>, ServiceController<? extends Service>>();
    /**
     * The application the kept instances belong to.
     */
    private static Application startedIn;
    /**
     * Grows across all deliveries, so each onStartCommand call gets a new, increasing start ID.
     */
    private static int startId;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in on port 443, where EnrollmentConfig's URL points, knowing CODE. */
    public static MdmServerStandIn startServer() throws Exception {
        MdmServerStandIn server = new MdmServerStandIn(443);
        server.start();
        server.addEnrollmentCode(CODE, "customer-1", "var-1");
        return server;
    }

    public static void grantDeviceAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Marks MdmDeviceAdminReceiver as an active admin for tests that need admin rights.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app(), MdmDeviceAdminReceiver.class));
    }

    /** Enrolls as the enrollment screen does: saves the code and sends the check-in intent. */
    public static void enroll() throws Exception {
        ((ComponentProvider) app()).getPreferenceStore().saveEnrollCode(CODE);
        IntentFactory factory = new IntentFactory(app());
        factory.sendIntent(factory.createCheckInIntent());
        // Runs the check-in and everything it starts, so enrollment has finished when enroll
        // returns.
        deliverStartedServices();
    }

    /** As on Android, a started service gets later intents until it stops itself. */
    private static ServiceController<? extends Service> runningInstance(Class<? extends Service> type) {
        // Identity comparison: Robolectric gives each test its own Application, so a change here
        // drops the instances left over from the previous test.
        if (startedIn != app()) {
            startedIn = app();
            started.clear();
            running.clear();
        }
        ServiceController<? extends Service> controller = started.get(type);
        // A service that stopped itself gets a freshly created instance for its next start, as on
        // the platform.
        if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
            controller = Robolectric.buildService(type).create();
            started.put(type, controller);
            running.add(controller.get());
        }
        return controller;
    }

    /**
     * Delivers every started service intent in order, those started meanwhile included: an
     * IntentService handles it at once (as its worker thread would), other services get
     * onStartCommand on their running instance. Returns the intents delivered.
     */
    public static List<Intent> deliverStartedServices() throws Exception {
        List<Intent> delivered = new ArrayList<Intent>();
        Intent intent;
        // Runs posted main-thread work first, because it may start services that belong in this
        // pass.
        ShadowLooper.idleMainLooper();
        // The queue is read again each round, so services started while earlier ones are handled
        // are delivered in the same call.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            delivered.add(intent);
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (IntentService.class.isAssignableFrom(type)) {
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
                // onHandleIntent is protected, so it is called by reflection. The intent is
                // handled on the test thread, and the instance is destroyed straight afterwards.
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(controller.get(), intent);
                controller.destroy();
            } else {
                // withIntent sets the intent passed to onStartCommand, and the flags are 0.
                runningInstance(type).withIntent(intent).startCommand(0, ++startId);
            }
            // Lets work posted by the handled intent run before the queue is checked again.
            ShadowLooper.idleMainLooper();
        }
        return delivered;
    }
}
