/*
 * Record pairing a URL with a customer ID and VarID, all plain strings; unlike AuthorizationData
 * it has no device ID.
 */
package com.sollavo.mobile_manager.model.request;

public class MdmServerUrl
{
	private String CustomerID;

	private String Url;

	private String VarID;

	public String getCustomerID()
	{
		return CustomerID;
	}

	public String getUrl()
	{
		return Url;
	}

	public String getVarID()
	{
		return VarID;
	}

	public void setCustomerID(String customerID)
	{
		CustomerID = customerID;
	}

	public void setUrl(String url)
	{
		Url = url;
	}

	public void setVarID(String varID)
	{
		VarID = varID;
	}


}
