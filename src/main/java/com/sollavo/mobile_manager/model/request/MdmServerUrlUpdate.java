/*
 * Message holding a single Url string, null until set.
 */
package com.sollavo.mobile_manager.model.request;

public class MdmServerUrlUpdate
{
	private String Url;

	public String getUrl()
	{
		return Url;
	}

	public void setUrl(String url)
	{
		Url = url;
	}
}
