// Stand-in for the Baidu map SDK (a renderer that can't be had here): a move of the map, either to a
// given status or to fit a box of points (whose zoom BaiduMap works out from the view's size).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

	MapStatus mapStatus;
	LatLngBounds bounds;
}
