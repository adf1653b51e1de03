// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): the QQ
// platform; the app id and key are not needed without the real service.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super("QQ", 5101);
	}
}
