package com.fennolia.youfang.dao;

import com.fennolia.youfang.util.HttpUtil;

/**
 * Wraps the demand-publishing calls: the option dictionary, a city's districts and the submission
 * of a demand.
 */
public class PublishDAO {
	public String getDemandDic() {
		return HttpUtil.request("Demand", "GetDemandDic");
	}

	public String getDistrict(String uid, String city) {
		// The same Common/GetDistrict call also appears in AgentListDAO and SelfSetDAO.
		return HttpUtil.request("Common", "GetDistrict", "uid", uid, "city", city);
	}

	public String addDemand(String uid, String type, String pricemin, String pricemax, String propertykind,
			String housetype, String area, String demandarea, String X, String Y, String memo, String paytype,
			String renttype, String budget, String housekind, String fitment, String floor, String orientation,
			String faq) {
		// Nineteen values are sent in the order of the signature, each under its lowercase key;
		// adding a field means changing both the parameters and this pair list.
		return HttpUtil.request("Demand", "AddDemand", "uid", uid, "type", type, "pricemin", pricemin, "pricemax", pricemax,
				"propertykind", propertykind, "housetype", housetype, "area", area, "demandarea", demandarea, "X", X,
				"Y", Y, "memo", memo, "paytype", paytype, "renttype", renttype, "budget", budget, "housekind", housekind,
				"fitment", fitment, "floor", floor, "orientation", orientation, "faq", faq);
	}
}
