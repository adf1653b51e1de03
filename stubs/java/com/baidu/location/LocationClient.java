// Stand-in for the Baidu location SDK (a device that can't be had here): the device's position is
// read from system properties at every fix, so a run can move it: "youfang.lng" (default 116.404),
// "youfang.lat" (default 39.915), "youfang.city" (default "北京市") and "youfang.address"
// (default "北京市东城区东长安街"); an empty "youfang.city" is a fix whose address lookup failed, with
// no city. After start() every listener gets a fix on the main thread, and again every scanSpan ms
// when the option's scanSpan is above 0, until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable fix = new Runnable() {
		@Override
		public void run() {
			String city = System.getProperty("youfang.city", "北京市");
			BDLocation location = new BDLocation(
					Double.parseDouble(System.getProperty("youfang.lat", "39.915")),
					Double.parseDouble(System.getProperty("youfang.lng", "116.404")),
					city.isEmpty() ? null : city,
					System.getProperty("youfang.address", "北京市东城区东长安街"));
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
			if (option.getScanSpan() > 0) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	/**
	 * The context is ignored here, unlike the Baidu SDK, which uses it to reach its location
	 * service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.post(fix);
	}

	public void stop() {
		handler.removeCallbacks(fix);
	}
}
