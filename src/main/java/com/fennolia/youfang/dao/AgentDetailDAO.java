/*
 * Wraps the agent endpoints; each method sends a module, an action and alternating name/value
 * pairs through HttpUtil.request and returns the raw reply string.
 */
package com.fennolia.youfang.dao;

import com.fennolia.youfang.util.HttpUtil;

public class AgentDetailDAO {
	public String getAgentDetail(String uid, String agentid) {
		// Sends both the user id and the agent id.
		return HttpUtil.request("Agent", "GetAgentDetail", "uid", uid, "agentid", agentid);
	}

	/** "0" when the user has not favourited the agent, else that favourite's item id. */
	public String canFavorite(String uid, String agentid) {
		return HttpUtil.request("Agent", "CanFavorite", "uid", uid, "agentid", agentid);
	}

	/**
	 * Sends the agent id, not a favourite item id.
	 */
	public String userfavoriteagent(String uid, String agentid) {
		return HttpUtil.request("Agent", "FavoriteAgent", "uid", uid, "agentid", agentid);
	}

	public String delFavorite(String uid, String itemid) {
		// Takes the favourite's item id, the value CanFavorite reports, not the agent id;
		// ProjectDetialDAO calls the same endpoint.
		return HttpUtil.request("Favorite", "DelFavorite", "uid", uid, "itemid", itemid);
	}

	public String getFavoriteAgentList(String uid) {
		// FavoriteListActivity parses this reply as a JSON array of rows.
		return HttpUtil.request("Agent", "GetFavoriteAgentList", "uid", uid);
	}
}
