/*
 * Gates entry to the app through a start-up sequence: a splash screen on first run, a one-time
 * Google Play services check, then either a sync intent plus device-admin check or a one-off
 * launch of enrollment. Two flags carry state between lifecycle callbacks: shouldCheckEnrollment
 * and returnedFromResult. Together they make the sync and device-admin step run once after each
 * return to the foreground. When not on a tablet, a ViewPager and three action-bar tabs are kept
 * at the same index, and details intents jump to the adapter's start page. The options menu covers
 * re-enrollment, deactivation, check-in, and clearing or mailing the log store, and is rebuilt
 * whenever the window regains focus.
 */
package com.sollavo.mobile_manager.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.avg.mobile_manager.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sollavo.mobile_manager.ComponentProvider;
import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.messaging.IntentFactory;
import com.sollavo.mobile_manager.policy.DevicePolicyController;
import com.sollavo.mobile_manager.storage.PreferenceStore;
import com.sollavo.mobile_manager.ui.common.AppUtils;
import com.sollavo.mobile_manager.ui.common.DetailsPagerAdapter;
import com.sollavo.mobile_manager.util.DateFormats;
import com.sollavo.mobile_manager.util.log.AppLogger;

import java.util.Date;

/**
 * Main screen. Each resume runs ensureEnrolled, and every request below comes back through
 * onActivityResult, which runs ensureEnrolled again. On tablets there is no pager and there are no
 * tabs, so viewPager and pagerAdapter stay null.
 */
public class DetailsListActivity extends ActionBarActivity implements ActionBar.TabListener {
    /**
     * Request codes that tell onActivityResult which screen returned; only the splash and
     * device-admin cases look at resultCode.
     */
    private static final int REQUEST_SPLASH_SCREEN = 100;
    private static final int REQUEST_DEVICE_ADMIN = 105;
    private static final int REQUEST_ENROLLMENT_ACTIVITY = 110;
    private static final int REQUEST_DISABLING_DEVICE_ADMIN = 115;
    /**
     * Bundle key for the saved shouldCheckEnrollment value: onSaveInstanceState writes only false
     * under it, and onCreate falls back to true when the key is absent.
     */
    private static final String BUNDLE_RESTART_KEY = "restart_key";

    private ViewPager viewPager;
    private DetailsPagerAdapter pagerAdapter;
    private ActionBar actionBar;
    private boolean isTablet;
    /**
     * Set by the first ensureEnrolled that gets past the splash branch and never reset in this
     * class, so Play services availability is checked at most once per activity instance.
     */
    private boolean playServicesChecked = false;
    /**
     * While true, the next ensureEnrolled sends a sync intent and checks device admin, clearing
     * it. onStop sets it back to true, and returned admin, enrollment or disable-admin results
     * clear it so that step is not repeated right after those screens close.
     */
    private boolean shouldCheckEnrollment = true;
    /**
     * When true, the next onResume skips ensureEnrolled, because onActivityResult has already
     * called it. A result comes before onResume, whether or not onStart came first.
     */
    private boolean returnedFromResult = false;
    private IntentFactory intentFactory;
    private PreferenceStore preferenceStore;

    /**
     * With animated false, the window transition is overridden right after the start request so
     * enrollment appears without animation; its result comes back as REQUEST_ENROLLMENT_ACTIVITY.
     */
    private void startEnrollment(boolean animated) {
        Intent intent;

        intent = new Intent(this, EnrollmentActivity.class);
        startActivityForResult(intent, REQUEST_ENROLLMENT_ACTIVITY);

        if(!animated)
            overridePendingTransition(0, 0);
    }

    /**
     * Only intents that intentFactory recognises as details intents move the pager. Other intents
     * leave the current page alone.
     */
    private void handleIntent() {
        final Intent intent;

        intent = getIntent();
        if(intentFactory.isDetailsIntent(intent))
            selectCurrentTab();
    }

    /**
     * Pager and action-bar tab both move to the adapter's start position; on tablets nothing
     * happens, since the pager fields are null there.
     */
    private void selectCurrentTab() {
        if(!isTablet) {
            viewPager.setCurrentItem(pagerAdapter.getStartPosition());
            actionBar.setSelectedNavigationItem(pagerAdapter.getStartPosition());
        }
    }

    /**
     * Start-up gate, run from onResume, onActivityResult and the Play services dialog's dismissal.
     * First start shows the splash screen. Otherwise Play services is checked once, and if its
     * dialog is shown the rest waits for dismissal. Then comes either sync plus device-admin
     * check, or, once that step is done, a single enrollment launch guarded by the preference
     * store. Example: returning from the device-admin screen clears shouldCheckEnrollment, so that
     * call reaches the enrollment branch.
     */
    private void ensureEnrolled() {
        if(preferenceStore.isFirstStart())
            launchSplashScreen();

        else {
            if(!playServicesChecked) {
                playServicesChecked = true;

                // A shown dialog returns here; its dismiss listener re-enters ensureEnrolled, by
                // which time playServicesChecked is already true, so the check is not repeated.
                if(checkPlayServices())
                    return;
            }

            if(shouldCheckEnrollment) {
                shouldCheckEnrollment = false;
                intentFactory.sendIntent(intentFactory.createSyncIntent());
                checkDeviceAdmin();

            } else if(!preferenceStore.isEnrollmentStarted()) {
                // The started mark is written before the screen opens, so later passes through
                // here launch nothing while the store reports enrollment as started.
                preferenceStore.markEnrollmentStarted();
                startEnrollment(false);
            }
        }
    }

    /**
     * Returns true only when a recoverable error produced a non-null dialog that is now showing;
     * success, an unrecoverable error or a null dialog return false and start-up continues.
     */
    private boolean checkPlayServices() {
        final int resultCode;
        Dialog dialog;

        resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // if some error, but the error is recoverable...
        if(resultCode != ConnectionResult.SUCCESS && GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            // Request code 0 matches no case in onActivityResult; if the resolution activity
            // returns a result, only the trailing ensureEnrolled runs.
            dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);

            if(dialog != null) {
                // once the dialog is dismissed, try to enter the app again
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ensureEnrolled();
                    }
                });

                dialog.show();
                return true;
            }
        }

        return false;
    }

    /**
     * When the policy controller reports admin inactive, starts the intent from
     * createAddAdminIntent and returns true; the answer arrives as REQUEST_DEVICE_ADMIN.
     */
    private boolean checkDeviceAdmin() {
        DevicePolicyController policy;
        Intent intent;

        policy = new DevicePolicyController(this);
        if(!policy.isActive()) {

            intent = policy.createAddAdminIntent();
            startActivityForResult(intent, REQUEST_DEVICE_ADMIN);
            return true;
        }

        return false;
    }

    /**
     * The overridden pending transition and FLAG_ACTIVITY_NO_ANIMATION both keep the splash from
     * animating in. The first-start mark is written after the request goes out, and a cancelled
     * splash result finishes this activity.
     */
    private void launchSplashScreen() {
        final Intent intent;


        overridePendingTransition(0, 0);

        intent = new Intent(this, SplashScreenActivity.class);
        // disable animation
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivityForResult(intent, REQUEST_SPLASH_SCREEN);

        preferenceStore.markFirstStart();
    }

    /**
     * The adapter's pages and the tabs added here share indexes, kept in step by onTabSelected and
     * PageChangeListener; actionBar must already be set, since addTabs uses it.
     */
    private void setUpViewPager() {
        if(!isTablet) {
            viewPager = (ViewPager) findViewById(R.id.details_view_pager);
            pagerAdapter = new DetailsPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            addTabs();
            viewPager.setOnPageChangeListener(new PageChangeListener());
        }
    }

    private void lockOrientation() {
        if(!isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setUpActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_background_color)));
        actionBar.setIcon(R.drawable.ic_actionbar);
        actionBar.setCustomView(R.layout.action_bar);
        ((TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title)).setText(R.string.app_name);
    }

    /**
     * Tab order must match the adapter's page order, because tab positions 0, 1 and 2 are used
     * directly as pager indexes.
     */
    private void addTabs() {
        ActionBar.Tab tab;

        // tabs navigation mode
        actionBar.setNavigationMode(2);

        tab = actionBar.newTab();
        tab.setText(R.string.details_list_device_info_tab);
        tab.setTabListener(this);
        actionBar.addTab(tab);

        tab = actionBar.newTab();
        tab.setText(R.string.details_list_connectivity_tab);
        tab.setTabListener(this);
        actionBar.addTab(tab);

        tab = actionBar.newTab();
        tab.setText(R.string.details_list_log_tab);
        tab.setTabListener(this);
        actionBar.addTab(tab);
    }

    /**
     * Exports the log store off the main thread while a progress dialog shows. A null Uri means
     * the export threw and ends in a toast. Otherwise an ACTION_SEND chooser is offered with the
     * exported Uri as EXTRA_STREAM and the current date-time in the subject.
     */
    private void sendLogs() {
        new AsyncTask<Void, Void, Uri>(){
            private ProgressDialog progressDialog;

            @Override
            protected Uri doInBackground(Void... params) {
                try {
                    return Logger.getStorage().exportLogs();
                }
                catch (Exception e) {
                    AppLogger.logException(e);
                }
                return null;
            }
            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(DetailsListActivity.this);
                progressDialog.setTitle("Collecting logs...");
                progressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Uri uri) {
                if(progressDialog.isShowing()) {
                    progressDialog.cancel();
                }

                if(uri == null) {
                    Toast.makeText(DetailsListActivity.this, "Failed to save logs. Check SD-card", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/text");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Examplesoft Mdm Agent log " + DateFormats.formatDateTime(new Date().getTime()));

                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(sendIntent, "Send mail..."));
                }
                catch (Exception e) {
                    // Any exception from building or starting the send intent ends in this toast
                    // instead of escaping the callback.
                    Toast.makeText(DetailsListActivity.this, "Cannot find email applications. You must configure email account first", Toast.LENGTH_LONG).show();
                }
            }

        }.execute(new Void[]{null});
    }

    /**
     * Reached only when not on a tablet, since tabs are added only there; the pager moves to the
     * same index as the tab.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {}

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {}

    /**
     * A cancelled splash finishes this activity. The other three codes clear
     * shouldCheckEnrollment, which onStop had reset while the other screen was in front, so the
     * sync and device-admin step is not repeated. Every result, unknown codes included, then runs
     * ensureEnrolled and sets returnedFromResult so the following onResume skips it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SPLASH_SCREEN:
                if(resultCode == RESULT_CANCELED)
                    finish();
                break;

            case REQUEST_DEVICE_ADMIN:
                shouldCheckEnrollment = false;

                if(resultCode == RESULT_OK)
                    Logger.logInfo(R.string.log_device_administrator_was_accepted);
                else
                    Logger.logError(R.string.log_device_administrator_was_not_accepted, new Object[0]);
                break;

            case REQUEST_ENROLLMENT_ACTIVITY:
                shouldCheckEnrollment = false;
                break;

            case REQUEST_DISABLING_DEVICE_ADMIN:
                shouldCheckEnrollment = false;
                break;
        }

        ensureEnrolled();
        returnedFromResult = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance reads false, so its first ensureEnrolled skips sync and the
        // device-admin check; a missing key gives true.
        if(savedInstanceState != null)
            shouldCheckEnrollment = savedInstanceState.getBoolean(BUNDLE_RESTART_KEY, true);

        preferenceStore = ((ComponentProvider)getApplicationContext()).getPreferenceStore();
        intentFactory = new IntentFactory(this);

        setContentView(R.layout.activity_details_list);
        // isTablet must be known before lockOrientation and setUpViewPager, and the action bar
        // must exist before setUpViewPager adds tabs.
        isTablet = AppUtils.isTablet(this);
        setUpActionBar();
        lockOrientation();
        setUpViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // Visibility is recomputed each time the menu is built: deactivate only while device admin
        // is active, check-in only when authorization data exists.
        menu.findItem(R.id.action_deactivate).setVisible(new DevicePolicyController(this).isActive());
        menu.findItem(R.id.action_checkin).setVisible(preferenceStore.getAuthorizationData() != null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first because handleIntent reads getIntent.
        setIntent(intent);
        handleIntent();

        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // True for the handled items; unknown ids return false so other handling can run.
        result = true;


        switch(item.getItemId()) {

            case R.id.action_reenroll:
                // Started animated, and without the enrollment-started check that ensureEnrolled
                // applies; the result returns as REQUEST_ENROLLMENT_ACTIVITY.
                startEnrollment(true);
                break;

            case R.id.action_deactivate:
                AppUtils.showDeviceWarningDialog(this);
                break;

            case R.id.action_checkin:
                // The same sync intent that ensureEnrolled sends.
                intentFactory.sendIntent(intentFactory.createSyncIntent());
                break;

            case R.id.action_clear_log:
                Logger.getStorage().clearAll();
                break;

            case R.id.action_send_logs:
                sendLogs();
                break;
            default:
                result = false;
        }


        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_RESTART_KEY, false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The current intent is examined on every start, so a details intent selects the start
        // page again after the activity comes back.
        handleIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!returnedFromResult)
            ensureEnrolled();
        returnedFromResult = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After a return from the background or another screen, the next ensureEnrolled repeats
        // sync and the device-admin check unless an activity result clears this first.
        shouldCheckEnrollment = true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Rebuilding the menu on focus gain refreshes the deactivate and check-in visibility after
        // dialogs or other screens close; the framework call is used from API 11 on, the support
        // call before.
        if(hasFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                invalidateOptionsMenu();
            else
                supportInvalidateOptionsMenu();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Pager swipes select the matching tab; together with onTabSelected this keeps pager and tabs
     * at one index.
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            getSupportActionBar().setSelectedNavigationItem(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageScrollStateChanged(int state) { }
    }
}
