/*
 * Drives the enrollment screen with a code saved beforehand, pressing its proceed button with
 * refused and accepted codes. For refused codes it checks the field's error text, and for an
 * accepted code it checks the stored code, the wait dialog and the service intent that gets
 * started. Every attempt goes through enter, which sets the text, clicks and runs the main looper,
 * so posted work is done before the asserts.
 */
package com.sollavo.mobile_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.EditText;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.storage.PreferenceStore;
import com.sollavo.mobile_manager.ui.EnrollmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EnrollmentScreenTest {
    private final PreferenceStore prefs = ((ComponentProvider) Host.app()).getPreferenceStore();
    private Activity screen;
    private EditText code;

    @Before
    public void open() {
        // Saved before the activity is built, so the screen reads it while it is created and shows
        // it in the field, as the first assert checks.
        prefs.saveEnrollCode("XYZ789");
        screen = Robolectric.buildActivity(EnrollmentActivity.class).setup().get();
        code = (EditText) screen.findViewById(R.id.enrollment_code_edittext);
    }

    private void enter(String text) {
        code.setText(text);
        screen.findViewById(R.id.enrollment_proceed_code_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void savedCodeIsPrefilledBadCodesAreRefusedAndAGoodOneStartsTheCheckIn() {
        assertEquals("XYZ789", code.getText().toString());
        // A lone space is refused as no code at all rather than as a one-character code.
        enter(" ");
        assertEquals(screen.getString(R.string.enrollment_warning_enter_the_enrollment_code), code.getError());
        enter("ABC12");
        assertEquals(screen.getString(R.string.enrollment_warning_code_6_characters), code.getError());
        // Neither refused code starts a service, so the queue of started services is still empty
        // here.
        assertNull(shadowOf(Host.app()).getNextStartedService());

        enter("ABC123");
        assertEquals("ABC123", prefs.getEnrollCode());
        // The wait dialog is looked up by its fragment tag and must be on screen.
        assertTrue(dialog("waitDialog").getDialog().isShowing());
        // Only the accepted code starts a service, whose int extra "type" is 1.
        assertEquals(1, shadowOf(Host.app()).getNextStartedService().getIntExtra("type", -1));
    }
}
