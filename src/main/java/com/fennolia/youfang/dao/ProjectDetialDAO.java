/*
 * Wraps the project detail endpoints for reading a project, toggling its heart and favourite, and
 * listing favourites. Each method returns the raw reply.
 */
package com.fennolia.youfang.dao;

import com.fennolia.youfang.util.HttpUtil;

public class ProjectDetialDAO {
	public String getProjectDetailOpr(String uid, String projectid) {
		return HttpUtil.request("Project", "GetProjectDetailOpr", "uid", uid, "projectid", projectid);
	}

	public String heartTask(String uid, String projectid, String userid) {
		// Heart and DelHeart take the same three values, so a toggle sends the same ids both ways.
		return HttpUtil.request("Project", "Heart", "uid", uid, "projectid", projectid, "userid", userid);
	}

	public String delHeartTask(String uid, String projectid, String userid) {
		return HttpUtil.request("Project", "DelHeart", "uid", uid, "projectid", projectid, "userid", userid);
	}

	public String favoriteTask(String uid, String projectid, String userid) {
		// The favourite is added by project id, but it is removed by the item id that delFavorite
		// takes.
		return HttpUtil.request("Project", "Favorite", "uid", uid, "projectid", projectid, "userid", userid);
	}

	public String delFavorite(String uid, String itemid) {
		// This is the same Favorite/DelFavorite endpoint that AgentDetailDAO calls.
		return HttpUtil.request("Favorite", "DelFavorite", "uid", uid, "itemid", itemid);
	}

	public String getFavoriteProjectList(String uid) {
		return HttpUtil.request("Project", "GetFavoriteProjectList", "uid", uid);
	}
}
