// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): the QQ空间
// platform; the app id and key are not needed without the real service.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super("QQ空间", 5102);
	}
}
