// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): content
// shared to 微信朋友圈.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {

	public CircleShareContent() {
		super("微信朋友圈");
	}
}
