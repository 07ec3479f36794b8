/*
 * Dialog fragment whose content is chosen by its fragment tag. The tag "waitDialog" gives a wait
 * dialog with the fragment_progress_dialog layout and a Cancel button. Any other tag gives an
 * error dialog that shows the tag itself as the message. The tag must be non-null when
 * onCreateDialog runs, since equals is called on it.
 */
package com.sollavo.mobile_manager.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.avg.mobile_manager.R;

public class ProgressDialogFragment extends DialogFragment {
    private Dialog buildErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.progress_dialog_error_title);
        // The tag text is the error message, so callers show this fragment with the message as its
        // tag.
        builder.setMessage(getTag());
        builder.setNegativeButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        return builder.create();
    }

    private Dialog buildWaitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.progress_dialog_wait);
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_progress_dialog, null);
        builder.setView(view);
        // Cancel only closes the dialog; nothing else is notified from here.
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the exact string "waitDialog" selects the wait dialog; everything else is treated
        // as an error message.
        if (getTag().equals("waitDialog")) {
            return buildWaitDialog();
        } else {
            return buildErrorDialog();
        }
    }
}
