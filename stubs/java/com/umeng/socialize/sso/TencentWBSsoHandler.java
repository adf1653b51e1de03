// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): the 腾讯微博
// platform.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
		super("腾讯微博", 5104);
	}
}
