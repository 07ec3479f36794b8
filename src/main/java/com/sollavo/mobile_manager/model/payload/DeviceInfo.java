/*
 * Groups a device status snapshot into six nested holder objects for agent, device, memory,
 * network, power and time, each built eagerly so every getter returns a usable object before any
 * setter runs. The nested static classes are plain value holders, and DeviceInfoExtended reuses or
 * subclasses them. Strings in Device and Network start as "" and their setters ignore null, so
 * those getters never return null. TimeInfo and Agent setters store null as given, and all their
 * strings except TimeZoneID start null. Numbers default to 0 and flags to false until set.
 */
package com.sollavo.mobile_manager.model.payload;

/**
 * Extends PayloadContent so an instance can be set as the content of a Payload.
 */
public class DeviceInfo extends PayloadContent {
	/**
	 * Each field shares its name with its type; inside this class a bare name in an expression
	 * means the field, while after new or in a declaration it means the type.
	 */
	private Agent Agent = new Agent();
	private Device Device = new Device();
	private Memory Memory = new Memory();
	private Network Network = new Network();
	private Power Power = new Power();
	/**
	 * The field is named Time but its accessors are getTimeInfo and setTimeInfo, so there is no
	 * getTime or setTime.
	 */
	private TimeInfo Time = new TimeInfo();
	
	public Agent getAgent() {
		return Agent;
	}

	public Device getDevice() {
		return Device;
	}

	public Memory getMemory() {
		return Memory;
	}

	public Network getNetwork() {
		return Network;
	}

	public Power getPower() {
		return Power;
	}

	public TimeInfo getTimeInfo() {
		return Time;
	}

	/**
	 * These section setters accept null, after which the matching getter returns null instead of
	 * the eagerly built default.
	 */
	public void setAgent(Agent agent) {
		this.Agent = agent;
	}

	public void setDevice(Device device) {
		this.Device = device;
	}

	public void setMemory(Memory memory) {
		this.Memory = memory;
	}

	public void setNetwork(Network network) {
		this.Network = network;
	}

	public void setPower(Power power) {
		this.Power = power;
	}

	public void setTimeInfo(TimeInfo time) {
		this.Time = time;
	}

	/**
	 * Holds date, time, uptime and zone values as preformatted strings; nothing here parses or
	 * checks their format. DeviceInfoExtended uses it unchanged.
	 */
	static public class TimeInfo {
		private String CurrentDate;
		private String CurrentTime;
		private String SystemUpTime;	
		/**
		 * Only TimeZoneID starts as "", but setTimeZoneID still stores null, so it can become null
		 * later.
		 */
		private String TimeZoneID = "";
		private String TimeZoneOffset;
		
		public String getCurrentDate() {
			return CurrentDate;
		}
		public String getCurrentTime() {
			return CurrentTime;
		}
		public String getSystemUpTime() {
			return SystemUpTime;
		}
		public String getTimeZoneID() {
			return TimeZoneID;
		}
		public String getTimeZoneOffset() {
			return TimeZoneOffset;
		}
		public void setCurrentDate(String currentDate) {
			this.CurrentDate = currentDate;
		}
		public void setCurrentTime(String currentTime) {
			this.CurrentTime = currentTime;
		}
		public void setSystemUpTime(String systemUpTime) {
			this.SystemUpTime = systemUpTime;
		}
		public void setTimeZoneID(String timeZoneID) {
			this.TimeZoneID = timeZoneID;
		}
		public void setTimeZoneOffset(String timeZoneOffset) {
			this.TimeZoneOffset = timeZoneOffset;
		}		
	}

	/**
	 * Two strings, both null until set; the setters store null as given. DeviceInfoExtended shares
	 * this type as is.
	 */
	static public class Agent {
		private String Build;
		private String Version;
		
		public String getBuild() {
			return Build;
		}
		public String getVersion() {
			return Version;
		}
		public void setBuild(String build) {
			this.Build = build;
		}
		public void setVersion(String version) {
			this.Version = version;
		}	
	}
	
	/**
	 * Base class for DeviceInfoExtended.DeviceExtended, which inherits both fields and their
	 * accessors.
	 */
	static public class Device {
		private boolean IsRooted;
		private String PhoneNumber = "";
		
		/**
		 * The getter pairs the is-prefix with a boolean field already named IsRooted, which gives
		 * the doubled name.
		 */
		public boolean isIsRooted() {
			return IsRooted;
		}

		public String getPhoneNumber() {
			return PhoneNumber;
		}
		
		public void setIsRooted(boolean isRooted) {
			this.IsRooted = isRooted;
		}

		/**
		 * Null is ignored, so PhoneNumber keeps its previous value (initially "") and
		 * getPhoneNumber never returns null.
		 */
		public void setPhoneNumber(String phoneNumber) {
			if (phoneNumber != null)
				this.PhoneNumber = phoneNumber;
		}		
	}
	
	/**
	 * Three ints, 0 until set, stored with no unit conversion or range check; there is no internal
	 * total at this level, and MemoryExtended adds it.
	 */
	static public class Memory {		
		private int ExternalFree;
		private int ExternalTotal;
		private int InternalFree;

		public int getExternalFree() {
			return ExternalFree;
		}

		public int getExternalTotal() {
			return ExternalTotal;
		}

		public int getInternalFree() {
			return InternalFree;
		}

		public void setExternalFree(int externalFree) {
			this.ExternalFree = externalFree;
		}

		public void setExternalTotal(int externalTotal) {
			this.ExternalTotal = externalTotal;
		}

		public void setInternalFree(int internalFree) {
			this.InternalFree = internalFree;
		}	
	}
	
	/**
	 * Flags default to false, ints to 0 and strings to ""; int and boolean setters store any value
	 * unchecked, while string setters skip null.
	 */
	static public class Network {
		private boolean MobileNetworkIsConnected;
		private boolean MobileServiceIsRoaming;
		private boolean MobileServiceState;
		private boolean WiFiIsEnabled;
		private int MobileSignalStrength;
		private int WiFiLinkSpeed;
		private int WiFiSignalStrength;
		private String IPAddress = "";
		private String MobileNetworkType = "";
		private String MobileOperatorCode = "";
		private String MobileOperatorName = "";
		private String WiFiNetworkName = "";
		
		public String getIPAddress() {
			return IPAddress;
		}
		
		public String getMobileNetworkType() {
			return MobileNetworkType;
		}

		public String getMobileOperatorCode() {
			return MobileOperatorCode;
		}
		
		public String getMobileOperatorName() {
			return MobileOperatorName;
		}
		
		public boolean isMobileNetworkIsConnected() {
			return MobileNetworkIsConnected;
		}

		public boolean isMobileServiceIsRoaming() {
			return MobileServiceIsRoaming;
		}

		public boolean isMobileServiceState() {
			return MobileServiceState;
		}

		public boolean isWiFiIsEnabled() {
			return WiFiIsEnabled;
		}
		
		public int getMobileSignalStrength() {
			return MobileSignalStrength;
		}
		
		public int getWiFiLinkSpeed() {
			return WiFiLinkSpeed;
		}

		public String getWiFiNetworkName() {
			return WiFiNetworkName;
		}

		public int getWiFiSignalStrength() {
			return WiFiSignalStrength;
		}
		
		/**
		 * Null leaves the old address in place rather than clearing it; pass "" to clear it.
		 */
		public void setIPAddress(String ipAddress) {
			if (ipAddress != null)
				this.IPAddress = ipAddress;
		}
		
		public void setMobileNetworkIsConnected(boolean mobileNetworkIsConnected) {
			this.MobileNetworkIsConnected = mobileNetworkIsConnected;
		}

		public void setMobileNetworkType(String mobileNetworkType) {
			if (mobileNetworkType != null)
				this.MobileNetworkType = mobileNetworkType;
		}
		
		public void setMobileOperatorCode(String mobileOperatorCode) {
			if (mobileOperatorCode != null)
				this.MobileOperatorCode = mobileOperatorCode;
		}
		
		public void setMobileOperatorName(String mobileOperatorName) {
			if (mobileOperatorName != null)
				this.MobileOperatorName = mobileOperatorName;
		}
		
		public void setMobileServiceIsRoaming(boolean mobileServiceIsRoaming) {
			this.MobileServiceIsRoaming = mobileServiceIsRoaming;
		}

		public void setMobileServiceState(boolean mobileServiceState) {
			this.MobileServiceState = mobileServiceState;
		}	

		public void setMobileSignalStrength(int mobileSignalStrength) {
			this.MobileSignalStrength = mobileSignalStrength;
		}
		
		public void setWiFiIsEnabled(boolean wiFiIsEnabled) {
			this.WiFiIsEnabled = wiFiIsEnabled;
		}
		
		public void setWiFiLinkSpeed(int wiFiLinkSpeed) {
			this.WiFiLinkSpeed = wiFiLinkSpeed;
		}
		
		public void setWiFiNetworkName(String wiFiNetworkName) {
			if (wiFiNetworkName != null)
				this.WiFiNetworkName = wiFiNetworkName;
		}
		
		public void setWiFiSignalStrength(int wiFiSignalStrength) {
			this.WiFiSignalStrength = wiFiSignalStrength;
		}	
	}
	
	/**
	 * All five values are stored as set, with no range check on percentage, temperature or
	 * voltage; PowerExtended adds a battery type on top.
	 */
	static public class Power {
		private boolean BatteryIsCharging;
		private boolean PowerSourceIsConnected;
		private int BatteryPercentage;
		private int BatteryTemperature;
		private int BatteryVoltage;
		
		public int getBatteryPercentage() {
			return BatteryPercentage;
		}

		public int getBatteryTemperature() {
			return BatteryTemperature;
		}

		public int getBatteryVoltage() {
			return BatteryVoltage;
		}
		
		public boolean isBatteryIsCharging() {
			return BatteryIsCharging;
		}
		
		public boolean isPowerSourceIsConnected() {
			return PowerSourceIsConnected;
		}
		
		public void setBatteryIsCharging(boolean batteryIsCharging) {
			this.BatteryIsCharging = batteryIsCharging;
		}
		
		public void setBatteryPercentage(int batteryPercentage) {
			this.BatteryPercentage = batteryPercentage;
		}

		public void setBatteryTemperature(int batteryTemperature) {
			this.BatteryTemperature = batteryTemperature;
		}
		
		public void setBatteryVoltage(int batteryVoltage) {
			this.BatteryVoltage = batteryVoltage;
		}
		
		public void setPowerSourceIsConnected(boolean powerSourceIsConnected) {
			this.PowerSourceIsConnected = powerSourceIsConnected;
		}
		
	}
}
