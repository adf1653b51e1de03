/*
 * Wraps the agent-search endpoints, sending each argument as a named string through
 * HttpUtil.request and returning the raw reply.
 */
package com.fennolia.youfang.dao;

import com.fennolia.youfang.util.HttpUtil;

public class AgentListDAO {
	public String getDistrict(String uid, String city) {
		return HttpUtil.request("Common", "GetDistrict", "uid", uid, "city", city);
	}

	public String getAgentSearchDic() {
		return HttpUtil.request("Agent", "GetAgentSearchDic");
	}

	public String getAgentList(String city, String region, String sex, String level, String index, String pageSize) {
		// Paging values go as strings; the page size is sent under the lowercase key "pagesize".
		return HttpUtil.request("Agent", "GetAgentList", "city", city, "region", region, "sex", sex, "level", level,
				"index", index, "pagesize", pageSize);
	}
}
