/*
 * Wraps a raw list of applications as payload content; the list is null until set and is stored by
 * reference, without copying.
 */
package com.sollavo.mobile_manager.model.payload;

import java.util.List;

public class InstalledApplications extends PayloadContent {
	@SuppressWarnings("rawtypes")
	List applications;

	@SuppressWarnings("rawtypes")
	public List getApplications() {
		return applications;
	}

	@SuppressWarnings("rawtypes")
	public void setApplications(List applications) {
		this.applications = applications;
	}
}
