package com.fennolia.youfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;

import com.baidu.mapapi.map.Marker;
import com.fennolia.youfang.dao.MainDAO;
import com.fennolia.youfang.util.JSONHelper;

import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1–4 and 23: the map screen that the app opens at launch. */
public class MapTest extends AppTestBase {

	static MainActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivity main = (MainActivity) start(MainActivity.class, intent);
		waitUntil(() -> !main.markers.isEmpty());
		return main;
	}

	/** The agent ids of the markers on the map. */
	static TreeSet<String> agentsOnMap(MainActivity main) {
		ViewGroup map = (ViewGroup) main.findViewById(R.id.bmapView);
		TreeSet<String> ids = new TreeSet<String>();
		for (int i = 0; i < map.getChildCount(); i++) {
			Marker marker = (Marker) map.getChildAt(i).getTag();
			if (marker.getExtraInfo() != null)
				ids.add(marker.getExtraInfo().getString("agentid"));
		}
		return ids;
	}

	static TreeSet<String> nearby(String sex, String minage, String maxage) throws Exception {
		List<JSONObject> agents = JSONHelper.JSONArray(
				new MainDAO().getNearbyAgent("0", "116.404", "39.915", sex, minage, maxage, "3", "北京"));
		TreeSet<String> ids = new TreeSet<String>();
		for (JSONObject agent : agents)
			ids.add(agent.getString("agentid"));
		return ids;
	}

	@Test
	public void launchDrawsOneMarkerPerNearbyAgentAndReportsTheInstall() throws Exception {
		int installs = server.installs().size();
		MainActivity main = launch();
		settle();
		TreeSet<String> expected = nearby("", "20", "30");
		assertFalse(expected.isEmpty());
		assertEquals(expected, agentsOnMap(main));
		assertEquals("北京", main.getMap().get("locCity"));
		waitUntil(() -> server.installs().size() > installs);
	}
}
