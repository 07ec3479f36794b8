/*
 * Boots the application under Robolectric and checks that it exposes its shared components through
 * ComponentProvider. It then starts the activity that the manifest declares as launcher and
 * expects that activity to start SplashScreenActivity right away.
 */
package com.sollavo.mobile_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sollavo.mobile_manager.ui.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsWithTheFirstStartSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cast fails the test if the Application class does not implement ComponentProvider.
        ComponentProvider components = (ComponentProvider) app;
        assertNotNull(components.getProfileCache());
        assertNotNull(components.getPreferenceStore());
        assertNotNull(components.getProfileNotifier());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the package manager's launch intent, so the test follows
        // whatever activity the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        // getNextStartedActivity returns null when nothing was started, which would make the next
        // line fail with NullPointerException.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
    }
}
