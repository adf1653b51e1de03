/*
 * Keeps the user's fields in one org.json object: each setter writes one string key, each getter
 * reads one, and toJson and fromJson turn the whole object into text and back so it can be kept as
 * one saved value. fromJson gives null for null or unparseable text, so callers must check for it.
 */
package com.fennolia.youfang.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user. Its fields are kept in one JSON object, so the whole user can be saved in
 * the preferences and read back; a field never set reads as "".
 */
public class User {
	/**
	 * The only state; fromJson swaps in the parsed object, so keys that no accessor knows still
	 * survive a read-and-save round trip.
	 */
	private JSONObject data = new JSONObject();

	/** The user saved by toJson, or null when there is none. */
	public static User fromJson(String text) {
		if (text == null)
			return null;
		User user = new User();
		try {
			user.data = new JSONObject(text);
		} catch (JSONException e) {
			// Malformed text counts as no saved user, not as an empty one.
			return null;
		}
		return user;
	}

	public String toJson() {
		return data.toString();
	}

	private String get(String key) {
		return data.optString(key, "");
	}

	private void set(String key, String value) {
		try {
			// A null argument is stored as "", so the key is still written and later reads match
			// an unset field.
			data.put(key, value == null ? "" : value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() { return get("id"); }
	public void setId(String id) { set("id", id); }
	public String getName() { return get("name"); }
	public void setName(String name) { set("name", name); }
	public String getPhone() { return get("phone"); }
	public void setPhone(String phone) { set("phone", phone); }
	public String getCity() { return get("city"); }
	public void setCity(String city) { set("city", city); }
	public String getRegion() { return get("region"); }
	public void setRegion(String region) { set("region", region); }
	public String getSex() { return get("sex"); }
	public void setSex(String sex) { set("sex", sex); }
	public String getAvatarurl() { return get("avatarurl"); }
	public void setAvatarurl(String avatarurl) { set("avatarurl", avatarurl); }
	public void setUserName(String userName) { set("userName", userName); }
	public void setCompanyid(String companyid) { set("companyid", companyid); }
	public void setCompanyname(String companyname) { set("companyname", companyname); }
	public void setBirthday(String birthday) { set("birthday", birthday); }
	public void setDegrees(String degrees) { set("degrees", degrees); }
	public void setWorkingYears(String workingYears) { set("workingYears", workingYears); }
	public void setResume(String resume) { set("resume", resume); }
	public void setPosition(String position) { set("position", position); }
}
