// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): content
// shared to 腾讯微博.
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {

	public TencentWbShareContent() {
		super("腾讯微博");
	}
}
