/*
 * Holds a fuller device snapshot than DeviceInfo. It reuses DeviceInfo's Agent and TimeInfo types
 * unchanged, subclasses its Device, Memory, Network and Power holders to add fields, and adds its
 * own Display and Locale holders. It is not a subclass of DeviceInfo; both extend PayloadContent
 * directly, so a DeviceInfo variable cannot hold it. Each section is built eagerly, and every
 * string setter declared in the nested classes here ignores null, so those strings stay at least
 * "".
 */
package com.sollavo.mobile_manager.model.payload;

public class DeviceInfoExtended extends PayloadContent {
	/**
	 * Agent and Time use DeviceInfo's own nested types, so their defaults and their acceptance of
	 * null are those of DeviceInfo.
	 */
	private DeviceInfo.Agent Agent = new DeviceInfo.Agent();
	/**
	 * The fields are typed as the extended subclasses and the getters return those types, so the
	 * added members are reachable without a cast.
	 */
	private DeviceExtended Device = new DeviceExtended();
	private Display Display = new Display();
	private Locale Locale = new Locale();
	private MemoryExtended Memory = new MemoryExtended();
	private NetworkExtended Network = new NetworkExtended();
	private PowerExtended Power = new PowerExtended();
	private DeviceInfo.TimeInfo Time = new DeviceInfo.TimeInfo();
	
	public DeviceInfo.Agent getAgent() {
		return Agent;
	}

	public DeviceExtended getDevice() {
		return Device;
	}

	public Display getDisplay() {
		return Display;
	}
	
	public Locale getLocale() {
		return Locale;
	}
	
	public MemoryExtended getMemory() {
		return Memory;
	}

	public NetworkExtended getNetwork() {
		return Network;
	}

	public PowerExtended getPower() {
		return Power;
	}
	
	public DeviceInfo.TimeInfo getTimeInfo() {
		return Time;
	}

	/**
	 * The section setters accept null, replacing the eagerly built section; setDevice, setMemory,
	 * setNetwork and setPower take only the extended subclass, not the DeviceInfo base type.
	 */
	public void setAgent(DeviceInfo.Agent agent) {
		this.Agent = agent;
	}

	public void setDevice(DeviceExtended device) {
		this.Device = device;
	}

	public void setDisplay(Display display) {
		this.Display = display;
	}
	
	public void setLocale(Locale locale) {
		this.Locale = locale;
	}
	
	public void setMemory(MemoryExtended memory) {
		this.Memory = memory;
	}

	public void setNetwork(NetworkExtended network) {
		this.Network = network;
	}

	public void setPower(PowerExtended power) {
		this.Power = power;
	}

	public void setTimeInfo(DeviceInfo.TimeInfo time) {
		this.Time = time;
	}

	/**
	 * Inherits IsRooted and PhoneNumber from DeviceInfo.Device. The Build declared here is a
	 * separate field from the Build inside Agent.
	 */
	static public class DeviceExtended extends DeviceInfo.Device {
		private int ApiLevel;
		private String AndroidID = "";
		private String Build = "";
		private String CpuType = "";
		private String Manufacturer = "";
		private String Model = "";
		private String PlatformVersion = "";
		private String SerialNumber = "";
		
		public String getAndroidID() {
			return AndroidID;
		}
		public int getApiLevel() {
			return ApiLevel;
		}
		public String getBuild() {
			return Build;
		}
		public String getCpuType() {
			return CpuType;
		}
		public String getManufacturer() {
			return Manufacturer;
		}

		public String getModel() {
			return Model;
		}

		public String getPlatformVersion() {
			return PlatformVersion;
		}

		public String getSerialNumber() {
			return SerialNumber;
		}

		public void setAndroidID(String androidID) {
			if (androidID != null)
				this.AndroidID = androidID;
		}
		
		/**
		 * No range check is made, and 0 means either never set or set to 0.
		 */
		public void setApiLevel(int apiLevel) {
			this.ApiLevel = apiLevel;
		}
		/**
		 * Null leaves Build unchanged, unlike Agent.setBuild, which stores null.
		 */
		public void setBuild(String build) {
			if (build != null)
				this.Build = build;
		}
		public void setCpuType(String cpuType) {
			if (cpuType != null)
				this.CpuType = cpuType;
		}
		public void setManufacturer(String manufacturer) {
			if (manufacturer != null)
				this.Manufacturer = manufacturer;
		}
		public void setModel(String model) {
			if (model != null)
				this.Model = model;
		}
		public void setPlatformVersion(String platformVersion) {
			if (platformVersion != null)
				this.PlatformVersion = platformVersion;
		}
		public void setSerialNumber(String serialNumber) {
			if (serialNumber != null)
				this.SerialNumber = serialNumber;
		}		
	}
	
	/**
	 * Three ints, 0 until set and stored without checks; nothing here derives aspect or
	 * orientation from them.
	 */
	static public class Display {
		private int ScreenDensity;
		private int ScreenHeight;
		private int ScreenWidth;
		
		public int getScreenDensity() {
			return ScreenDensity;
		}


		public int getScreenHeight() {
			return ScreenHeight;
		}


		public int getScreenWidth() {
			return ScreenWidth;
		}

		public void setScreenDensity(int screenDensity) {
			this.ScreenDensity = screenDensity;
		}

		public void setScreenHeight(int screenHeight) {
			this.ScreenHeight = screenHeight;
		}
		
		public void setScreenWidth(int screenWidth) {
			this.ScreenWidth = screenWidth;
		}
	}
	
	/**
	 * Inside this file the name Locale refers to this nested class. Its three strings are
	 * independent, so setting LocaleID does not fill in country or language.
	 */
	static public class Locale {
		private String LocaleCountry = "";
		private String LocaleID = "";
		private String LocaleLanguage = "";
		public String getLocaleCountry() {
			return LocaleCountry;
		}
		public String getLocaleID() {
			return LocaleID;
		}
		
		public String getLocaleLanguage() {
			return LocaleLanguage;
		}
		
		public void setLocaleCountry(String localeCountry) {
			if (localeCountry != null)
				this.LocaleCountry = localeCountry;
		}
		public void setLocaleID(String localeID) {
			if (localeID != null)
				this.LocaleID = localeID;
		}
		
		public void setLocaleLanguage(String localeLanguage) {
			if (localeLanguage != null)
				this.LocaleLanguage = localeLanguage;
		}
	}
	
	/**
	 * Adds InternalTotal so the internal free and total pair matches the external pair inherited
	 * from DeviceInfo.Memory.
	 */
	static public class MemoryExtended extends DeviceInfo.Memory {	
		private int InternalTotal;

		public int getInternalTotal() {
			return InternalTotal;
		}

		public void setInternalTotal(int internalTotal) {
			this.InternalTotal = internalTotal;
		}
	}
	
	/**
	 * Adds five identifier strings to the inherited network fields; like the parent's strings,
	 * they start as "" and their setters skip null.
	 */
	static public class NetworkExtended extends DeviceInfo.Network {
		private String MobileEquipmentID = "";
		private String MobilePhoneType = "";
		private String MobileSubscriberID = "";
		private String WiFiAdapterID = "";
		private String WiFiNetworkID = "";
		
		public String getMobileEquipmentID() {
			return MobileEquipmentID;
		}

		public String getMobilePhoneType() {
			return MobilePhoneType;
		}

		public String getMobileSubscriberID() {
			return MobileSubscriberID;
		}

		public String getWiFiAdapterID() {
			return WiFiAdapterID;
		}

		public String getWiFiNetworkID() {
			return WiFiNetworkID;
		}

		public void setMobileEquipmentID(String mobileEquipmentID) {
			if (mobileEquipmentID != null)
				this.MobileEquipmentID = mobileEquipmentID;
		}

		public void setMobilePhoneType(String mobilePhoneType) {
			if (mobilePhoneType != null)
				this.MobilePhoneType = mobilePhoneType;
		}

		public void setMobileSubscriberID(String mobileSubscriberID) {
			if (mobileSubscriberID != null) 
				this.MobileSubscriberID = mobileSubscriberID;
		}

		public void setWiFiAdapterID(String wiFiAdapterID) {
			if (wiFiAdapterID != null)
				this.WiFiAdapterID = wiFiAdapterID;
		}

		public void setWiFiNetworkID(String wiFiNetworkID) {
			if (wiFiNetworkID != null)
				this.WiFiNetworkID = wiFiNetworkID;
		}
	}
	
	/**
	 * Adds BatteryType to the inherited power values; null is ignored, leaving "" or the previous
	 * type.
	 */
	static public class PowerExtended extends DeviceInfo.Power {
		private String BatteryType = "";
		
		public String getBatteryType() {
			return BatteryType;
		}
		
		public void setBatteryType(String batteryType) {
			if (batteryType != null)
				this.BatteryType = batteryType;
		}
	}
}
