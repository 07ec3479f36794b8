package com.sollavo.mobile_manager.policy;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sollavo.mobile_manager.model.payload.profile.MinPasscodeQualityCode;
import com.sollavo.mobile_manager.model.payload.profile.PasscodeProfile;
import com.sollavo.mobile_manager.model.payload.profile.RestrictionsProfile;
import com.sollavo.mobile_manager.receiver.MdmDeviceAdminReceiver;

/**
 * The NewApi lint check is suppressed for the whole class, so each newer DevicePolicyManager call
 * relies on its own SDK_INT guard below.
 */
@SuppressLint("NewApi")
public class DevicePolicyController {
	
	private ComponentName adminComponent;
	private DevicePolicyManager policyManager;
	
	/**
	 * Initializes this class, obtaining and storing the named services obtained from the
	 * application context.
	 * 
	 * @param context - an application context.
	 */
	public DevicePolicyController(Context context) {
		// adminComponent must name the same receiver that the user activates through
		// createAddAdminIntent, or every policy call below is rejected.
		policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(context, MdmDeviceAdminReceiver.class);
	}

	// Translates from our password quality int to Android's hex-value quantifier.
	private int toPasswordQuality(int quality) {
		int returnVal = 0;
		switch (quality) {
			case MinPasscodeQualityCode.NO_REQUIREMENT: returnVal = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED; break;
			case MinPasscodeQualityCode.ANY: returnVal = DevicePolicyManager.PASSWORD_QUALITY_SOMETHING; break;
			case MinPasscodeQualityCode.NUMERIC: returnVal = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC; break;
			case MinPasscodeQualityCode.ALPHABETIC: returnVal = DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC; break;
			case MinPasscodeQualityCode.ALPHABETIC_NUMERIC: returnVal = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC; break;
			case MinPasscodeQualityCode.COMPLEX:
				// Complex quality needs API 11; older devices fall back to alphanumeric.
				returnVal = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					returnVal = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
		}
		return returnVal;
	}
	
	/**
	 * Queries devicePolicyManger to see if the current application is enabled as an admin.
	 * 
	 * @return True if this mobile-manager is active on this device.  False otherwise.
	 */
	public boolean isActive() {
		return policyManager.isAdminActive(adminComponent);
	}
	
	/**
	 * Applies the passed-in PasscodeProfile as a device policy.
	 * @param profile - the PasscodeProfile to apply.
	 * @return True if the policy was successfully applied.
	 */
	public boolean applyPasscodePolicy(PasscodeProfile profile) {
		// On API 8 to 13 the basic settings are applied but false is still returned. Below API 8
		// nothing is applied.
		boolean apiMet = true;
			
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			policyManager.setMaximumFailedPasswordsForWipe(adminComponent, profile.getMaxFailedAttempts());
			// The profile gives minutes and Android wants milliseconds, so 5 minutes becomes
			// 300000.
			policyManager.setMaximumTimeToLock(adminComponent, profile.getMaxAutoLock().longValue() * 60000);
			policyManager.setPasswordQuality(adminComponent, toPasswordQuality(profile.getMinPasscodeQuality().intValue()));
			policyManager.setPasswordMinimumLength(adminComponent, profile.getMinPasscodeLength());
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The profile gives days. The L suffix keeps the product a long, because 90 days is
			// 7776000000 ms, which overflows an int.
			policyManager.setPasswordExpirationTimeout(adminComponent, profile.getMaxPasscodeAge().intValue() * 86400000L);
			policyManager.setPasswordHistoryLength(adminComponent, profile.getPasscodeHistory());
			// The per-character minimums are applied only for quality 5, which maps to complex on
			// API 11 and later.
			if(profile.getMinPasscodeQuality().intValue() == MinPasscodeQualityCode.COMPLEX) {
				policyManager.setPasswordMinimumLetters(adminComponent, profile.getMinNumberOfLetters());
				policyManager.setPasswordMinimumLowerCase(adminComponent, profile.getMinNumberOfLowerCaseLetters());
				policyManager.setPasswordMinimumNonLetter(adminComponent, profile.getMinNumberOfNonLetters());
				policyManager.setPasswordMinimumNumeric(adminComponent, profile.getMinNumberOfNumbers());
				policyManager.setPasswordMinimumSymbols(adminComponent, profile.getMinNumberOfSymbols());
				policyManager.setPasswordMinimumUpperCase(adminComponent, profile.getMinNumberOfUpperCaseLetters());
			}
		} else {
			// The full passcode policy needs API 14.
			apiMet = false;
		}
		return apiMet;
	} 

	/**
	 * Applies the profile's restriction settings.
	 * 
	 * @param profile - the RestrictionsProfile with restriction settings.
	 * @return True if all settings were applied successfully.
	 */
	public boolean applyRestrictions(RestrictionsProfile profile) {
		boolean apiMet = true;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The profile says whether the camera is allowed, and Android asks whether it is
			// disabled, so the flag is inverted.
			policyManager.setCameraDisabled(adminComponent, !profile.isAllowCamera());
		} else {
			apiMet = false;
		}
		return apiMet;
	}
	
	/**
	 * Reset the existing passcode.
	 * 
	 * @param password - New password value to set.

	 * @return True if the password was accepted. False if insufficient.

	 */
	public boolean resetPassword(String password) {
		// With REQUIRE_ENTRY, other admins cannot change the new password until the user has
		// entered it once.
		return policyManager.resetPassword(password, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
	}
	
	/**
	 * Builds the intent necessary for enabling MobileManager as a device admin.
	 * 
	 * @return the intent for enabling MobileManager
	 */
	public Intent createAddAdminIntent() {
		Intent addAdmin = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		addAdmin.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
		return addAdmin;
	}
	
	/**
	 * Removes MobileManager as a device admin.
	 */
	public void removeAdmin() {
		policyManager.removeActiveAdmin(adminComponent);
	}
	
	/**
	 * Wipes the device, not bothering to clear the external memory.
	 */
	public void wipeDevice() {
		policyManager.wipeData(0);
	}
	
	/**
	 * Attempts to deliberately lock the device now.
	 */
	public void lockDevice() {
		// The current timeout is saved so it can be restored after the device locks.
		long currentLockSetting = policyManager.getMaximumTimeToLock(adminComponent);
		policyManager.setMaximumTimeToLock(adminComponent, 1);
		policyManager.lockNow();
		policyManager.setMaximumTimeToLock(adminComponent, currentLockSetting);
	}
	
	/**
	 * Resets all passcode policy settings to their defaults.
	 */
	public void clearPolicies() {
		// Clear out the PasscodeProfile
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			policyManager.setPasswordMinimumLength(adminComponent, 0);
			policyManager.setMaximumFailedPasswordsForWipe(adminComponent, 0);
			policyManager.setMaximumTimeToLock(adminComponent, 0);
			// Zero for each setting removes that limit. The character minimums are reset whatever
			// the previous quality was.
			policyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			policyManager.setPasswordExpirationTimeout(adminComponent, 0);
			policyManager.setPasswordHistoryLength(adminComponent, 0);
			policyManager.setPasswordMinimumLetters(adminComponent, 0);
			policyManager.setPasswordMinimumLowerCase(adminComponent, 0);
			policyManager.setPasswordMinimumNonLetter(adminComponent, 0);
			policyManager.setPasswordMinimumNumeric(adminComponent, 0);
			policyManager.setPasswordMinimumSymbols(adminComponent, 0);
			policyManager.setPasswordMinimumUpperCase(adminComponent, 0);
		}
	}
	
	/**
	 * @return True if this app is not an active admin or the current password satisfies the policy.
	 */
	public boolean isPasscodeCompliant() {
		// The || short-circuits, so the password check runs only while this app is an active
		// admin.
		return !isActive() || policyManager.isActivePasswordSufficient();
	}

	public void enableCamera() {
		// ICE_CREAM_SANDWICH is API 14, the same guard applyRestrictions uses for the camera.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			policyManager.setCameraDisabled(adminComponent, false);
		}	
	}
}
