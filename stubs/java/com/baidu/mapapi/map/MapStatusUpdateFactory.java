// Stand-in for the Baidu map SDK (a renderer that can't be had here): makes the moves that
// BaiduMap.setMapStatus takes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
		MapStatusUpdate update = new MapStatusUpdate();
		update.mapStatus = mapStatus;
		return update;
	}

	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		MapStatusUpdate update = new MapStatusUpdate();
		update.bounds = bounds;
		return update;
	}
}
