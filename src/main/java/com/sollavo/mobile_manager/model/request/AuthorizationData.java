/*
 * Payload base carrying customer, device and VarID strings; the check-in, acknowledgement and
 * configuration messages inherit these identifiers.
 */
package com.sollavo.mobile_manager.model.request;

import com.sollavo.mobile_manager.model.payload.PayloadContent;

public class AuthorizationData
	extends PayloadContent
{
	private String CustomerID;
	
	private String DeviceID;
	
	private String VarID;
	
	/**
	 * Overwrites all three identifiers from source, including with nulls; source must not be null
	 * or a NullPointerException is thrown.
	 */
	public void copy(AuthorizationData source)
	{
		setCustomerID(source.getCustomerID());
		setVarID(source.getVarID());
		setDeviceID(source.getDeviceID());
	}
	
	public String getCustomerID()
	{
		return CustomerID;
	}
	
	public String getDeviceID()
	{
		return DeviceID;
	}
	
	public String getVarID()
	{
		return VarID;
	}
	
	public void setCustomerID(String customerID)
	{
		CustomerID = customerID;
	}
	
	public void setDeviceID(String deviceID)
	{
		DeviceID = deviceID;
	}
	
	public void setVarID(String varID)
	{
		VarID = varID;
	}
	
	
}
