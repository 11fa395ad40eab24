/*
 * Holds a zone's ID, name, IP and port as strings. The three-argument constructor derives the IP
 * from address text and sets the port to 12891.
 */
package com.braverex.data;

public class DeviceItem {
	private String zoneID;
	private String zoneIP;
	private String zoneName;
	private String port;

	public DeviceItem() {
	}

	public DeviceItem(String zoneID, String zoneIP, String zoneName) {
		this.zoneID = zoneID;
		this.zoneIP = initZoneIP(zoneIP);
		this.zoneName = zoneName;
		this.port = "12891";
	}

	public String getZoneID() {
		return zoneID;
	}

	public void setZoneID(String zoneID) {
		this.zoneID = zoneID;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getZoneIP() {
		return zoneIP;
	}

	public void setZoneIP(String zoneIP) {
		this.zoneIP = zoneIP;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	private String initZoneIP(String zoneData) {
		String[] zoneDataArray = zoneData.split(":");
		if (zoneDataArray.length > 1) {
			return zoneDataArray[0];
		}
		return "";
	}

}
