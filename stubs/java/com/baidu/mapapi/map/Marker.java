// Stand-in for the Baidu map SDK (a renderer that can't be had here): a marker on the map, shown by
// MapView as a clickable ImageView of its icon.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	BaiduMap map;
	LatLng position;
	BitmapDescriptor icon;
	int zIndex;
	ImageView view;
	private Bundle extraInfo;

	Marker(BaiduMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		icon = options.icon;
		zIndex = options.zIndex;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void remove() {
		map.removeMarker(this);
	}
}
