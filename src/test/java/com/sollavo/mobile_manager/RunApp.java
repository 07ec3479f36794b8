package com.sollavo.mobile_manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.avg.mobile_manager.R;
import com.sollavo.stubs.MdmServerStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: starts the app in Robolectric as a phone would (the application
 * from the manifest, then its launcher activity) and writes a PNG of each screen it shows under
 * target/screenshots. Run by `mvn -q test-compile exec:exec@run-app`; surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    public static void main(String[] args) {
        // Running the class through JUnitCore lets the Robolectric runner set up the app even when
        // started from main.
        Result result = new JUnitCore().run(RunApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 1 on any failure lets the build tell a failed run from a passed one; each
        // failure's trace is printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MdmServerStandIn server = Host.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launcher activity is read from the manifest rather than named here.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<? extends Activity> main = Robolectric.buildActivity(Class.forName(
                    launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();

            ActivityController<? extends Activity> splash = open(main, "01-first-start-splash");
            // Advances the main looper's clock by five seconds, running work posted with delays;
            // close throws unless the splash has finished by then.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            close(main, splash);

            // The main screen then asks for device admin; granting it on the shadow and answering
            // RESULT_OK stands for the user accepting the system dialog.
            IntentForResult admin = shadowOf(main.get()).getNextStartedActivityForResult();
            Host.grantDeviceAdmin();
            shadowOf(main.get()).receiveResult(admin.intent, Activity.RESULT_OK, null);
            Host.deliverStartedServices();

            ActivityController<? extends Activity> enrollment = open(main, "02-enrollment");
            ((EditText) enrollment.get().findViewById(R.id.enrollment_code_edittext)).setText(Host.CODE);
            enrollment.get().findViewById(R.id.enrollment_proceed_code_btn).performClick();
            Host.deliverStartedServices();
            close(main, enrollment);

            ActionBar bar = main.get().getActionBar();
            // Screens are named 03, 04 and so on by tab position, with the tab title lower-cased
            // and its spaces turned into dashes; from tab 7 on the prefix has three digits, for
            // example 010.
            for (int tab = 0; tab < bar.getTabCount(); tab++) {
                bar.getTabAt(tab).select();
                screenshot(main.get(), "0" + (3 + tab) + "-main-" + bar.getTabAt(tab).getText().toString()
                        .toLowerCase(Locale.ROOT).replace(' ', '-'));
            }
        } finally {
            server.stop();
        }
    }

    /** Starts the activity that the main screen asked for, as the main screen stops behind it. */
    private static ActivityController<? extends Activity> open(ActivityController<? extends Activity> main,
            String screen) throws Exception {
        // Peeking leaves the request queued, so close can still take it with
        // getNextStartedActivityForResult and route the result back.
        Intent intent = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        main.pause().stop();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(Class.forName(
                intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screenshot(next.get(), screen);
        return next;
    }

    /** Hands the finished activity's result back to the main screen, which comes to the front again. */
    private static void close(ActivityController<? extends Activity> main, ActivityController<? extends Activity> done) {
        // Runs pending main-looper work so the screen has had the chance to finish before the
        // check.
        ShadowLooper.idleMainLooper();
        if (!done.get().isFinishing())
            throw new IllegalStateException(done.get().getLocalClassName() + " did not finish");
        // Takes the request open peeked at, so the result reaches the request code the main screen
        // used.
        IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(done.get()).getResultCode(),
                shadowOf(done.get()).getResultIntent());
        // The finished screen is destroyed before main restarts and resumes, the order a phone
        // would follow.
        done.pause().stop().destroy();
        main.restart().resume();
    }

    /**
     * Draws the window's decor view into a bitmap the size of its laid-out root and saves it as
     * PNG. The looper is idled first so pending layout work is done. A root with zero width or
     * height makes Bitmap.createBitmap throw.
     */
    static void screenshot(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot.dir system property picks the folder, with target/screenshots as the
        // default.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The quality argument has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed in finally so the file is released even if compress throws.
            out.close();
        }
        System.out.println("screen: " + file);
    }
}
