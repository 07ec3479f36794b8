/*
 * Command status that adds an error text and a status code, matching the MdmStatusCode constants,
 * to the command fields.
 */
package com.sollavo.mobile_manager.model.request;

public class MdmCommandStatus
	extends MdmCommand
{
	private String Error = "";

	private int MdmStatusCode;

	public MdmCommandStatus()
	{
	}

	public String getError()
	{
		return Error;
	}

	public int getMdmStatusCode()
	{
		return MdmStatusCode;
	}

	/**
	 * Null is ignored, so Error keeps its previous value and is never null.
	 */
	public void setError(String error)
	{
		if (error != null)
			Error = error;
	}

	public void setMdmStatusCode(int mdmStatusCode)
	{
		MdmStatusCode = mdmStatusCode;
	}


}
