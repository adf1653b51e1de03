// Stand-in for the Baidu map SDK (a renderer that can't be had here): what BaiduMap.addOverlay gives
// back; Marker is the only kind this renderer draws.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
