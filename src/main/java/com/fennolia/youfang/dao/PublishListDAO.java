package com.fennolia.youfang.dao;

import com.fennolia.youfang.util.HttpUtil;

/**
 * Fetches a page of the user's demands, sending the paging values under "index" and "pagesize".
 */
public class PublishListDAO {
	public String getDemandList(String uid, String index, String pageSize) {
		return HttpUtil.request("Demand", "GetDemandList", "uid", uid, "index", index, "pagesize", pageSize);
	}
}
