/*
 * Enum with a single constant, GCM_SEND_TO_SYNC, and no fields or methods.
 */
package com.sollavo.mobile_manager.model.payload.profile;

public enum Gcm
{
	GCM_SEND_TO_SYNC
}
