package com.sollavo.mobile_manager.net;

/**
 * A plain mutable holder for the server URL and for flags about self-signed certificates and
 * secure connections, each set on its own without checks.
 */
public class ServerSettings {
	private String serverUrl;
	private boolean allowSelfSigned;
	private boolean secure;

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setAllowSelfSigned(boolean allowSelfSigned) {
		this.allowSelfSigned = allowSelfSigned;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public boolean isAllowSelfSigned() {
		return allowSelfSigned;
	}

}
