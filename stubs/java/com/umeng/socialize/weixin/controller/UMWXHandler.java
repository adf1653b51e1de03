// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): the WeChat
// platform: WeChat friends, or WeChat Moments after setToCircle(true). The app id and secret are
// not needed without the real service.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super("微信", 5105);
	}

	public void setToCircle(boolean toCircle) {
		setPlatform(toCircle ? "微信朋友圈" : "微信");
	}
}
