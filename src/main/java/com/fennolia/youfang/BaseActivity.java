package com.fennolia.youfang;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.fennolia.youfang.entity.User;
import com.fennolia.youfang.util.SharedPreferencesUtil;
import com.fennolia.youfang.util.ViewUtil;

import java.util.Map;

/**
 * Base of every screen: the view helper, the loading dialog, the kept user and the shared map.
 * Views registered through viewUtil send their clicks to onClick.
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	protected ViewUtil viewUtil;
	protected Dialog loading;

	/**
	 * Subclasses must call super.onCreate before they use viewUtil or loading, since both are made
	 * here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewUtil = new ViewUtil(this);
		// The dialog is only built here. Screens show and dismiss it around their own fetches.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		loading = dialog;
	}

	/**
	 * Clicks are ignored unless a screen overrides this.
	 */
	@Override
	public void onClick(View view) {
	}

	/**
	 * The cast holds only while the manifest names YoufangApplication as the application.
	 */
	public YoufangApplication getApp() {
		return (YoufangApplication) getApplication();
	}

	/** The kept user, or null when nobody is logged in. */
	public User getUser() {
		return getApp().getUser();
	}

	/** The kept user, or an empty one whose fields are all "" when nobody is logged in. */
	public User getUserOrEmpty() {
		User user = getUser();
		return user == null ? new User() : user;
	}

	public void setUser(User user) {
		getApp().setUser(user);
	}

	/**
	 * Logged in means a kept user with a non-empty id.
	 */
	public boolean isLogin() {
		return getUser() != null && !getUser().getId().equals("");
	}

	public Map<String, Object> getMap() {
		return getApp().getMap();
	}

	/** Keeps the value in the shared map and in the preferences that other screens read. */
	public void mapPut(String key, String value) {
		getMap().put(key, value);
		SharedPreferencesUtil.saveValue(this, key, value);
	}

	/**
	 * This is false when there is no active network at all.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
