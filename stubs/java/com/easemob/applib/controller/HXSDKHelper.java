// Stand-in for the Easemob chat SDK (a chat server and sign-in service that can't be had here):
// the helper the app starts the chat SDK with; keeps the app's context.
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.chat.EMChatManager;

public class HXSDKHelper {
	private static HXSDKHelper instance = new HXSDKHelper();
	private Context context;

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public void onInit(Context context) {
		this.context = context;
		EMChatManager.init();
	}

	public Context getContext() {
		return context;
	}
}
