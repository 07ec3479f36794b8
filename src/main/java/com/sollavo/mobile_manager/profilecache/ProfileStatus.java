/*
 * Profile display and acknowledgement states, stored in the profile table by ordinal.
 */
package com.sollavo.mobile_manager.profilecache;

public enum ProfileStatus {
	 ACKNOWLEDGED_SUCCESS, ACKNOWLEDGED_FAILED, IN_PROCESS, NEW, UPDATED
}
