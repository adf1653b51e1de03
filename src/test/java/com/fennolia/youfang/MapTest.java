/*
 * Checks the map screen the app opens at launch: markers for nearby agents read back from the map
 * view's children, refetching after the device moves, sex and age filters, marker taps, the side
 * menu, version offers and a stopped server. Each marker view carries its Marker as tag; agent
 * markers hold agentid and name in extra info while the own-position marker has none, which is how
 * agentsOnMap and markerView tell them apart. Expected sets come from MainDAO calls against the
 * same stub server, held in sorted maps and sets so comparisons ignore drawing order. Tests that
 * change system properties, the server's latest version or the server itself restore them in
 * finally blocks.
 */
package com.fennolia.youfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.fennolia.youfang.dao.MainDAO;
import com.fennolia.youfang.util.JSONHelper;

import java.time.Duration;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.YoufangServer;

/** Jobs 1–4 and 23: the map screen that the app opens at launch. */
public class MapTest extends AppTestBase {

	static MainActivity launch() {
		// Starts the main screen with the package's launch intent, as the launcher would, and
		// returns only after the first markers are drawn.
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
			// Markers without extra info are the own-position marker and are left out of the set.
			if (marker.getExtraInfo() != null)
				ids.add(marker.getExtraInfo().getString("agentid"));
		}
		return ids;
	}

	/**
	 * Returns the view of the marker for one agent id, or null when none is drawn.
	 */
	static View markerView(MainActivity main, String agentid) {
		ViewGroup map = (ViewGroup) main.findViewById(R.id.bmapView);
		for (int i = 0; i < map.getChildCount(); i++) {
			Marker marker = (Marker) map.getChildAt(i).getTag();
			if (marker.getExtraInfo() != null && agentid.equals(marker.getExtraInfo().getString("agentid")))
				return map.getChildAt(i);
		}
		return null;
	}

	static Bitmap icon(View markerView) {
		// Marker views are ImageViews holding a BitmapDrawable; the bitmap object is returned so
		// callers can compare identity.
		return ((BitmapDrawable) ((ImageView) markerView).getDrawable()).getBitmap();
	}

	static TreeMap<String, JSONObject> agents(String x, String y, String sex, String minage, String maxage)
			throws Exception {
		List<JSONObject> agents = JSONHelper.JSONArray(
				new MainDAO().getNearbyAgent("0", x, y, sex, minage, maxage, "3", "北京"));
		TreeMap<String, JSONObject> byId = new TreeMap<String, JSONObject>();
		for (JSONObject agent : agents)
			byId.put(agent.getString("agentid"), agent);
		return byId;
	}

	static TreeSet<String> nearby(String sex, String minage, String maxage) throws Exception {
		// Uses the same coordinates that the launch tests expect the screen to report.
		return new TreeSet<String>(agents("116.404", "39.915", sex, minage, maxage).keySet());
	}

	static String started(MainActivity main) {
		// Robolectric removes the intent from its queue, so successive calls see successive
		// starts.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	/** Job 1: markers for the nearby agents, photo markers once avatars load, the install reported. */
	@Test
	public void launchDrawsOneMarkerPerNearbyAgentAndReportsTheInstall() throws Exception {
		// The install count is read first so the test only needs it to grow, whatever earlier
		// tests reported.
		int installs = server.installs().size();
		MainActivity main = launch();
		settle();
		// The launch filter is any sex with ages 20 to 30, so this is the set the map must show.
		TreeSet<String> expected = nearby("", "20", "30");
		assertFalse(expected.isEmpty());
		assertEquals(expected, agentsOnMap(main));
		assertEquals("北京", main.getMap().get("locCity"));
		waitUntil(() -> server.installs().size() > installs);
		// Once avatars load, agents 1 and 3 no longer share one bitmap object; the reference
		// comparison waits for that.
		waitUntil(() -> icon(markerView(main, "1")) != icon(markerView(main, "3")));
		assertEquals("王磊", ((Marker) markerView(main, "1").getTag()).getExtraInfo().getString("name"));
		assertEquals(expected, agentsOnMap(main));
	}

	/** Job 1: moving the device over 500 m fetches the agents near the new spot, until the screen is destroyed. */
	@Test
	public void movingOver500mFetchesForTheNewSpot() throws Exception {
		// Built by hand instead of launch so the controller can later pause, stop and destroy the
		// screen.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		waitUntil(() -> !main.markers.isEmpty());
		settle();
		TreeSet<String> here = agentsOnMap(main);
		TreeSet<String> there = new TreeSet<String>(agents("116.462729", "39.878964", "", "20", "30").keySet());
		// The new spot must have a different agent set, or a refetch could not be told apart from
		// no change.
		assertNotEquals(there, here);
		try {
			System.setProperty("youfang.lng", "116.462729");
			System.setProperty("youfang.lat", "39.878964");
			// The properties move the reported position; eleven seconds of looper time let later
			// location updates run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			waitUntil(() -> agentsOnMap(main).equals(there));
			screen.pause().stop().destroy();
			System.clearProperty("youfang.lng");
			System.clearProperty("youfang.lat");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			settle();
			// After destroy the position is moved back; unchanged markers show that location
			// updates no longer refetch.
			assertEquals(there, agentsOnMap(main));
		} finally {
			System.clearProperty("youfang.lng");
			System.clearProperty("youfang.lat");
		}
	}

	/** Job 1: a later fix, one without a city too, keeps the located city and one own-position marker, which a tap passes over. */
	@Test
	public void aLaterFixKeepsTheCityAndOneOwnMarker() {
		MainActivity main = launch();
		settle();
		// Later location updates carry an empty city while this property is set; the stored city
		// must stay as first located.
		System.setProperty("youfang.city", "");
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			settle();
		} finally {
			System.clearProperty("youfang.city");
		}
		assertEquals("北京", main.getMap().get("locCity"));
		ViewGroup map = (ViewGroup) main.findViewById(R.id.bmapView);
		int own = 0;
		for (int i = 0; i < map.getChildCount(); i++) {
			if (((Marker) map.getChildAt(i).getTag()).getExtraInfo() == null) {
				own++;
				// Each marker without extra info is counted and tapped; exactly one must exist and
				// tapping it must start no screen.
				map.getChildAt(i).performClick();
			}
		}
		assertEquals(1, own);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Job 1: agents that share one avatar each keep their own photo marker. */
	@Test
	public void agentsSharingAnAvatarEachKeepTheirMarker() throws Exception {
		MainActivity main = launch();
		settle();
		TreeSet<String> expected = agentsOnMap(main);
		JSONObject twin = agents("116.404", "39.915", "", "20", "30").get("1");
		// Copies agent 1 under a new id so both records share one avatar URL, then draws it
		// directly.
		twin.put("agentid", "99");
		main.drawMarker(twin);
		expected.add("99");
		settle();
		assertEquals(expected, agentsOnMap(main));
	}

	/** Job 2: each sex and age button redraws the markers to the server's set for the filter. */
	@Test
	public void sexAndAgeButtonsRedrawToTheServersSet() throws Exception {
		MainActivity main = launch();
		settle();
		int[] buttons = { R.id.img1, R.id.img3, R.id.img02, R.id.img03, R.id.img2, R.id.img01 };
		// Paired with the buttons by index; each entry splits into sex, min and max age, and a
		// leading space gives an empty sex.
		String[] filters = { "男 20 30", "女 20 30", "女 30 40", "女 40 1000", " 40 1000", " 20 30" };
		for (int i = 0; i < buttons.length; i++) {
			String[] f = filters[i].split(" ");
			TreeSet<String> expected = nearby(f[0], f[1], f[2]);
			// Each expected set must differ from what is drawn, so every click has to cause a
			// visible redraw.
			assertNotEquals(expected, agentsOnMap(main));
			click(main, buttons[i]);
			waitUntil(() -> agentsOnMap(main).equals(expected));
			settle();
			assertEquals(filters[i], expected, agentsOnMap(main));
		}
	}

	/** Job 3: tapping a marker opens that agent's detail screen. */
	@Test
	public void tappingAMarkerOpensThatAgent() throws Exception {
		MainActivity main = launch();
		settle();
		// Agent 2's server record supplies the expected name and avatar URL extras.
		JSONObject agent = agents("116.404", "39.915", "", "20", "30").get("2");
		markerView(main, "2").performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AgentDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("agentid"));
		assertEquals(agent.getString("name"), intent.getStringExtra("name"));
		assertEquals(agent.getString("avatarurl"), intent.getStringExtra("url"));
	}

	/** Job 4: logged out, the menu, message and publish icons open the login screen. */
	@Test
	public void loggedOutTheMenuMessagesAndPublishOpenLogin() {
		MainActivity main = launch();
		for (int id : new int[] { R.id.left, R.id.right, R.id.btnPublish }) {
			click(main, id);
			// Each icon must start the login screen while nobody is logged in.
			assertEquals(LoginActivity.class.getName(), started(main));
		}
	}

	/** Job 4: logged in, the menu shows the user's name and each entry starts its screen. */
	@Test
	public void loggedInTheMenuEntriesStartTheirScreens() {
		login();
		MainActivity main = launch();
		int[] lines = { R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5 };
		// Entries and screens are paired by index; the menu is reopened on each pass because
		// tapping an entry closes it.
		Class<?>[] screens = { MyProjectListActivity.class, MyAgentListActivity.class, PublishListActivity.class,
				SelfSetActivity.class, AboutActivity.class };
		for (int i = 0; i < lines.length; i++) {
			click(main, R.id.left);
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			assertEquals("张三", ((TextView) menu.getContentView().findViewById(R.id.userName)).getText().toString());
			menu.getContentView().findViewById(lines[i]).performClick();
			assertFalse(menu.isShowing());
			assertEquals(screens[i].getName(), started(main));
		}
	}

	/** Job 23: a newer version on the server is offered at start and its download opened. */
	@Test
	public void aNewerVersionIsOfferedAtStart() throws Exception {
		// Makes the server's version newer than the app's; restored in finally because the server
		// is shared.
		server.setLatestVersion(2, "2.0");
		try {
			MainActivity main = launch();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(offer.isShowing());
			assertTrue(shadowOf(offer).getMessage().toString().contains("2.0"));
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the queued main-thread work so the download intent is started before it is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent download = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			// The download URL must equal the url field of the server's version reply.
			assertEquals(JSONHelper.JSONTokener(new MainDAO().getVersion()).getString("url"), download.getDataString());
		} finally {
			server.setLatestVersion(1, "1.0");
		}
	}

	/** Job 23: no offer when the server's version is not newer. */
	@Test
	public void noOfferWhenTheVersionIsNotNewer() {
		launch();
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Issue 3: with the server unreachable the DAO's reply fails to parse; the map shows no agents. */
	@Test
	public void withTheServerDownNoAgentsAndNoOfferShow() throws Exception {
		// Stops the shared stub server; the finally block starts a new one on the same port with
		// the seed data so later tests still reach it.
		server.stop();
		try {
			MainDAO dao = new MainDAO();
			// With no server the DAO reply is not parseable JSON, so both parses throw.
			assertThrows(JSONException.class, () -> JSONHelper.JSONTokener(dao.getVersion()));
			assertThrows(JSONException.class,
					() -> JSONHelper.JSONArray(dao.getNearbyAgent("0", "116.404", "39.915", "", "20", "30", "3", "")));
			MainActivity main = start(MainActivity.class);
			settle();
			assertTrue(agentsOnMap(main).isEmpty());
			// The screen shows neither agents nor an update dialog when the server is down.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			server = YoufangServer.start(Integer.parseInt(System.getProperty("youfang.port")), "stubs/data/seed.json");
		}
	}
}
