/*
 * Thin org.json wrappers: one parses an object, the other parses an array into a list of objects.
 */
package com.fennolia.youfang.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Parses the server's replies; bad text throws JSONException. */
public class JSONHelper {
	public static JSONObject JSONTokener(String text) throws JSONException {
		return new JSONObject(text);
	}

	public static List<JSONObject> JSONArray(String text) throws JSONException {
		JSONArray array = new JSONArray(text);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws if any element is not an object, so the whole call fails.
			list.add(array.getJSONObject(i));
		}
		return list;
	}
}
