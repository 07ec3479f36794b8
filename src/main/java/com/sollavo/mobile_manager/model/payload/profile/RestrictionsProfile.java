/*
 * Restrictions profile holding a single camera flag that starts as true, so the camera counts as
 * allowed unless set to false.
 */
package com.sollavo.mobile_manager.model.payload.profile;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

public class RestrictionsProfile
	extends Profile
{
	private boolean AllowCamera = true;

	public void apply(DevicePolicyManager devicePolicyManager, ComponentName demoDeviceAdmin)
	{
	}

	public boolean isAllowCamera()
	{
		return AllowCamera;
	}

	public void setAllowCamera(boolean allowCamera)
	{
		AllowCamera = allowCamera;
	}
}
