/*
 * Shows a splash layout without a transition and finishes itself after five seconds with
 * RESULT_OK; back finishes at once with RESULT_CANCELED.
 */
package com.sollavo.mobile_manager.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.ui.common.AppUtils;

public class SplashScreenActivity extends Activity {
    private FinishRunnable finishTask;
    private Handler handler;

    private void scheduleFinish() {
        // 5000 ms on the Handler created in onCreate, after which the runnable calls setResult and
        // finish.
        handler.postDelayed(finishTask, 5000);
    }

    private void lockOrientation() {
        if(!AppUtils.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);

        // Removing the pending runnable keeps it from calling finish again later with RESULT_OK.
        handler.removeCallbacks(finishTask);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        lockOrientation();

        overridePendingTransition(0, 0);

        handler = new Handler();
        finishTask = new FinishRunnable();

        scheduleFinish();
    }

    private final class FinishRunnable implements Runnable {
        @Override
        public void run() {
            setResult(RESULT_OK);

            finish();
        }
    }
}
