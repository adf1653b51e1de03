package com.fennolia.youfang.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes the app's string preferences. */
public class SharedPreferencesUtil {
	private static final String NAME = "youfang";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** The saved value, or null when none was saved. */
	public static String getValue(Context context, String key) {
		return get(context).getString(key, null);
	}

	/**
	 * commit writes before returning. A null value removes the key, so getValue then gives null.
	 */
	public static void saveValue(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}
}
