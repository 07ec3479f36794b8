/*
 * Configuration payload that adds a Gcm string and a Url string to the customer, device and VarID
 * identifiers inherited from AuthorizationData.
 */
package com.sollavo.mobile_manager.model.payload.profile;

import com.sollavo.mobile_manager.model.request.AuthorizationData;

public class MdmConfigurationProfile
	extends AuthorizationData
{
	/**
	 * Plain String, not typed as the Gcm enum in this package.
	 */
	private String Gcm;
	
	private String Url;
	
	public String getGcm()
	{
		return Gcm;
	}
	
	public String getUrl()
	{
		return Url;
	}
	
	public void setGcm(String gcm)
	{
		Gcm = gcm;
	}
	
	public void setUrl(String url)
	{
		Url = url;
	}
	
	
}
