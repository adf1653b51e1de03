/*
 * Wraps the main screen's calls: a nearby-agent search and the latest-version lookup, each
 * returning the raw reply.
 */
package com.fennolia.youfang.dao;

import com.fennolia.youfang.util.HttpUtil;

public class MainDAO {
	public String getNearbyAgent(String uid, String X, String Y, String sex, String minage, String maxage, String distance, String city) {
		// X and Y are sent under those names together with the sex, age range, distance and city
		// filters, all as strings.
		return HttpUtil.request("Agent", "GetNearbyAgent", "uid", uid, "X", X, "Y", Y, "sex", sex, "minage", minage,
				"maxage", maxage, "distance", distance, "city", city);
	}

	/** The latest app version: {versioncode, versionname, url}. */
	public String getVersion() {
		return HttpUtil.request("Home", "GetVersion");
	}
}
