/*
 * Shows an enrollment-code entry screen: a text field pre-filled with the saved enrollment code,
 * and a proceed button that checks the trimmed input and passes it to a registered callback.
 * onCreateView inflates the layout and binds the views, onActivityCreated then fills the field,
 * and onResume focuses the field and raises the soft keyboard. A callback must be set through
 * register before the button is pressed, or a valid code is dropped without notice.
 */
package com.sollavo.mobile_manager.ui.fragments.enrollment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.ComponentProvider;
import com.sollavo.mobile_manager.ui.callback.ValueCallback;
import com.sollavo.mobile_manager.ui.callback.ValueCallbackRegistrar;
import com.sollavo.mobile_manager.ui.model.ValueHolder;

public class EnrollmentCodeFragment extends Fragment implements
        ValueCallbackRegistrar {

    private EditText codeField;
    private Button proceedButton;
    private TextView titleView;
    /**
     * Stays null until register is called.
     */
    private ValueCallback presenter;

    @Override
    public void register(final ValueCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so codeField is already bound when the saved code is written
        // into it.
        this.loadSavedCode();
    }

    private void loadSavedCode() {
        // The cast needs the application object to implement ComponentProvider, or it throws
        // ClassCastException.
        final ComponentProvider componentProvider = (ComponentProvider) this
                .getActivity().getApplicationContext();

        final String savedCode = componentProvider.getPreferenceStore()
                .getEnrollCode();
        // With no saved code, the field keeps whatever the layout gives it.
        if (savedCode != null) {
            this.codeField.setText(savedCode);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        final View fragmentView = inflater.inflate(
                R.layout.fragment_enrollment_code, container, false);

        this.bindViews(fragmentView);
        return fragmentView;
    }

    private void bindViews(final View fragmentView) {
        this.codeField = (EditText) fragmentView
                .findViewById(R.id.enrollment_code_edittext);
        this.proceedButton = (Button) fragmentView
                .findViewById(R.id.enrollment_proceed_code_btn);
        this.titleView = (TextView) fragmentView
                .findViewById(R.id.enrollment_code_fragment_title);

        this.proceedButton.setOnClickListener(new ProceedClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();

        this.codeField.requestFocus();

        final InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Clearing these flags lets the window take focus and work with the input method, so the
        // keyboard requested next can appear.
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        imm.showSoftInput(this.getView(), InputMethodManager.SHOW_FORCED);
    }

    private final class ProceedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) EnrollmentCodeFragment.this
                    .getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden on every click, even when the input then fails a check.
            imm.hideSoftInputFromWindow(
                    EnrollmentCodeFragment.this.getView().getWindowToken(), 0);

            // Surrounding spaces are removed before the checks, so " ab12cd " is taken as the
            // six-character "ab12cd".
            final String code = EnrollmentCodeFragment.this.codeField.getText()
                    .toString().trim();
            if (TextUtils.isEmpty(code)) {
                EnrollmentCodeFragment.this.codeField
                        .setError(EnrollmentCodeFragment.this
                                .getString(R.string.enrollment_warning_enter_the_enrollment_code));
                EnrollmentCodeFragment.this.codeField.requestFocus();
            } else if (code.length() != 6) {
                EnrollmentCodeFragment.this.codeField
                        .setError(EnrollmentCodeFragment.this
                                .getString(R.string.enrollment_warning_code_6_characters));
                EnrollmentCodeFragment.this.codeField.requestFocus();
            } else if (EnrollmentCodeFragment.this.presenter != null) {
                EnrollmentCodeFragment.this.presenter
                        .onResult(new ValueHolder(code));
            }
        }
    }
}
