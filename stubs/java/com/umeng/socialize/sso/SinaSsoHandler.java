// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): the 新浪微博
// platform.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super("新浪微博", 5103);
	}
}
