package com.sollavo.mobile_manager.enrollment;

import com.sollavo.mobile_manager.net.ServerSettings;

/**
 * Encapsulates how to enroll a mobile device with our mobile management system.
 * 
 */
public class EnrollmentConfig {
	/**
	 * Every call returns a new settings object, so a caller may change it without affecting any
	 * other caller.
	 */
	public static ServerSettings create() {
		ServerSettings config = new ServerSettings();
		config.setAllowSelfSigned(false);
		config.setServerUrl("https://mobile.enroll.example/Android/AndroidEnroll.aspx");
		config.setSecure(true);

		return config;
	}
}
