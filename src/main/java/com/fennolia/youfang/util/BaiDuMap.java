package com.fennolia.youfang.util;

public class BaiDuMap {

	/**
	 * Mean radius in metres: one degree of latitude then spans about 111195 m.
	 */
	private static final double EARTH_RADIUS = 6371000;

	/**
	 * The great-circle distance in metres between two points given by longitude and latitude in
	 * degrees (haversine formula).
	 */
	public static double GetShortDistance(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// min keeps rounding from handing asin a value above 1.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
