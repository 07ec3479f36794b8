/*
 * Request message holding a single Code string, null until set.
 */
package com.sollavo.mobile_manager.model.request;

public class MdmServerUrlRequest
{
	private String Code;

	public String getCode()
	{
		return Code;
	}

	public void setCode(String code)
	{
		Code = code;
	}


}
