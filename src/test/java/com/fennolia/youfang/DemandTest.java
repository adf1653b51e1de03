/*
 * Exercises publishing housing demands, the my-demands list and a demand's detail against the stub
 * server. newUser registers and logs in a fresh phone number through the DAOs and returns its user
 * id; publish opens the publish screen from the map once a city is located; open and pick drive
 * the multi-choice picker and hand its result back to the publish screen by hand, since
 * Robolectric does not deliver activity results by itself. Expected values are read straight from
 * the DAOs through fields and add, so assertions compare the screens with what the server stored.
 * Tests that set the located-city system property clear it in finally blocks.
 */
package com.fennolia.youfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolia.youfang.dao.AgentListDAO;
import com.fennolia.youfang.dao.PublishDAO;
import com.fennolia.youfang.dao.PublishListDAO;
import com.fennolia.youfang.dao.RegistDAO;
import com.fennolia.youfang.util.JSONHelper;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 18–20: publishing a demand, my demands and a demand's detail. */
public class DemandTest extends AppTestBase {

	static String newUser(String phone) {
		// A code is requested first so the stub server holds one for sentCode to return;
		// registration then uses the phone as user name and a fixed password.
		new RegistDAO().getVerCode(phone);
		new RegistDAO().register(phone, "123456", phone, server.sentCode(phone), "买家");
		login(phone, "123456");
		// The id comes from the application's logged-in user, so it is only valid once the login
		// above has succeeded.
		return ((YoufangApplication) RuntimeEnvironment.getApplication()).getUser().getId();
	}

	static PublishActivity publish() throws Exception {
		MainActivity main = start(MainActivity.class);
		// The located city must be known before tapping publish, because the region picker lists
		// districts of that city.
		waitUntil(() -> main.getMap().get("locCity") != null);
		click(main, R.id.btnPublish);
		PublishActivity p = follow(main);
		// Waits for the loading dialog to close so the picker rows hold the server's data before
		// any test opens them.
		waitUntil(() -> !p.loading.isShowing());
		return p;
	}

	static MutiChoiceConditionActivity open(PublishActivity p, int row) throws Exception {
		click(p, row);
		return follow(p);
	}

	/**
	 * Ticks each given row by position, submits, then feeds the picker's result code and intent
	 * back to the publish screen; clicks toggle a row, so a preselected row passed here is
	 * unticked.
	 */
	static void pick(PublishActivity p, MutiChoiceConditionActivity m, int... rows) {
		for (int r : rows)
			list(m).performItemClick(null, r, r);
		click(m, R.id.submit);
		shadowOf(p).receiveResult(m.getIntent(), shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	static ListView list(MutiChoiceConditionActivity m) {
		return (ListView) m.findViewById(R.id.list);
	}

	/**
	 * Joins the texts of one freshly built adapter row with '|'; substring(1) drops the leading
	 * separator, so at least one id must be passed or substring on the empty string throws.
	 */
	static String cells(ListView list, int row, int... ids) {
		View v = list.getAdapter().getView(row, null, list);
		String s = "";
		for (int id : ids)
			s += "|" + ((TextView) v.findViewById(id)).getText();
		return s.substring(1);
	}

	/**
	 * Same joining rule as cells, read from the activity's own views; at least one id is required.
	 */
	static String texts(Activity a, int... ids) {
		String s = "";
		for (int id : ids)
			s += "|" + text(a, id);
		return s.substring(1);
	}

	static String fields(String uid, int row, String... keys) throws Exception {
		// Reads the user's first 20 demands from the server in the server's order; row 0 is the
		// demand stored last, as the tests below rely on.
		JSONObject d = JSONHelper.JSONArray(new PublishListDAO().getDemandList(uid, "0", "20")).get(row);
		String s = "";
		for (String k : keys)
			s += "|" + d.getString(k);
		return s.substring(1);
	}

	static void add(String uid, String type, String region, String budget) {
		// Fixes property, rooms, area, coordinates and fitment values, so only type, region and
		// budget vary between calls; an empty region is shown as unlimited on the list.
		new PublishDAO().addDemand(uid, type, "0", "0", "住宅", "两室", "50-70平米", region, "116.4", "39.9", "", "",
				"", budget, "新房", "精装", "", "", "");
	}

	/** Job 18 buy tab: budget, area and the located city's districts picked in the pickers publish a stored demand. */
	@Test
	public void buyDemandPickedInThePickersIsStored() throws Exception {
		String uid = newUser("13950000001");
		System.setProperty("youfang.city", "上海市");
		PublishActivity p;
		try {
			p = publish();
		} finally {
			// Cleared in finally so a failing publish cannot leak the city override into other
			// tests.
			System.clearProperty("youfang.city");
		}
		pick(p, open(p, R.id.brelTotalPrices), 1);
		// Two area rows are picked; the stored area later shows both names joined by the
		// enumeration comma.
		pick(p, open(p, R.id.brelArea), 2, 3);
		MutiChoiceConditionActivity m = open(p, R.id.brelRegion);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list(m).getCount(); i++)
			names.add(cells(list(m), i, R.id.name));
		// The picker must list, in the same order, exactly the district names the server returns
		// for the overridden city.
		assertEquals(new PublishDAO().getDistrict("0", "上海"), new JSONArray(names).toString());
		pick(p, m, 0, 2);
		assertEquals("黄浦区、徐汇区", text(p, R.id.btextRegion));
		MutiChoiceConditionActivity again = open(p, R.id.brelRegion);
		ListView reopened = list(again);
		List<Integer> ticks = new ArrayList<Integer>();
		for (int i = 0; i < reopened.getCount(); i++) {
			View row = reopened.getAdapter().getView(i, null, reopened);
			ticks.add(shadowOf(((ImageView) row.findViewById(R.id.imageCheck)).getDrawable()).getCreatedFromResId());
		}
		// Reopened, the picker marks the earlier picks, rows 0 and 2, with check2 and the others
		// with check1, so the previous selection is passed back into it.
		assertEquals(Arrays.asList(R.drawable.check2, R.drawable.check1, R.drawable.check2, R.drawable.check1), ticks);
		click(again, R.id.back);
		shadowOf(p).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		// Leaving through back must leave the region text as it was, whatever result the picker
		// sets.
		assertEquals("黄浦区、徐汇区", text(p, R.id.btextRegion));
		click(p, R.id.bsubmit);
		waitForToast("发布成功");
		assertTrue(p.isFinishing());
		// Type 1 is the buy demand, matching the buy title on the detail screen.
		assertEquals("1|100-200万|70-90平米、90-120平米|黄浦区、徐汇区", fields(uid, 0, "type", "budget", "area", "demandarea"));
	}

	/** Job 18: a fix without a city on the publish screen keeps the located city. */
	@Test
	public void aFixWithoutACityKeepsTheLocatedCity() throws Exception {
		newUser("13950000003");
		MainActivity main = start(MainActivity.class);
		waitUntil(() -> main.getMap().get("locCity") != null);
		System.setProperty("youfang.city", "");
		try {
			click(main, R.id.btnPublish);
			follow(main);
			settle();
		} finally {
			System.clearProperty("youfang.city");
		}
		// The map's stored city survives a location reading that carries an empty city.
		assertEquals("北京", main.getMap().get("locCity"));
	}

	/** Job 18 picker: unticking a name that is part of another picked name leaves the longer one whole. */
	@Test
	public void untickingANameKeepsALongerPickThatContainsIt() {
		// The shorter preset name is contained in the longer one; unticking row 0 must remove only
		// that whole name, so the result is the longer name alone.
		Intent in = new Intent().putExtra("data", "[\"一室\",\"整租一室\"]").putExtra("hasSelect", "整租一室、一室");
		MutiChoiceConditionActivity m = start(MutiChoiceConditionActivity.class, in);
		list(m).performItemClick(null, 0, 0);
		click(m, R.id.submit);
		assertEquals("整租一室", shadowOf(m).getResultIntent().getStringExtra("data"));
	}

	/** Job 18 required rows: buy needs budget, area and region; rent needs budget and house type, then publishes. */
	@Test
	public void requiredRowsAreCheckedAndTheRentTabPublishes() throws Exception {
		String uid = newUser("13950000002");
		PublishActivity p = publish();
		click(p, R.id.bsubmit);
		// Validation reports the first missing buy row, in the order budget, area, region.
		assertEquals("我的预算必填", toast());
		pick(p, open(p, R.id.brelTotalPrices), 0);
		// A cancelled area picker returning no intent must leave area unset, so the next submit
		// still asks for it.
		shadowOf(p).receiveResult(open(p, R.id.brelArea).getIntent(), Activity.RESULT_CANCELED, null);
		click(p, R.id.bsubmit);
		assertEquals("需求面积必填", toast());
		pick(p, open(p, R.id.brelArea), 0);
		click(p, R.id.bsubmit);
		assertEquals("目标区域必填", toast());
		// The rent tab has its own rows and submit button; the budget picked on the buy tab does
		// not satisfy it.
		click(p, R.id.radioRent);
		click(p, R.id.rsubmit);
		assertEquals("我的预算必填", toast());
		pick(p, open(p, R.id.rrelRentPrices), 1);
		click(p, R.id.rsubmit);
		assertEquals("房型选择必填", toast());
		pick(p, open(p, R.id.rrelHouseType), 1);
		click(p, R.id.rsubmit);
		waitForToast("发布成功");
		// Type 2 is rent; rent budget row 1 and house type row 1 are stored as these names.
		assertEquals("2|1500-3000元|整租两室", fields(uid, 0, "type", "budget", "housetype"));
	}

	/** Job 19: my demands lists the user's demands newest first, reloads on a pull down, and a row opens its detail. */
	@Test
	public void myDemandsAreNewestFirstReloadAndOpenTheirDetail() throws Exception {
		String uid = newUser("13950000003");
		add(uid, "1", "东城区", "100万以下");
		// Buy is stored before rent, so newest-first puts the rent demand on top.
		add(uid, "2", "", "1500元以下");
		PublishActivity p = publish();
		click(p, R.id.right);
		PublishListActivity l = follow(p);
		// The pull-to-refresh view is the first child of the list container, and its refreshable
		// ListView holds the rows.
		PullToRefreshListView pull = (PullToRefreshListView) ((LinearLayout) l.findViewById(R.id.lineList)).getChildAt(0);
		ListView list = pull.getRefreshableView();
		// Advances the main looper clock so any work the list screen posted with a delay gets to
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitUntil(() -> list.getCount() == 2);
		int[] ids = { R.id.textPrice, R.id.labFitment, R.id.textFitment, R.id.textRegion };
		assertEquals("1500元以下|装修|精装|不限", cells(list, 0, ids));
		// Rent rows label the fitment column as decoration and show an empty region as unlimited;
		// buy rows relabel it as type and show the new-house value instead.
		assertEquals("100万以下|类型|新房|东城区", cells(list, 1, ids));
		add(uid, "2", "朝阳区", "8000元以上");
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A touch down then a drag of 290 pixels downward imitates a pull; the list must reload
		// and show the demand added after the first load on top.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
		waitUntil(() -> list.getCount() == 3);
		assertEquals("8000元以上", cells(list, 0, R.id.textPrice));
		// Row 2 is the oldest of the three; its detail intent carries that demand's id and type as
		// string extras.
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(l).getNextStartedActivity();
		assertEquals(PublishDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(fields(uid, 2, "demandid", "type"), detail.getStringExtra("demandid") + "|" + detail.getStringExtra("type"));
	}

	/** Job 20: the detail shows the demand's fields, its buy/rent title and its regions' agents; a row opens that agent. */
	@Test
	public void detailShowsFieldsTitleAndTheRegionsAgents() throws Exception {
		String uid = newUser("13950000004");
		add(uid, "2", "", "1500元以下");
		// Rent is stored first, then buy, so row 0 from fields is the buy demand.
		add(uid, "1", "东城区、西城区", "100万以下");
		PublishDetailActivity a = start(PublishDetailActivity.class,
				new Intent().putExtra("demandid", fields(uid, 0, "demandid")).putExtra("type", "1"));
		ListView list = (ListView) a.findViewById(R.id.list);
		waitUntil(() -> list.getCount() > 0);
		assertEquals("买房需求|100万以下|住宅|50-70平米|两室|类型|新房|东城区、西城区", texts(a, R.id.title, R.id.textPrice,
				R.id.textProperty, R.id.textArea, R.id.textHouseType, R.id.labFitment, R.id.textFitment, R.id.textRegion));
		Map<String, String> agents = new HashMap<String, String>();
		for (String region : new String[] { "东城区", "西城区" })
			for (JSONObject g : JSONHelper.JSONArray(new AgentListDAO().getAgentList("", region, "全部", "全部", "0", "99")))
				agents.put(g.getString("name"), g.getString("agentid"));
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++)
			shown.add(cells(list, i, R.id.textName));
		// Compared as sets, so neither list order nor repeated rows are checked.
		assertEquals(agents.keySet(), shown);
		// The row's name is read before the click so the expected agent id can be looked up by it.
		String name = cells(list, 1, R.id.textName);
		list.performItemClick(null, 1, 1);
		Intent agent = shadowOf(a).getNextStartedActivity();
		assertEquals(AgentDetailActivity.class.getName(), agent.getComponent().getClassName());
		assertEquals(agents.get(name), agent.getStringExtra("agentid"));
		PublishDetailActivity rent = start(PublishDetailActivity.class,
				new Intent().putExtra("demandid", fields(uid, 1, "demandid")).putExtra("type", "2"));
		// The rent detail fills in asynchronously, so the test waits for the fitment text before
		// reading the title and label.
		waitUntil(() -> !text(rent, R.id.textFitment).isEmpty());
		assertEquals("租房需求|装修|精装", texts(rent, R.id.title, R.id.labFitment, R.id.textFitment));
	}
}
