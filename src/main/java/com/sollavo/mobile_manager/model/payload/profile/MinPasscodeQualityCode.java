/*
 * Holder for passcode quality levels 0 to 5, rising from no requirement to complex; the private
 * constructor blocks instantiation.
 */
package com.sollavo.mobile_manager.model.payload.profile;

public final class MinPasscodeQualityCode
{
	public final static int NO_REQUIREMENT = 0;
	
	public final static int ANY = 1;
	
	public final static int NUMERIC = 2;
	
	public final static int ALPHABETIC = 3;
	
	public final static int ALPHABETIC_NUMERIC = 4;
	
	public final static int COMPLEX = 5;
	
	private MinPasscodeQualityCode()
	{
	}
}
