/*
 * Robolectric tests for the agent and project screens: each one drives an activity against the
 * shared server and compares its list rows, started intents, toasts and labels with what the DAOs
 * fetch straight from that server. The names and counts checked come from the server's seed data.
 */
package com.fennolia.youfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolia.youfang.dao.*;
import com.fennolia.youfang.global.Config;
import com.fennolia.youfang.util.JSONHelper;
import com.fennolia.youfang.util.SharedPreferencesUtil;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.regex.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 13–17: agent list, agent and project pages, my agents, my projects. */
public class AgentsTest extends AppTestBase {

	/**
	 * idleFor also moves the looper clock on 100 ms per poll, so messages posted with a delay run,
	 * which plain idle in waitUntil leaves waiting.
	 */
	static void until(BooleanSupplier c) {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return c.getAsBoolean();
		});
	}

	static String newUser(String phone) {
		RegistDAO dao = new RegistDAO();
		dao.getVerCode(phone);
		// The code is the one the server recorded as sent to this phone; each test uses its own
		// phone number because every test shares one server.
		dao.register("u" + phone, "pw1234", phone, server.sentCode(phone), "测试");
		login(phone, "pw1234");
		return ((YoufangApplication) RuntimeEnvironment.getApplication()).getUser().getId();
	}

	static List<String> ids(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++)
			l.add(((JSONObject) lv.getItemAtPosition(i)).optString("agentid"));
		return l;
	}

	static List<String> agents(String region, String sex, String level, String index) throws Exception {
		List<String> l = new ArrayList<String>();
		// The city is fixed to 北京 and the page size to "20"; index "0" fetches the first page and
		// "20" the next.
		for (JSONObject o : JSONHelper.JSONArray(new AgentListDAO().getAgentList("北京", region, sex, level, index, "20")))
			l.add(o.getString("agentid"));
		return l;
	}

	/** Opens a condition picker, returns its choices and sends back the one at pos. */
	static List<String> pick(Activity a, int rel, int pos) {
		click(a, rel);
		Intent in = shadowOf(a).getNextStartedActivity();
		// The picker is started for real from the intent the screen launched; its rows are maps
		// whose "Text" entry is the shown choice.
		ConditionActivity c = start(ConditionActivity.class, in);
		ListView lv = (ListView) c.findViewById(R.id.list);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++)
			l.add((String) ((Map<?, ?>) lv.getItemAtPosition(i)).get("Text"));
		shadowOf(lv).performItemClick(pos);
		// A row click set the picker's result; receiveResult hands it to the screen as Android
		// would.
		shadowOf(a).receiveResult(in, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		return l;
	}

	/** Waits until the list screen has loaded and its first row shows the text. */
	static void shows(BaseActivity a, String row) {
		ListView lv = (ListView) a.findViewById(R.id.list);
		until(() -> {
			View v = lv.getChildAt(0);
			// Waiting for the loading dialog as well avoids reading a row from an earlier load;
			// the no-data row is a bare TextView and other rows hold textName.
			return !a.loading.isShowing() && v != null
					&& row.equals(((TextView) (v instanceof TextView ? v : v.findViewById(R.id.textName))).getText().toString());
		});
	}

	/** Calls the page's first link to the method through the WebView's javascript object. */
	static String link(Activity a, int web, String method, String page) throws Exception {
		Matcher m = Pattern.compile(method + "\\('([^']*)'").matcher(
				new Scanner(new URL(Config.webUrl + page).openStream(), "UTF-8").useDelimiter("\\A").next());
		assertTrue(m.find());
		Object js = shadowOf((WebView) a.findViewById(web)).getJavascriptInterface("FangJiaKe");
		Method f = js.getClass().getMethod(method, String.class);
		f.setAccessible(true);
		// Calls the bridge object registered as FangJiaKe by reflection, just as the page script
		// would.
		f.invoke(js, m.group(1));
		return m.group(1);
	}

	static Intent next(Activity a, Class<?> s) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// A null class skips the component check, for dial or chooser intents that name no
		// activity.
		if (s != null)
			assertEquals(s.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Job 13: pages of 20, scroll loading, region/level/sex filters, project tiles, agent button. */
	@Test
	public void agentListPagesFiltersAndOpensProjectsAndAgents() throws Exception {
		SharedPreferencesUtil.saveValue(RuntimeEnvironment.getApplication(), "locCity", "北京");
		AgentListActivity a = start(AgentListActivity.class);
		// The rows live in a PullToRefreshListView, the first child of lineList;
		// getRefreshableView returns the ListView it wraps.
		ListView lv = ((PullToRefreshListView) ((ViewGroup) a.findViewById(R.id.lineList)).getChildAt(0))
				.getRefreshableView();
		// No filters: an empty region and 全部 for sex and level.
		List<String> all = agents("", "全部", "全部", "0");
		until(() -> lv.getCount() == 20);
		assertEquals(all, ids(lv));
		// The tile and button clicks below need laid-out row views, not just adapter items.
		until(() -> lv.getChildCount() > 0);
		View row = lv.getChildAt(0);
		JSONObject tile = ((JSONObject) lv.getItemAtPosition(0)).getJSONArray("projectlist").getJSONObject(0);
		((ViewPager) row.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.imageView1).performClick();
		Intent p = next(a, ProjectDetailActivity.class);
		assertEquals(tile.getString("projectid"), p.getStringExtra("projectid"));
		assertEquals(tile.getString("name"), p.getStringExtra("projectName"));
		assertEquals(tile.getString("coverpicurl"), p.getStringExtra("imageurl"));
		row.findViewById(R.id.btnAgent).performClick();
		assertEquals(ids(lv).get(0), next(a, AgentDetailActivity.class).getStringExtra("agentid"));
		all.addAll(agents("", "全部", "全部", "20"));
		// Selecting the last row counts as reaching the end, so the offset-20 page should be
		// appended in order.
		lv.setSelection(19);
		until(() -> lv.getCount() == all.size());
		assertEquals(all, ids(lv));

		// The choices expected are 全部 followed by the districts getDistrict returns.
		List<String> regions = new ArrayList<String>(Arrays.asList("全部"));
		org.json.JSONArray d = new org.json.JSONArray(new AgentListDAO().getDistrict("0", "北京"));
		for (int i = 0; i < d.length(); i++)
			regions.add(d.getString(i));
		assertEquals(regions, pick(a, R.id.relRegion, 1));
		String r = regions.get(1);
		List<String> east = agents(r, "全部", "全部", "0");
		until(() -> east.equals(ids(lv)));
		assertEquals(r, text(a, R.id.textRegion));
		pick(a, R.id.relLevel, 2);
		// The level is read back from its label, so the query uses whatever text the picker set.
		String level = text(a, R.id.textLevel);
		List<String> silver = agents(r, "全部", level, "0");
		until(() -> silver.equals(ids(lv)));
		assertEquals("男", pick(a, R.id.relSex, 1).get(1));
		List<String> men = agents(r, "男", level, "0");
		until(() -> men.equals(ids(lv)));
		click(a, R.id.relSex);
		// A cancelled picker must leave the earlier sex choice.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("男", text(a, R.id.textSex));
	}

	/** Job 14: the agent's page, dial, chat, favourite/unfavourite (server, my agents), toProject. */
	@Test
	public void agentPageDialsChatsFavouritesAndOpensProjects() throws Exception {
		String uid = newUser("13940000014"), page = "Home/AgentDetailsAndroid?userid=" + uid + "&&agentid=5";
		Intent in = new Intent().putExtra("agentid", "5");
		AgentDetailActivity d = start(AgentDetailActivity.class, in);
		assertEquals(Config.webUrl + page, shadowOf((WebView) d.findViewById(R.id.agentDetial)).getLastLoadedUrl());
		// Lets the screen's startup requests finish before buttons are tapped.
		settle();
		click(d, R.id.btnPhone);
		assertEquals("tel:" + JSONHelper.JSONTokener(new AgentDetailDAO().getAgentDetail(uid, "5")).getString("phone"),
				next(d, null).getDataString());
		click(d, R.id.btnMsg);
		assertEquals("5_1", next(d, ChatActivity.class).getStringExtra("userId"));
		click(d, R.id.btnCollection);
		waitForToast("收藏成功");
		assertEquals("已收藏", text(d, R.id.labCollection).trim());
		shows(start(MyAgentListActivity.class), "陈杰");
		// A fresh screen must read the favourite state back from the server.
		AgentDetailActivity e = start(AgentDetailActivity.class, in);
		until(() -> "已收藏".equals(text(e, R.id.labCollection).trim()));
		click(e, R.id.btnCollection);
		waitForToast("删除成功");
		assertEquals("收藏", text(e, R.id.labCollection).trim());
		assertEquals("0", new AgentDetailDAO().canFavorite(uid, "5"));
		shows(start(MyAgentListActivity.class), "暂无数据");
		String[] project = link(e, R.id.agentDetial, "toProject", page).split("_");
		Intent p = next(e, ProjectDetailActivity.class);
		assertEquals(project[0], p.getStringExtra("projectid"));
		assertEquals(project[1], p.getStringExtra("projectName"));
	}

	/** Job 15: like/unlike and favourite/unfavourite follow the server; share; toAgent. */
	@Test
	public void projectPageLikesFavouritesSharesAndOpensAgents() throws Exception {
		String uid = newUser("13940000015");
		Intent in = new Intent().putExtra("projectid", "3").putExtra("projectName", "朝阳新城");
		ProjectDetailActivity p = start(ProjectDetailActivity.class, in);
		settle();
		click(p, R.id.btnPrise);
		waitForToast("点赞成功");
		click(p, R.id.btnCollection);
		waitForToast("收藏成功");
		ProjectDetailActivity q = start(ProjectDetailActivity.class, in);
		// A new screen showing both states proves they were stored on the server.
		until(() -> "已点赞".equals(text(q, R.id.labPrise)) && "已收藏".equals(text(q, R.id.labCollection)));
		click(q, R.id.btnPrise);
		waitForToast("取消成功");
		click(q, R.id.btnCollection);
		waitForToast("删除成功");
		JSONObject opr = JSONHelper.JSONTokener(new ProjectDetialDAO().getProjectDetailOpr(uid, "3"));
		// After both are undone, the server allows liking and favouriting again.
		assertTrue(opr.getBoolean("canheart") && opr.getBoolean("canfavorite"));
		click(q, R.id.btnShare);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = next(q, null);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("朝阳新城 " + Config.webUrl + "Home/ProjectDetailsAndroid?projectid=3&userid=0",
				send.getStringExtra(Intent.EXTRA_TEXT));
		String agent = link(q, R.id.proDetial, "toAgent", "Home/ProjectDetailsAndroid?projectid=3&userid=" + uid);
		assertEquals(agent.split("_")[0], next(q, AgentDetailActivity.class).getStringExtra("agentid"));
	}

	/** Logged out: agent favourite/message and project favourite open login; a like shows the server's refusal. */
	@Test
	public void loggedOutActionsOpenLoginOrShowTheServersRefusal() {
		AgentDetailActivity d = start(AgentDetailActivity.class, new Intent().putExtra("agentid", "5"));
		// With nobody logged in, the page is loaded for userid 0.
		assertTrue(shadowOf((WebView) d.findViewById(R.id.agentDetial)).getLastLoadedUrl().endsWith("userid=0&&agentid=5"));
		click(d, R.id.btnCollection);
		next(d, LoginActivity.class);
		click(d, R.id.btnMsg);
		next(d, LoginActivity.class);
		ProjectDetailActivity p = start(ProjectDetailActivity.class, new Intent().putExtra("projectid", "3"));
		settle();
		click(p, R.id.btnCollection);
		next(p, LoginActivity.class);
		// The like is sent anyway; the server's refusal shows and the label stays unliked.
		click(p, R.id.btnPrise);
		waitForToast("请先登录");
		assertEquals("点赞", text(p, R.id.labPrise));
	}

	/** Job 16: my agents shows the no-data row, then the user's favourites; a row opens that agent. */
	@Test
	public void myAgentsListsFavouritesAndOpensTheAgent() {
		String uid = newUser("13940000016");
		shows(start(MyAgentListActivity.class), "暂无数据");
		// The favourite is added through the DAO, so only the list screen is under test.
		new AgentDetailDAO().userfavoriteagent(uid, "7");
		MyAgentListActivity m = start(MyAgentListActivity.class);
		shows(m, "赵强");
		shadowOf((ListView) m.findViewById(R.id.list)).performItemClick(0);
		assertEquals("7", next(m, AgentDetailActivity.class).getStringExtra("agentid"));
	}

	/** Job 17: my projects; a row opens the project for a result; an unfavourite there reloads. */
	@Test
	public void myProjectsOpensTheProjectAndReloadsAfterAnUnfavourite() {
		String uid = newUser("13940000017");
		shows(start(MyProjectListActivity.class), "暂无数据");
		new ProjectDetialDAO().favoriteTask(uid, "2", uid);
		MyProjectListActivity m = start(MyProjectListActivity.class);
		shows(m, "金隅府");
		shadowOf((ListView) m.findViewById(R.id.list)).performItemClick(0);
		// The row opens the project for a result, so its intent is taken from the for-result
		// record.
		Intent in = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals("2", in.getStringExtra("projectid"));
		assertEquals("金隅府", in.getStringExtra("projectName"));
		// The image url is built from webUrl, so it follows the port picked for each run.
		assertEquals(Config.webUrl + "img/project2.png", in.getStringExtra("imageurl"));
		ProjectDetailActivity p = start(ProjectDetailActivity.class, in);
		until(() -> "已收藏".equals(text(p, R.id.labCollection)));
		click(p, R.id.btnCollection);
		waitForToast("删除成功");
		// Leaving through left after an unfavourite must set needReload; passing that result back
		// makes the list reload and show the no-data row.
		click(p, R.id.left);
		assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("needReload", false));
		shadowOf(m).receiveResult(in, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		shows(m, "暂无数据");
	}
}
