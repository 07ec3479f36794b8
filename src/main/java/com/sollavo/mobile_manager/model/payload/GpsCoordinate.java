/*
 * Carries one location fix as latitude, longitude and accuracy doubles plus a string timestamp,
 * and extends PayloadContent so a Payload can hold it.
 */
package com.sollavo.mobile_manager.model.payload;

public class GpsCoordinate extends PayloadContent {
	/**
	 * The doubles default to 0.0 and are stored without range checks.
	 */
	private double Accuracy;
	private double Latitude;
	private double Longitude;
	private String Timestamp = "";
	
	public double getAccuracy(){
		return Accuracy;
	}
	
	public double getLatitude() {
		return Latitude;
	}
	
	public double getLongitude() {
		return Longitude;
	}
	
	public String getTimestamp(){
		return Timestamp;
	}
	
	public void setAccuracy(double accuracy) {
		this.Accuracy = accuracy;
	}
	
	public void setLatitude(double latitude) {
		this.Latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.Longitude = longitude;
	}
	
	/**
	 * Null keeps the previous timestamp, initially "".
	 */
	public void setTimestamp(String timestamp) {
		if (timestamp != null)
			this.Timestamp = timestamp;
	}
}
