// Stand-in for the Baidu location SDK (a device that can't be had here): receives the fixes of a
// LocationClient on the main thread.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
