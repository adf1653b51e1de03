// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): content
// shared to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {

	public QQShareContent() {
		super("QQ");
	}
}
