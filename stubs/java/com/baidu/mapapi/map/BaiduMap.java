// Stand-in for the Baidu map SDK (a renderer that can't be had here): keeps the map's markers, its
// status and listeners; its MapView shows the markers as views.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private MapView mapView;
	private List<Marker> markers = new ArrayList<Marker>();
	private MyLocationConfiguration myLocationConfiguration;
	// Until moved, the map looks at the centre of Beijing at zoom 12.
	MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
	OnMarkerClickListener onMarkerClickListener;
	OnMapLoadedCallback onMapLoadedCallback;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Marker marker = new Marker(this, (MarkerOptions) options);
		markers.add(marker);
		mapView.addMarkerView(marker);
		return marker;
	}

	void removeMarker(Marker marker) {
		markers.remove(marker);
		mapView.removeView(marker.view);
	}

	public void clear() {
		for (Marker marker : markers) {
			mapView.removeView(marker.view);
		}
		markers.clear();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.bounds != null) {
			mapStatus = new MapStatus(update.bounds.getCenter(), mapView.zoomToFit(update.bounds));
		} else {
			mapStatus = update.mapStatus;
		}
		mapView.placeMarkers();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
	}
}
