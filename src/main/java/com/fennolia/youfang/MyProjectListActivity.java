/*
 * Fills in FavoriteListActivity's two hooks for projects: the favourites come from
 * ProjectDetialDAO, and a row opens ProjectDetailActivity.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;

import com.fennolia.youfang.adapter.MyProjectListAdapter;
import com.fennolia.youfang.dao.ProjectDetialDAO;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's favourite projects; a row opens the project's page. */
public class MyProjectListActivity extends FavoriteListActivity {
	private ProjectDetialDAO dao = new ProjectDetialDAO();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must follow super.onCreate, which creates viewUtil and the loading dialog; showList
		// sets the layout and starts the first fetch.
		showList(R.layout.activity_my_project_list, new MyProjectListAdapter(this));
	}

	@Override
	protected String getFavorites(String uid) {
		// Runs on runGetFavorites' background thread; the reply string is parsed later on the main
		// thread.
		return dao.getFavoriteProjectList(uid);
	}

	@Override
	protected Intent openItem(JSONObject json) throws JSONException {
		Intent intent = new Intent(this, ProjectDetailActivity.class);
		// The row's keys are renamed for the detail screen: "name" becomes projectName and
		// "coverpicurl" becomes imageurl. A missing key throws JSONException and the row is not
		// opened.
		intent.putExtra("projectid", json.getString("projectid"));
		intent.putExtra("projectName", json.getString("name"));
		intent.putExtra("imageurl", json.getString("coverpicurl"));
		return intent;
	}
}
