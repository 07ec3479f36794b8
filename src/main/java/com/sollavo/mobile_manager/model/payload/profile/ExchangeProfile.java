/*
 * Profile payload carrying a host string and two independent SSL flags, all plain getter/setter
 * properties added to the inherited profile ID; both flags are false until set.
 */
package com.sollavo.mobile_manager.model.payload.profile;

public class ExchangeProfile
	extends Profile
{
	private String Host;
	
	private boolean AcceptAllSslCertificates;
	
	private boolean UseSsl;
	
	public String getHost()
	{
		return Host;
	}
	
	public boolean isAcceptAllSslCertificates()
	{
		return AcceptAllSslCertificates;
	}
	
	public boolean isUseSsl()
	{
		return UseSsl;
	}
	
	public void setAcceptAllSslCertificates(boolean acceptAllSslCertificates)
	{
		AcceptAllSslCertificates = acceptAllSslCertificates;
	}
	
	public void setHost(String host)
	{
		Host = host;
	}
	
	public void setUseSsl(boolean useSsl)
	{
		UseSsl = useSsl;
	}
	
	
}
