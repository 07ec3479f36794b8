/*
 * Abstract payload base that adds an integer ProfileID, defaulting to 0, to PayloadContent for the
 * concrete profile types.
 */
package com.sollavo.mobile_manager.model.payload.profile;

import com.sollavo.mobile_manager.model.payload.PayloadContent;

public abstract class Profile
	extends PayloadContent
{
	private int ProfileID;

	public int getProfileID()
	{
		return ProfileID;
	}

	public void setProfileID(int profileID)
	{
		ProfileID = profileID;
	}
}
