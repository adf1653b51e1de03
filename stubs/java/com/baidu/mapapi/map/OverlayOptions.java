// Stand-in for the Baidu map SDK (a renderer that can't be had here): what BaiduMap.addOverlay takes;
// MarkerOptions is the only kind this renderer draws.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
