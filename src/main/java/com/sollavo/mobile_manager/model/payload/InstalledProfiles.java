/*
 * Wraps a raw list of profiles as payload content; the list starts null and is stored by
 * reference, uncopied.
 */
package com.sollavo.mobile_manager.model.payload;

import java.util.List;

public class InstalledProfiles extends PayloadContent {

	@SuppressWarnings("rawtypes")
	List profiles;

	@SuppressWarnings("rawtypes")
	public List getProfiles() {
		return profiles;
	}

	@SuppressWarnings("rawtypes")
	public void setProfiles(List profiles) {
		this.profiles = profiles;
	}
}
