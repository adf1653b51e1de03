/*
 * Fills in FavoriteListActivity's two hooks for agents: the favourites come from AgentDetailDAO,
 * and a row opens AgentDetailActivity.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;

import com.fennolia.youfang.adapter.MyAgentListAdapter;
import com.fennolia.youfang.dao.AgentDetailDAO;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's favourite agents; a row opens the agent's page. */
public class MyAgentListActivity extends FavoriteListActivity {
	private AgentDetailDAO dao = new AgentDetailDAO();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must follow super.onCreate, which creates viewUtil and the loading dialog; showList
		// sets the layout and starts the first fetch.
		showList(R.layout.activity_my_agent_list, new MyAgentListAdapter(this));
	}

	@Override
	protected String getFavorites(String uid) {
		// Called on runGetFavorites' background thread, never on the main thread.
		return dao.getFavoriteAgentList(uid);
	}

	@Override
	protected Intent openItem(JSONObject json) throws JSONException {
		Intent intent = new Intent(this, AgentDetailActivity.class);
		// getString throws JSONException when a row lacks a key; the click listener catches it and
		// nothing is opened.
		intent.putExtra("agentid", json.getString("agentid"));
		intent.putExtra("name", json.getString("name"));
		intent.putExtra("url", json.getString("avatarurl"));
		return intent;
	}
}
