/*
 * Pins PasscodeProfile.getScore for a growing set of limits. The score is 14 with attempts,
 * auto-lock and length set, 654 once an age of 90 is added, and 661 after seven more limits of 1.
 */
package com.sollavo.mobile_manager;

import static org.junit.Assert.assertEquals;

import com.sollavo.mobile_manager.model.payload.profile.PasscodeProfile;

import org.junit.Test;

public class PasscodeProfileTest {

    @Test
    public void scoreWeighsEveryLimitAndSkipsAnUnsetAge() {
        // The age is left unset for the first check, so the 14 comes from the other three limits
        // alone.
        PasscodeProfile profile = new PasscodeProfile();
        profile.setMaxFailedAttempts(5);
        profile.setMaxAutoLock(2);
        profile.setMinPasscodeLength(6);
        assertEquals(14, profile.getScore());
        profile.setMaxPasscodeAge(90);
        assertEquals(654, profile.getScore());
        profile.setPasscodeHistory(1);
        profile.setMinNumberOfLetters(1);
        profile.setMinNumberOfLowerCaseLetters(1);
        profile.setMinNumberOfNonLetters(1);
        profile.setMinNumberOfNumbers(1);
        profile.setMinNumberOfSymbols(1);
        profile.setMinNumberOfUpperCaseLetters(1);
        // The seven limits of 1 together add 7 to the earlier 654.
        assertEquals(661, profile.getScore());
    }
}
