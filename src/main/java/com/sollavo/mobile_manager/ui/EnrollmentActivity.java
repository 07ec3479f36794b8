/*
 * Takes an enrollment code from a layout fragment, stores it, and sends a check-in intent while a
 * wait dialog shows. A ResultReceiver, registered only between onStart and onStop, finishes the
 * activity with RESULT_OK on any result. On an error it shows the error's message through a new
 * progress dialog fragment. Back and Up both finish with RESULT_CANCELED.
 */
package com.sollavo.mobile_manager.ui;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.ComponentProvider;
import com.sollavo.mobile_manager.messaging.IntentFactory;
import com.sollavo.mobile_manager.messaging.ResultReceiver;
import com.sollavo.mobile_manager.model.Error;
import com.sollavo.mobile_manager.ui.callback.ValueCallback;
import com.sollavo.mobile_manager.ui.callback.ValueCallbackRegistrar;
import com.sollavo.mobile_manager.ui.common.AppUtils;
import com.sollavo.mobile_manager.ui.fragments.ProgressDialogFragment;
import com.sollavo.mobile_manager.ui.model.ValueHolder;

public class EnrollmentActivity extends ActionBarActivity implements ValueCallback {
    private FragmentManager fragmentManager;
    /**
     * Holds at most one dialog fragment: showMessage and showWaitDialog remove it in the same
     * transaction that shows its replacement.
     */
    private ProgressDialogFragment waitFragment;
    private ValueCallbackRegistrar codeFragment;
    private ResultReceiver enrollmentMonitor;

    /**
     * The message goes in as the second argument of show, the slot that showWaitDialog fills with
     * a tag.
     */
    private void showMessage(String message) {
        final FragmentTransaction transaction;

        transaction = fragmentManager.beginTransaction();
        if(waitFragment != null)
            transaction.remove(waitFragment);

        waitFragment = new ProgressDialogFragment();
        waitFragment.show(transaction, message);
    }

    private void lockPortrait() {
        if(!AppUtils.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The fragment comes from the inflated layout, so this must run after setContentView; it must
     * implement ValueCallbackRegistrar or the cast fails, and registering this activity routes the
     * entered value to onResult.
     */
    private void bindCodeFragment() {
        codeFragment = (ValueCallbackRegistrar) fragmentManager.findFragmentById(R.id.enrollment_code_fragment);
        codeFragment.register(this);
    }

    private void setUpActionBar() {
        ActionBar actionBar;

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_background_color)));
        actionBar.setIcon(R.drawable.ic_actionbar);
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title)).setText(R.string.app_name);
    }

    private void showWaitDialog() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(waitFragment != null)
            transaction.remove(waitFragment);

        waitFragment = new ProgressDialogFragment();
        waitFragment.show(transaction, "waitDialog");
    }

    @Override
    public void onResult(ValueHolder result) {
        if(result != null) {
            // perform checkin
            ((ComponentProvider)getApplicationContext()).getPreferenceStore().saveEnrollCode(result.getValue());

            final IntentFactory intentFactory = new IntentFactory(getApplicationContext());
            showWaitDialog();
            intentFactory.sendIntent(intentFactory.createCheckInIntent());
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment);

        fragmentManager = getSupportFragmentManager();

        // Any result, whatever it carries, ends enrollment successfully; errors keep the screen
        // open for another attempt.
        enrollmentMonitor = new ResultReceiver(getApplicationContext()) {
            @Override
            protected void onResult(Result result) {
                EnrollmentActivity.this.setResult(RESULT_OK);
                EnrollmentActivity.this.finish();
            }

            @Override
            protected void onError(Error error) {
                showMessage(error.getMessage());
            }
        };

        lockPortrait();
        bindCodeFragment();
        setUpActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
        }

        return true;
    }

    @Override
    protected void onStart() {
        enrollmentMonitor.register();
        super.onStart();
    }

    @Override
    protected void onStop() {
        enrollmentMonitor.unregister();
        super.onStop();
    }
}
