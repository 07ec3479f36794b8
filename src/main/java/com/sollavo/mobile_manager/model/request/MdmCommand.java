/*
 * Command message with an ID, a type code from CommandTypeCode and a payload; the content is
 * wrapped in a Payload on set and unwrapped on get.
 */
package com.sollavo.mobile_manager.model.request;

import com.sollavo.mobile_manager.model.payload.Payload;
import com.sollavo.mobile_manager.model.payload.PayloadContent;

public class MdmCommand
{
	private String CommandID;
	
	private int CommandTypeCode;
	
	private Payload Payload;
	
	public String getCommandID()
	{
		return CommandID;
	}
	
	public int getCommandTypeCode()
	{
		return CommandTypeCode;
	}
	
	/**
	 * Throws NullPointerException if setPayload was never called, since the Payload field starts
	 * null.
	 */
	public PayloadContent getPayload()
	{
		return Payload.getContent();
	}
	
	public void setCommandID(String commandID)
	{
		CommandID = commandID;
	}
	
	public void setCommandTypeCode(int commandTypeCode)
	{
		CommandTypeCode = commandTypeCode;
	}
	
	/**
	 * Builds a fresh Payload wrapper on each call, replacing any previous one.
	 */
	public void setPayload(PayloadContent payload)
	{
		Payload p = new Payload();
		p.setContent(payload);
		Payload = p;
	}
	
	
}
