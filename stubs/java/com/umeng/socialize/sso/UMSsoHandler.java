// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): base of
// the per-platform sign-in handlers: a platform name and the request code its sign-in would come
// back with. addToSocialSDK adds the platform to the service UMServiceFactory gives for
// "com.umeng.share".
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.controller.UMServiceFactory;

public abstract class UMSsoHandler {
	private String platform;
	private final int requestCode;

	protected UMSsoHandler(String platform, int requestCode) {
		this.platform = platform;
		this.requestCode = requestCode;
	}

	public String getPlatform() {
		return platform;
	}

	protected void setPlatform(String platform) {
		this.platform = platform;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void addToSocialSDK() {
		UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().setSsoHandler(this);
	}

	/** The stand-in starts no sign-in, so no result is waited for and there is nothing to finish. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
