/*
 * Keeps device policy in line with the cached profiles. Installing a profile or removing it by ID
 * updates the cache first, then rereads all profiles of that type and applies one chosen profile
 * through the DevicePolicyController. For passcodes that is the strongest profile; for
 * restrictions it is the first one that blocks the camera. It also checks a candidate passcode
 * against the strongest passcode profile and resets the password while policies are lifted.
 */
package com.sollavo.mobile_manager;

import com.sollavo.mobile_manager.logging.Logger;
import com.sollavo.mobile_manager.profilecache.ProfileCache;
import com.sollavo.mobile_manager.profilecache.ProfileStatus;
import com.sollavo.mobile_manager.model.payload.InstalledProfiles;
import com.sollavo.mobile_manager.model.payload.profile.ExchangeProfile;
import com.sollavo.mobile_manager.model.payload.profile.MinPasscodeQualityCode;
import com.sollavo.mobile_manager.model.payload.profile.PasscodeProfile;
import com.sollavo.mobile_manager.model.payload.profile.Profile;
import com.sollavo.mobile_manager.model.payload.profile.RestrictionsProfile;
import com.sollavo.mobile_manager.policy.DevicePolicyController;

import java.util.List;

public class ProfilePolicyManager {

	private ProfileCache profileStore;
	private DevicePolicyController policyApplier;

	public ProfilePolicyManager(ProfileCache profileDB, DevicePolicyController applier) {
		this.profileStore = profileDB;
		this.policyApplier = applier;
	}

	/**
	 * Picks the first profile with the camera disallowed, or else the first in the list; the list
	 * must not be empty, since get(0) would throw.
	 */
	private RestrictionsProfile pickRestrictions(List<RestrictionsProfile> payloads) {
		for (RestrictionsProfile refProfile: payloads) {
			if (!refProfile.isAllowCamera()) {
				return refProfile;
			}
		}

		return payloads.get(0);
	}

	private PasscodeProfile pickPasscodePolicy(List<PasscodeProfile> payloads) {
		// Highest minimum quality wins and ties go to the higher score; on a full tie the earlier
		// profile stays, because the comparisons are strict. For example, (quality, score) pairs
		// (2,5), (3,1), (3,4) pick (3,4). An empty list throws.
		PasscodeProfile strongest = payloads.get(0);
		for (PasscodeProfile profile: payloads) {
			if (
				(profile.getMinPasscodeQuality()>strongest.getMinPasscodeQuality())
				||
				((profile.getMinPasscodeQuality() == strongest.getMinPasscodeQuality()) && (profile.getScore()>strongest.getScore()))) {
				
				strongest = profile;
			} 
		}
		
		return strongest;
		
	}

	public ProfileStatus processExchange(ExchangeProfile exchange, String commandId) {
		// The status is read before saving, so the return value describes the profile as it was
		// before this call; a previously acknowledged profile is then marked UPDATED.
		ProfileStatus status = profileStore.getStatus(exchange);
		profileStore.save(exchange, commandId);
		if ((status == ProfileStatus.ACKNOWLEDGED_FAILED) || (status == ProfileStatus.ACKNOWLEDGED_SUCCESS)) {
			profileStore.updateStatus(exchange, ProfileStatus.UPDATED);
		}
		return status;
	}

	public void removeAllProfiles() {
		// Each profile goes through removeProfileById so that policy is re-evaluated as profiles
		// go, and then the cache is cleared.
		for (Profile profile: profileStore.getAllProfiles()) {
			removeProfileById(profile.getProfileID());
		}
		profileStore.clear();
	}

	public void applyPasscode(PasscodeProfile profile) {
		profileStore.save(profile, null);
		final List<PasscodeProfile> passcodes = profileStore.getProfilesByType(PasscodeProfile.class);
		final PasscodeProfile strongestPasscode = pickPasscodePolicy(passcodes);
		// Policies are cleared and then only the strongest cached passcode profile is applied,
		// even when the newly saved one is weaker.
		policyApplier.clearPolicies();
		policyApplier.applyPasscodePolicy(strongestPasscode);
		Logger.logAgentInfo("Profile id #" + strongestPasscode.getProfileID() + " applied");
	}

	public void applyRestrictions(RestrictionsProfile profile) {
		profileStore.save(profile, null);
		final List<RestrictionsProfile> restrictions = profileStore.getProfilesByType(RestrictionsProfile.class);
		final RestrictionsProfile restrictionsProfile = pickRestrictions(restrictions);
		policyApplier.applyRestrictions(restrictionsProfile);
	}

	public boolean removeProfileById(int id) {
		// The profile is fetched before removal so its type can still decide which policy to
		// recompute; a profile of any other type only changes the cache.
		final Profile profile = profileStore.getProfile(id);
		final boolean result = profileStore.removeProfile(id);
		if (profile instanceof RestrictionsProfile) {
			final List<RestrictionsProfile> restrictions = profileStore.getProfilesByType(RestrictionsProfile.class);
			// With no restriction profiles left the camera is re-enabled; with no passcode
			// profiles left the policies are cleared.
			if (restrictions.isEmpty()) {
				policyApplier.enableCamera();
			} else {
				policyApplier.applyRestrictions(pickRestrictions(restrictions));
			}
		} else if (profile instanceof PasscodeProfile) {
			final List<PasscodeProfile> passcodes = profileStore.getProfilesByType(PasscodeProfile.class);
			if (passcodes.isEmpty()) {
				policyApplier.clearPolicies();
			} else {
				PasscodeProfile strongestPasscode = pickPasscodePolicy(passcodes);
				policyApplier.applyPasscodePolicy(strongestPasscode);
			}
		}
		return result;
	}

	public boolean isPasscodeValid(String passcode) {
		final List<PasscodeProfile> passcodes = profileStore.getProfilesByType(PasscodeProfile.class);
		boolean status = true;

		// With no passcode profile, or with a NO_REQUIREMENT quality, any passcode is accepted.
		// ANY only needs one character, and other qualities first need the minimum length. A null
		// passcode throws once its length is read.
		if (!passcodes.isEmpty()) {
			final PasscodeProfile profile = pickPasscodePolicy(passcodes);

			if (profile.getMinPasscodeQuality() != MinPasscodeQualityCode.NO_REQUIREMENT) {
				if (profile.getMinPasscodeQuality() == MinPasscodeQualityCode.ANY) {
					if (passcode.length() <= 0) {
						status = false;
					}
				} else if (passcode.length() < profile.getMinPasscodeLength()) {
					status = false;
				} else {
					int uppercaseLetters = 0;
					int lowerCaseLetters = 0;
					int symbols = 0;
					int numbers = 0;
					int letters = 0;
					int nonLetters = 0;

					for (int i = 0; i < passcode.length(); ++i) {
						final char current = passcode.charAt(i);
						// Only ASCII letters and digits are classed as such; every other char,
						// including spaces and non-ASCII letters, counts as a symbol and a
						// non-letter. For example, "Ab1!" gives 1 upper, 1 lower, 1 number, 1
						// symbol, 2 letters and 2 non-letters.
						if ((current >= 'A') && (current <= 'Z')) { //uppercase
							uppercaseLetters++;
							letters++;
						} else if ((current >= 'a') && (current <= 'z')) { //Lowercase
							lowerCaseLetters++;
							letters++;
						} else if ((current >= '0') && (current <= '9')) { //numeric
							numbers++;
							nonLetters++;
						} else {
							symbols++;
							nonLetters++;
						}
					}

					switch (profile.getMinPasscodeQuality()) {
						// ALPHABETIC_NUMERIC needs at least one digit plus at least one letter or
						// symbol. COMPLEX needs every per-class minimum, and other qualities are
						// checked by length only.
						case MinPasscodeQualityCode.ALPHABETIC_NUMERIC:
							if ((numbers <= 0) || ((lowerCaseLetters <= 0) && (uppercaseLetters <= 0) && (symbols <= 0))) {
								status = false;
							}
							break;
						case MinPasscodeQualityCode.COMPLEX:
							if (!((numbers >= profile.getMinNumberOfNumbers()) &&
								(lowerCaseLetters >= profile.getMinNumberOfLowerCaseLetters()) &&
								(uppercaseLetters >= profile.getMinNumberOfUpperCaseLetters()) &&
								(symbols >= profile.getMinNumberOfSymbols()) &&
								(nonLetters >= profile.getMinNumberOfNonLetters()) &&
								(letters >= profile.getMinNumberOfLetters()))) {
								status = false;
							}
							break;
						default:
							break;
					}
				}
			}
		}
		return status;
	}

	public InstalledProfiles getInstalledProfiles() {
		InstalledProfiles profiles = new InstalledProfiles();
		profiles.setProfiles(profileStore.getAllProfiles());
		return profiles;
	}

	public boolean checkPasscode(String newPasscode) {
		List<PasscodeProfile> passcodes = profileStore.getProfilesByType(PasscodeProfile.class);
		boolean resultOfOperation;
		// With no passcode profile the password is reset directly. Otherwise policies are lifted
		// for the reset, and the strongest passcode profile is reapplied whether or not the reset
		// succeeded.
		if (passcodes.isEmpty()) {
			resultOfOperation = policyApplier.resetPassword(newPasscode);
		} else {
			PasscodeProfile strongPolicy = pickPasscodePolicy(passcodes);
			policyApplier.clearPolicies();
			resultOfOperation = policyApplier.resetPassword(newPasscode);
			policyApplier.applyPasscodePolicy(strongPolicy);
		}
		return resultOfOperation;
	}

}
