// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): content
// shared to QQ空间.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {

	public QZoneShareContent() {
		super("QQ空间");
	}
}
