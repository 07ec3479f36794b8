/*
 * Acknowledgement message pairing the inherited identifiers with the status of the last command.
 */
package com.sollavo.mobile_manager.model.request;

public class MdmCommandAcknowledgement
	extends AuthorizationData
{
	private MdmCommandStatus LastCommandStatus;
	
	public MdmCommandStatus getLastCommandStatus()
	{
		return LastCommandStatus;
	}
	
	public void setLastCommandStatus(MdmCommandStatus lastCommandStatus)
	{
		LastCommandStatus = lastCommandStatus;
	}
	
	
	
}
