// Stand-in for the Baidu location SDK (a device that can't be had here): one position fix as
// LocationClient reads it from the "youfang.*" system properties.
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String city;
	private String addrStr;

	BDLocation(double latitude, double longitude, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
