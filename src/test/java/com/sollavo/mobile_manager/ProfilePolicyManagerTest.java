/*
 * Checks ProfilePolicyManager against Robolectric's DevicePolicyManager: which of several passcode
 * and restrictions profiles ends up applied, how candidate passcodes are judged against stored
 * profiles, and how removing profiles recomputes the policy. The manager is built over the
 * application's profile cache and a DevicePolicyController. The tests read the result back from
 * the DevicePolicyManager for the app's admin component. Profiles come from the passcode and
 * restrictions helpers in CommandsTest.
 */
package com.sollavo.mobile_manager;

import static com.sollavo.mobile_manager.CommandsTest.passcode;
import static com.sollavo.mobile_manager.CommandsTest.restrictions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.sollavo.mobile_manager.model.payload.profile.PasscodeProfile;
import com.sollavo.mobile_manager.policy.DevicePolicyController;
import com.sollavo.mobile_manager.profilecache.ProfileCache;
import com.sollavo.mobile_manager.receiver.MdmDeviceAdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfilePolicyManagerTest {
    private DevicePolicyManager dpm;
    private ComponentName admin;
    private ProfileCache profiles;
    private ProfilePolicyManager manager;

    @Before
    public void setUp() {
        Context app = Host.app();
        Host.grantDeviceAdmin();
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(app, MdmDeviceAdminReceiver.class);
        profiles = ((ComponentProvider) app).getProfileCache();
        // A new manager for each test over the application's cache, which the store helper below
        // writes to directly.
        manager = new ProfilePolicyManager(profiles, new DevicePolicyController(app));
    }

    @Test
    public void strongestPasscodeAndRestrictionsProfilesAreApplied() {
        // After profiles 1 and 2, the minimum length stays at profile 1's 4, not profile 2's 12,
        // so profile 2 does not replace it, while the quality becomes alphabetic.
        manager.applyPasscode(passcode(1, 3, 4));
        manager.applyPasscode(passcode(2, 2, 12));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, dpm.getPasswordQuality(admin));
        assertEquals(4, dpm.getPasswordMinimumLength(admin));
        // Profile 3 replaces profile 1, raising the length to 6.
        manager.applyPasscode(passcode(3, 3, 6));
        assertEquals(6, dpm.getPasswordMinimumLength(admin));
        // Profile 4 matches profile 3's second argument and adds a max-failed-attempts setting,
        // yet the length stays 6, not 7.
        PasscodeProfile sameScore = passcode(4, 3, 7);
        sameScore.setMaxFailedAttempts(6);
        manager.applyPasscode(sameScore);
        assertEquals(6, dpm.getPasswordMinimumLength(admin));

        // With a false and then a true restrictions profile, the camera ends up disabled.
        manager.applyRestrictions(restrictions(5, false));
        manager.applyRestrictions(restrictions(6, true));
        assertTrue(dpm.getCameraDisabled(admin));
    }

    private void store(PasscodeProfile profile) {
        // Only saves to the cache, with no command id; the validity checks below read what is
        // stored.
        profiles.save(profile, null);
    }

    @Test
    public void passcodeValidityFollowsTheStrongestQuality() {
        store(passcode(1, 0, 4));
        // With only profile 1 stored, even an empty passcode passes.
        assertTrue(manager.isPasscodeValid(""));
        // Profile 2 rejects the empty passcode but takes any single character.
        store(passcode(2, 1, 4));
        assertFalse(manager.isPasscodeValid(""));
        assertTrue(manager.isPasscodeValid("x"));
        // Profile 3 needs four characters: 123 fails, 1234 passes.
        store(passcode(3, 2, 4));
        assertFalse(manager.isPasscodeValid("123"));
        assertTrue(manager.isPasscodeValid("1234"));
        // Profile 4 rejects both all-letter abcd and all-digit 1234 but takes 123!, which adds a
        // symbol.
        store(passcode(4, 4, 4));
        assertFalse(manager.isPasscodeValid("abcd"));
        assertFalse(manager.isPasscodeValid("1234"));
        assertTrue(manager.isPasscodeValid("123!"));
        // Profile 5 adds one upper-case letter to the rules: ab1! fails, Ab1! passes.
        PasscodeProfile complex = passcode(5, 5, 4);
        complex.setMinNumberOfUpperCaseLetters(1);
        store(complex);
        assertFalse(manager.isPasscodeValid("ab1!"));
        assertTrue(manager.isPasscodeValid("Ab1!"));
    }

    @Test
    public void removingAProfileRecomputesThePolicy() {
        manager.applyPasscode(passcode(1, 4, 6));
        manager.applyPasscode(passcode(2, 2, 4));
        manager.applyRestrictions(restrictions(3, false));
        manager.applyRestrictions(restrictions(4, false));

        // Camera stays disabled while either profile 3 or 4 remains and is enabled only once both
        // are gone.
        assertTrue(manager.removeProfileById(3));
        assertTrue(dpm.getCameraDisabled(admin));
        assertTrue(manager.removeProfileById(4));
        assertFalse(dpm.getCameraDisabled(admin));

        // With profile 1 gone, profile 2's numeric quality and length 4 take over.
        assertTrue(manager.removeProfileById(1));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(4, dpm.getPasswordMinimumLength(admin));
        // With no passcode profile left, quality falls back to unspecified and length to 0.
        assertTrue(manager.removeProfileById(2));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, dpm.getPasswordQuality(admin));
        assertEquals(0, dpm.getPasswordMinimumLength(admin));
        // Removing an id that is no longer stored returns false.
        assertFalse(manager.removeProfileById(2));
    }
}
