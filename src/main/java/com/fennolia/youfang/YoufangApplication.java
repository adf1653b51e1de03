package com.fennolia.youfang;

import android.app.Application;
import android.content.Intent;

import com.easemob.EMEventListener;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.fennolia.youfang.entity.User;
import com.fennolia.youfang.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the logged-in user (also in the preferences, so it survives a restart) and the map of
 * values shared between screens; starts the image loader and the chat helper.
 */
public class YoufangApplication extends Application {
	private User user;
	private Map<String, Object> map = new HashMap<String, Object>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The image loader is set up before any screen loads an image through it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		HXSDKHelper.getInstance().onInit(this);
		// A chat message that arrives lights the map's message icon.
		EMChatManager.getInstance().registerEventListener(new EMEventListener() {
			@Override
			public void onEvent(EMMessage message) {
				// The flag is kept in the preferences so it outlasts the broadcast. The "flag"
				// action tells open screens to look at it.
				SharedPreferencesUtil.saveValue(YoufangApplication.this, "hasnewmsg", "true");
				sendBroadcast(new Intent("flag"));
			}
		});
		// The user is restored from the value that setUser saved.
		user = User.fromJson(SharedPreferencesUtil.getValue(this, "user"));
	}

	public User getUser() {
		return user;
	}

	/**
	 * The user must not be null, since it is turned into JSON to be saved.
	 */
	public void setUser(User user) {
		this.user = user;
		SharedPreferencesUtil.saveValue(this, "user", user.toJson());
	}

	public Map<String, Object> getMap() {
		return map;
	}
}
