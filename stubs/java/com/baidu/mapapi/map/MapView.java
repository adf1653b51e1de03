// Stand-in for the Baidu map SDK (a renderer that can't be had here): a plain view with no map
// tiles. Each marker is a clickable ImageView of its icon, its bottom centre put on the marker's
// point projected Web-Mercator style (256 * 2^zoom px for the whole world) around the map status
// target, and stacked by zIndex. The map-loaded callback runs once, after the first layout.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLngBounds;

public class MapView extends FrameLayout {

	private BaiduMap map = new BaiduMap(this);
	private boolean loaded;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showZoomControls(boolean show) {
		// This renderer draws no zoom controls.
	}

	public BaiduMap getMap() {
		return map;
	}

	// Puts the marker's view above the views of markers with the same or a lower zIndex.
	void addMarkerView(final Marker marker) {
		Bitmap bitmap = marker.icon.getBitmap(getContext());
		marker.view = new ImageView(getContext());
		marker.view.setImageBitmap(bitmap);
		marker.view.setScaleType(ImageView.ScaleType.FIT_XY);
		marker.view.setTag(marker);
		marker.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map.onMarkerClickListener != null) {
					map.onMarkerClickListener.onMarkerClick(marker);
				}
			}
		});
		int index = 0;
		while (index < getChildCount() && ((Marker) getChildAt(index).getTag()).zIndex <= marker.zIndex) {
			index++;
		}
		addView(marker.view, index, new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
		place(marker);
	}

	void placeMarkers() {
		for (int i = 0; i < getChildCount(); i++) {
			place((Marker) getChildAt(i).getTag());
		}
	}

	private void place(Marker marker) {
		MapStatus status = map.mapStatus;
		double scale = Math.pow(2, status.zoom);
		double x = getWidth() / 2.0
				+ (worldX(marker.position.longitude) - worldX(status.target.longitude)) * scale;
		double y = getHeight() / 2.0
				+ (worldY(marker.position.latitude) - worldY(status.target.latitude)) * scale;
		marker.view.setTranslationX((float) x - marker.view.getLayoutParams().width / 2f);
		marker.view.setTranslationY((float) y - marker.view.getLayoutParams().height);
	}

	// The greatest zoom (kept within 3 to 21) at which the box fits in this view.
	float zoomToFit(LatLngBounds bounds) {
		double width = worldX(bounds.northeast.longitude) - worldX(bounds.southwest.longitude);
		double height = worldY(bounds.southwest.latitude) - worldY(bounds.northeast.latitude);
		double scale = Math.min(getWidth() / Math.max(width, 1e-9), getHeight() / Math.max(height, 1e-9));
		return (float) Math.max(3, Math.min(21, Math.log(scale) / Math.log(2)));
	}

	// Web-Mercator position in px at zoom 0, where the whole world is 256 px square.
	private static double worldX(double longitude) {
		return (longitude + 180) / 360 * 256;
	}

	private static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeMarkers();
		if (!loaded) {
			loaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					if (map.onMapLoadedCallback != null) {
						map.onMapLoadedCallback.onMapLoaded();
					}
				}
			});
		}
	}
}
