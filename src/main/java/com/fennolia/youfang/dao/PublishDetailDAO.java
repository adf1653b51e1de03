package com.fennolia.youfang.dao;

import com.fennolia.youfang.util.HttpUtil;

/**
 * Fetches one demand by its id for the given user, returning the raw reply.
 */
public class PublishDetailDAO {
	public String getDemandDetail(String uid, String demandid) {
		return HttpUtil.request("Demand", "GetDemandDetail", "uid", uid, "demandid", demandid);
	}
}
