/*
 * Check-in message that adds a GCM registration ID and two flags, admin and GCM availability, to
 * the inherited identifiers; both flags default to false.
 */
package com.sollavo.mobile_manager.model.request;

public class MdmCheckin
	extends AuthorizationData
{
	private String GcmRegistrationID;

	private boolean IsAdmin;

	private boolean IsGcmAvailable;

	public String getGcmRegistrationID()
	{
		return GcmRegistrationID;
	}

	/**
	 * The doubled "is" comes from the field being named IsAdmin.
	 */
	public boolean isIsAdmin()
	{
		return IsAdmin;
	}

	public boolean isIsGcmAvailable()
	{
		return IsGcmAvailable;
	}

	public void setGcmRegistrationID(String gcmRegistrationID)
	{
		GcmRegistrationID = gcmRegistrationID;
	}

	public void setIsAdmin(boolean isAdmin)
	{
		IsAdmin = isAdmin;
	}

	public void setIsGcmAvailable(boolean isGcmAvailable)
	{
		IsGcmAvailable = isGcmAvailable;
	}
}
