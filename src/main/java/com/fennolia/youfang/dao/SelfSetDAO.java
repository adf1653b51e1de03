package com.fennolia.youfang.dao;

import com.fennolia.youfang.util.HttpUtil;

/**
 * Wraps the profile edits, one UserCenter call per field plus the district lookup for a city. Each
 * method returns the raw reply.
 */
public class SelfSetDAO {
	public String setName(String uid, String name) {
		// Each setter sends the user id with one new value.
		return HttpUtil.request("UserCenter", "SetName", "uid", uid, "name", name);
	}

	public String setPhone(String uid, String phone) {
		return HttpUtil.request("UserCenter", "SetPhone", "uid", uid, "phone", phone);
	}

	public String setSex(String uid, String sex) {
		return HttpUtil.request("UserCenter", "SetSex", "uid", uid, "sex", sex);
	}

	public String setCity(String uid, String city) {
		return HttpUtil.request("UserCenter", "SetCity", "uid", uid, "city", city);
	}

	public String setRegion(String uid, String district) {
		// The region is sent under the key "district", not "region".
		return HttpUtil.request("UserCenter", "SetRegion", "uid", uid, "district", district);
	}

	public String getDistrict(String uid, String city) {
		// Lists a city's districts, for example for choosing a region.
		return HttpUtil.request("Common", "GetDistrict", "uid", uid, "city", city);
	}
}
