/*
 * Log tab that lists stored log entries and opens a detail screen for a tapped one. It serves as
 * the LogItemRenderer for the adapter from Logger.getStorage(). createView inflates a row, caches
 * its four text views in a LogItemViewHolder tag and fills them, while bindView refills a reused
 * row from that tag. The adapter is created in onStart and closed in onStop, so the list is
 * re-read from storage on each start.
 */
package com.sollavo.mobile_manager.ui.fragments.detailslist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.logging.LogEntry;
import com.sollavo.mobile_manager.logging.LogItemRenderer;
import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.ui.LogItemActivity;
import com.sollavo.mobile_manager.ui.common.AppUtils;

public class LogFragment extends Fragment implements LogItemRenderer {
    /**
     * Cache of a row's child views, kept in the row tag so reused rows skip findViewById.
     */
    private static class LogItemViewHolder {
        TextView dateText;
        TextView bodyText;
        TextView levelText;
        TextView sourceText;
    }

    private ListView listView;

    private void bindLogItemViews(View itemView,
                                  LogItemViewHolder logItemViewHolder) {
        logItemViewHolder.dateText = (TextView) itemView
                .findViewById(R.id.log_list_item_date);
        logItemViewHolder.sourceText = (TextView) itemView
                .findViewById(R.id.log_list_item_source);
        logItemViewHolder.bodyText = (TextView) itemView
                .findViewById(R.id.log_list_item_body);
        logItemViewHolder.levelText = (TextView) itemView
                .findViewById(R.id.log_list_item_level);
    }

    private void bindLogItem(LogItemViewHolder logItemViewHolder, LogEntry entry) {
        // The timestamp is shown in AppUtils' fixed yyyy-MM-dd HH:mm:ss format.
        logItemViewHolder.dateText.setText(AppUtils.formatDate(entry
                .getTimestamp()));
        // Source and level are enums shown by their constant names.
        logItemViewHolder.sourceText.setText(entry.getSource().name());
        logItemViewHolder.bodyText.setText(entry.getBody());
        logItemViewHolder.levelText.setText(entry.getLevel().name());
    }

    @Override
    public View createView(Context context, ViewGroup parent, LogEntry logEntry) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.log_list_item, parent, false);
        LogItemViewHolder holder = new LogItemViewHolder();
        bindLogItemViews(itemView, holder);
        bindLogItem(holder, logEntry);
        itemView.setTag(holder);
        return itemView;
    }

    @Override
    public void bindView(View itemView, Context context, LogEntry logEntry) {
        LogItemViewHolder holder = (LogItemViewHolder) itemView.getTag();
        // A row without a holder was not made by createView and is left unchanged.
        if (holder != null) {
            bindLogItem(holder, logEntry);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        listView = (ListView) getView().findViewById(R.id.log_list_view);
        // If storage cannot build an adapter, the error is logged and a short toast shown. The
        // list then has no adapter, but the click listener below is still set.
        try {
            listView.setAdapter(Logger.getStorage().createAdapter(
                    getActivity(), this));
        } catch (Exception e) {
            Logger.logException(e);
            Toast.makeText(getActivity(), R.string.error_failed_to_read_logs_,
                    Toast.LENGTH_SHORT).show();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Activity activity = getActivity();
                // Started from the activity, so the activity receives the result for request code
                // 115; the extra "logIdTransferKey" carries the adapter's item ID for the tapped
                // position.
                activity.startActivityForResult(
                        new Intent(activity, LogItemActivity.class).putExtra(
                                "logIdTransferKey",
                                listView.getAdapter().getItemId(position)),
                        115);
            }
        });
    }

    @Override
    public void onStop() {
        // Closed before super.onStop, matching the adapter created in onStart.
        Logger.getStorage().closeAdapter();
        super.onStop();
    }
}
