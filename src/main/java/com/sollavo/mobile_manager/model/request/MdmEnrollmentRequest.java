/*
 * Enrollment request carrying only a customer ID and VarID; it has no device ID and does not
 * extend AuthorizationData.
 */
package com.sollavo.mobile_manager.model.request;

public class MdmEnrollmentRequest
{
	private String CustomerID;
	
	private String VarID;
	
	public String getCustomerID()
	{
		return CustomerID;
	}
	
	public String getVarID()
	{
		return VarID;
	}
	
	public void setCustomerID(String customerID)
	{
		CustomerID = customerID;
	}
	
	public void setVarID(String varID)
	{
		VarID = varID;
	}
	
	
	
	
}
