/*
 * Fetches the city list as the server's raw reply string.
 */
package com.fennolia.youfang.dao;

import com.fennolia.youfang.util.HttpUtil;

public class CityListDAO {
	public String getCityList() {
		return HttpUtil.request("Common", "GetCityList");
	}
}
