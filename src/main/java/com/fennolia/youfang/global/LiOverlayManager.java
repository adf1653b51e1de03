package com.fennolia.youfang.global;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a set of markers to the map and frames the map around them.
 */
public class LiOverlayManager {

	private BaiduMap baiduMap;
	private List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();

	public LiOverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(List<OverlayOptions> optionsList) {
		// Keeps the caller's list itself, so later changes to it show in addToMap and zoomToSpan.
		this.optionsList = optionsList;
	}

	public void addToMap() {
		// Each call adds the markers again. This class never removes what it added.
		for (OverlayOptions options : optionsList) {
			baiduMap.addOverlay(options);
		}
	}

	/**
	 * Moves the map to the centre of the markers' points, at the zoom that fits them all. Does
	 * nothing when there are no markers.
	 */
	public void zoomToSpan() {
		if (optionsList.isEmpty()) return;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (OverlayOptions options : optionsList) {
			// Every option must be a MarkerOptions; any other kind throws ClassCastException here.
			builder.include(((MarkerOptions) options).getPosition());
		}
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}
}
