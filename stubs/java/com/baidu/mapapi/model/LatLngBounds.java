// Stand-in for the Baidu map SDK (a renderer that can't be had here): the smallest box holding the
// points given to its Builder.
package com.baidu.mapapi.model;

public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2,
				(southwest.longitude + northeast.longitude) / 2);
	}

	public static class Builder {

		private double south = Double.MAX_VALUE;
		private double west = Double.MAX_VALUE;
		private double north = -Double.MAX_VALUE;
		private double east = -Double.MAX_VALUE;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			west = Math.min(west, point.longitude);
			north = Math.max(north, point.latitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
