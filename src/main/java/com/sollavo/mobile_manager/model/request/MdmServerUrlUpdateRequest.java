/*
 * Message holding only a customer ID string, null until set, without VarID or device ID.
 */
package com.sollavo.mobile_manager.model.request;

public class MdmServerUrlUpdateRequest
{
	private String CustomerID;

	public String getCustomerID()
	{
		return CustomerID;
	}

	public void setCustomerID(String customerID)
	{
		CustomerID = customerID;
	}


}
