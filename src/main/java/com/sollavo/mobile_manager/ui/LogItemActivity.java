/*
 * Shows one stored log entry in four selectable text views, loading it on a background thread by
 * the long id carried in the launching intent. Up closes the screen.
 */
package com.sollavo.mobile_manager.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.logging.LogEntry;
import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.ui.common.AppUtils;

public class LogItemActivity extends ActionBarActivity {
    /**
     * Extra key for the entry id; callers must store it as a long.
     */
    private static final String LOG_ID_TRANSFER_KEY = "logIdTransferKey";

    private TextView bodyView;
    private TextView levelView;
    private TextView sourceView;
    private TextView dateView;

    /**
     * A missing intent or extra leaves the views blank, and a value under the key that is not a
     * long reads back as -1.
     */
    private void loadLogEntry(Intent intent) {
        if(intent == null || !intent.hasExtra(LOG_ID_TRANSFER_KEY))
            return;


        new AsyncTask<Intent, Void, LogEntry>(){
            @Override
            protected LogEntry doInBackground(Intent...params) {
                // The storage lookup runs off the main thread; params[0] is the intent passed to
                // execute.
                return Logger.getStorage().getEntry(params[0].getLongExtra(LOG_ID_TRANSFER_KEY, -1));
            }

            @Override
            protected void onPostExecute(LogEntry result) {
                // No entry for the id leaves the views unchanged; the views are filled on the main
                // thread, after findViews has run in onCreate.
                if(result != null) {
                    bodyView.setText(result.getBody());
                    levelView.setText(result.getLevel().toString());
                    sourceView.setText(result.getSource().toString());
                    dateView.setText(AppUtils.formatDate(result.getTimestamp()));
                }
            }
        }.execute(intent);
    }

    @SuppressLint("NewApi")
    private void findViews() {
        bodyView = (TextView) findViewById(R.id.log_list_item_body);
        levelView = (TextView) findViewById(R.id.log_list_item_level);
        sourceView = (TextView) findViewById(R.id.log_list_item_source);
        dateView = (TextView) findViewById(R.id.log_list_item_date);

        // setTextIsSelectable exists only from API 11, hence this version check and the lint
        // suppression on the method.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            bodyView.setTextIsSelectable(true);
            levelView.setTextIsSelectable(true);
            sourceView.setTextIsSelectable(true);
            dateView.setTextIsSelectable(true);
        }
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

    private void lockOrientation() {
        if(!AppUtils.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_item);

        // findViews must come before loadLogEntry, whose onPostExecute writes to the view fields.
        lockOrientation();
        setUpActionBar();
        findViews();
        loadLogEntry(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
        }

        return true;
    }
}
