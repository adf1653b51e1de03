/*
 * These Robolectric tests drive the profile screen (SelfSetActivity) and the screens its rows
 * open, against the YoufangServer that AppTestBase holds in `server`. Most tests register a fresh
 * user through the DAOs and write fields straight to the server with SelfSetDAO. They then log in,
 * start the activity and check three things: what the rows show, which screen each row opens with
 * which extras, and what the server keeps afterwards. `save` and `submit` model the round trip:
 * open a row's screen, edit it, press submit, wait for it to finish, then hand its result code and
 * intent back to the profile. The static counter `n` keeps every registered phone and name
 * distinct within one JVM.
 */
package com.fennolia.youfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolia.youfang.dao.CityListDAO;
import com.fennolia.youfang.dao.LoginDAO;
import com.fennolia.youfang.dao.RegistDAO;
import com.fennolia.youfang.dao.SelfSetDAO;
import com.fennolia.youfang.util.JSONHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.YoufangServer;

/** Jobs 8–12: the profile screen, its Set… screens and the change-password screen. */
public class ProfileTest extends AppTestBase {
	/**
	 * Every user from newUser gets this password; `stored` logs in with it, so it only works for
	 * users whose password was never reset.
	 */
	static final String PW = "pw1393";
	/**
	 * Raised by each newUser call; tests read it right after newUser to build the expected name
	 * "名" + n.
	 */
	static int n;
	/**
	 * Writes profile fields directly to the server, bypassing the screens, to set up a known
	 * starting state.
	 */
	static SelfSetDAO set = new SelfSetDAO();

	/** Registers a new user (phone 1393…) through the app's DAO; returns its phone. */
	static String newUser() {
		// The phone is "1393" plus n padded to seven digits, so n = 1 gives "13930000001".
		String phone = String.format("1393%07d", ++n);
		new RegistDAO().getVerCode(phone);
		// The code is read back from the server after getVerCode asked it to send one, so these
		// two calls must stay in this order.
		new RegistDAO().register("u" + phone, PW, phone, server.sentCode(phone), "名" + n);
		return phone;
	}

	/** The user as the server keeps it, read through a fresh login. */
	static JSONObject stored(String phone) throws Exception {
		// A fresh login returns the server's current copy of the user under "data", not the app's
		// in-memory copy.
		return JSONHelper.JSONTokener(new LoginDAO().login(phone, PW)).getJSONObject("data");
	}

	/** Opens the row's screen from the profile, edits, saves, and hands the result back. */
	static void save(SelfSetActivity self, int row, Consumer<Activity> edit) throws Exception {
		click(self, row);
		Activity screen = follow(self);
		edit.accept(screen);
		submit(self, screen);
	}

	static void submit(SelfSetActivity self, Activity screen) {
		click(screen, R.id.submit);
		// The result code and intent are read only after the screen is finishing, so they hold
		// what it set on submit.
		waitUntil(screen::isFinishing);
		// Robolectric does not deliver the result by itself; receiveResult hands it to the profile
		// as the return from the screen it started.
		shadowOf(self).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	static void tapRow(Activity a, int list, int position) {
		ListView l = (ListView) a.findViewById(list);
		// The adapter may fill later, so this waits until the wanted row exists.
		waitUntil(() -> l.getCount() > position);
		// The row view is built fresh from the adapter, and the position doubles as the item id.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
	}

	static TextView rowText(ListView l, int position, int id) {
		// A null convertView makes the adapter build a new row, so reading text does not depend on
		// the list having been laid out.
		return (TextView) l.getAdapter().getView(position, null, l).findViewById(id);
	}

	/** Job 8: the rows show the kept user ("null" empty), open their screens with the value, reload on needReload. */
	@Test
	public void profileShowsKeptUserAndOpensEachRowWithItsValue() throws Exception {
		String phone = newUser(), id = stored(phone).getString("id");
		set.setSex(id, "女");
		set.setCity(id, "上海");
		// A region stored as the text "null" shows as an empty row but is still passed as "null"
		// in the extra.
		set.setRegion(id, "null");
		login(phone, PW);
		SelfSetActivity self = start(SelfSetActivity.class);
		assertEquals("名" + n, text(self, R.id.textName));
		assertEquals(phone, text(self, R.id.textPhone));
		assertEquals("女", text(self, R.id.textSex));
		assertEquals("上海", text(self, R.id.textCity));
		assertEquals("", text(self, R.id.textRegion));
		// Each entry holds the row to click, the screen class it must start, and the "data" extra
		// it must carry.
		Object[][] rows = { { R.id.relName, SetNameActivity.class, "名" + n }, { R.id.relPhone, SetPhoneActivity.class, phone },
				{ R.id.relSex, SetSexActivity.class, "女" }, { R.id.relCity, SetCityActivity.class, "上海" },
				{ R.id.relRegion, SetRegionActivity.class, "null" } };
		IntentForResult started = null;
		for (Object[] row : rows) {
			click(self, (Integer) row[0]);
			started = shadowOf(self).getNextStartedActivityForResult();
			assertEquals(((Class<?>) row[1]).getName(), started.intent.getComponent().getClassName());
			assertEquals(row[2], started.intent.getStringExtra("data"));
		}
		// The last screen started is the region screen, which also receives the user's city.
		assertEquals("上海", started.intent.getStringExtra("city"));
		// This changes only the in-memory user, so the row text shows whether the profile re-read
		// it.
		self.getUser().setName("新名");
		// With needReload false the row keeps the old name; with true below it shows "新名".
		shadowOf(self).receiveResult(started.intent, 0, new Intent().putExtra("needReload", false));
		assertEquals("名" + n, text(self, R.id.textName));
		shadowOf(self).receiveResult(started.intent, 1, new Intent().putExtra("needReload", true));
		assertEquals("新名", text(self, R.id.textName));
	}

	/** Job 9: name, phone and sex saved on their screens reach the server, the kept user and the rows. */
	@Test
	public void namePhoneAndSexAreStoredAndShown() throws Exception {
		login(newUser(), PW);
		// Adding 5000000 keeps this phone apart from newUser's phones; for example, n = 3 gives
		// "13935000003".
		String phone = String.format("1393%07d", 5000000 + n);
		SelfSetActivity self = start(SelfSetActivity.class);
		save(self, R.id.relName, a -> type(a, R.id.editName, "王五" + n));
		save(self, R.id.relPhone, a -> type(a, R.id.editPhone, phone));
		save(self, R.id.relSex, a -> click(a, R.id.relFemale));
		assertEquals("王五" + n, text(self, R.id.textName));
		assertEquals(phone, text(self, R.id.textPhone));
		assertEquals("女", text(self, R.id.textSex));
		// Logging in with the new phone below also proves the server moved the account to it.
		assertEquals(phone, self.getUser().getPhone());
		JSONObject user = stored(phone);
		assertEquals("王五" + n, user.getString("name"));
		assertEquals("女", user.getString("sex"));
	}

	/** Job 10: located city first, server cities under letter headers, letter strip jumps, saving clears the region. */
	@Test
	public void cityListJumpsByLetterAndSavingClearsRegion() throws Exception {
		String phone = newUser(), id = stored(phone).getString("id");
		set.setCity(id, "北京");
		set.setRegion(id, "朝阳区");
		login(phone, PW);
		SelfSetActivity self = start(SelfSetActivity.class);
		assertEquals("朝阳区", text(self, R.id.textRegion));
		// The app map's "locCity" is what the city screen shows as the located city in row 0.
		self.mapPut("locCity", "深圳");
		click(self, R.id.relCity);
		SetCityActivity city = follow(self);
		ListView list = (ListView) city.findViewById(R.id.city_list);
		List<JSONObject> cities = JSONHelper.JSONArray(new CityListDAO().getCityList());
		// The list holds one row per server city plus the located-city row at the top.
		waitUntil(() -> list.getAdapter().getCount() == cities.size() + 1);
		assertEquals("深圳", rowText(list, 0, R.id.name).getText());
		assertEquals("当前城市", rowText(list, 0, R.id.alpha).getText());
		int firstS = -1;
		for (int i = 0; i < cities.size(); i++) {
			String alpha = cities.get(i).getString("pinyin").substring(0, 1).toUpperCase();
			// A header shows on the first city, or when the previous pinyin starts with a
			// different letter; "beijing" after "aomen" gets header "B".
			boolean header = i == 0 || !cities.get(i - 1).getString("pinyin").startsWith(alpha.toLowerCase());
			assertEquals(cities.get(i).getString("city"), rowText(list, i + 1, R.id.name).getText());
			TextView shown = rowText(list, i + 1, R.id.alpha);
			assertEquals(header, shown.getVisibility() == View.VISIBLE);
			if (header)
				assertEquals(alpha, shown.getText());
			if (firstS < 0 && alpha.equals("S"))
				firstS = i + 1;
		}
		View strip = city.findViewById(R.id.cityLetterListView);
		assertTrue(strip.getHeight() > 0);
		// The touch lands in the middle of the nineteenth of 26 equal bands of the strip, which
		// the test expects to select S.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, strip.getHeight() * 18.5f / 26, 0));
		assertEquals(firstS, list.getSelectedItemPosition());
		assertTrue(shown(city.findViewById(R.id.overlay)));
		assertEquals("S", text(city, R.id.overlay));
		tapRow(city, R.id.city_list, firstS);
		submit(self, city);
		// Picking the first S city gives 上海, and saving a city empties the region both on screen
		// and on the server.
		assertEquals("上海", text(self, R.id.textCity));
		assertEquals("", text(self, R.id.textRegion));
		assertEquals("上海", stored(phone).getString("city"));
		assertEquals("", stored(phone).getString("district"));
	}

	/** Job 10: a city whose pinyin is empty is listed under "#", with the cities after it. */
	@Test
	public void aCityWithoutPinyinIsListedUnderHash() throws Exception {
		// A seed copy with an extra city whose pinyin is empty goes into a temp directory, with
		// the placeholder image copied beside it.
		Path dir = Files.createTempDirectory("seed");
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/seed.json")), "UTF-8"));
		seed.getJSONArray("cities").put(new JSONObject().put("city", "新城").put("pinyin", ""));
		Files.write(dir.resolve("seed.json"), seed.toString().getBytes("UTF-8"));
		Files.copy(Paths.get("stubs/data/placeholder.png"), dir.resolve("placeholder.png"));
		// Restarting on the same port keeps the app's server address valid.
		int port = Integer.parseInt(System.getProperty("youfang.port"));
		server.stop();
		server = YoufangServer.start(port, dir.resolve("seed.json").toString());
		try {
			((YoufangApplication) RuntimeEnvironment.getApplication()).getMap().put("locCity", "北京");
			SetCityActivity city = start(SetCityActivity.class);
			ListView list = (ListView) city.findViewById(R.id.city_list);
			int count = seed.getJSONArray("cities").length() + 1;
			waitUntil(() -> list.getAdapter().getCount() == count);
			assertEquals("新城", rowText(list, 1, R.id.name).getText());
			// The empty-pinyin city sorts ahead of all others under "#", and the next row starts a
			// new "B" group.
			assertEquals("#", rowText(list, 1, R.id.alpha).getText());
			assertEquals("B", rowText(list, 2, R.id.alpha).getText());
		} finally {
			// The normal seed is restored even if an assertion fails, so later tests see the usual
			// cities.
			server.stop();
			server = YoufangServer.start(port, "stubs/data/seed.json");
		}
	}

	/** Job 11: the region screen lists the districts of the user's city; the picked one is saved and shows. */
	@Test
	public void regionListsCityDistrictsAndSavesPicked() throws Exception {
		String phone = newUser();
		set.setCity(stored(phone).getString("id"), "杭州");
		login(phone, PW);
		SelfSetActivity self = start(SelfSetActivity.class);
		click(self, R.id.relRegion);
		SetRegionActivity region = follow(self);
		ListView list = (ListView) region.findViewById(R.id.list);
		// The expected districts come from the same server call, in the same order.
		JSONArray districts = new JSONArray(set.getDistrict("0", "杭州"));
		waitUntil(() -> list.getCount() == districts.length());
		for (int i = 0; i < districts.length(); i++)
			assertEquals(districts.getString(i), rowText(list, i, R.id.name).getText());
		// Picking row 1 needs the city to have at least two districts.
		tapRow(region, R.id.list, 1);
		submit(self, region);
		assertEquals(districts.getString(1), text(self, R.id.textRegion));
		assertEquals(districts.getString(1), stored(phone).getString("district"));
	}

	/** Job 12: the sent code sets a new password that then logs in. */
	@Test
	public void changePasswordWithSentCodeThenLogsIn() throws Exception {
		String phone = newUser();
		SelfSetActivity self = start(SelfSetActivity.class);
		click(self, R.id.relPassword);
		ResetPasswordActivity reset = follow(self);
		type(reset, R.id.editPhone, phone);
		click(reset, R.id.getVerCode);
		// The countdown text ending in "秒" shows the code was sent before it is read back from the
		// server.
		waitUntil(() -> text(reset, R.id.getVerCode).endsWith("秒"));
		type(reset, R.id.editVerCode, server.sentCode(phone));
		type(reset, R.id.editNewPW, "new1393");
		type(reset, R.id.editRePW, "new1393");
		click(reset, R.id.submit);
		waitForToast("重置成功");
		assertTrue(reset.isFinishing());
		// The old password is rejected after the reset.
		assertEquals("密码错误", JSONHelper.JSONTokener(new LoginDAO().login(phone, PW)).getString("message"));
		login(phone, "new1393");
	}

	/** Job 12 rules: empty phone, empty code, empty password, mismatch and a wrong code show their messages. */
	@Test
	public void resetPasswordChecksItsFields() {
		ResetPasswordActivity reset = start(ResetPasswordActivity.class);
		// With no phone typed, asking for a code is refused.
		click(reset, R.id.getVerCode);
		assertEquals("手机号必填", toast());
		// Each case holds the code, the new password, the repeated password and the message
		// expected.
		String[][] cases = { { "", "a", "a", "验证码必填" }, { "1", "", "", "密码不可为空" }, { "1", "a", "b", "密码不一致" } };
		for (String[] c : cases) {
			type(reset, R.id.editVerCode, c[0]);
			type(reset, R.id.editNewPW, c[1]);
			type(reset, R.id.editRePW, c[2]);
			click(reset, R.id.submit);
			assertEquals(c[3], toast());
		}
		// The fields left from the last case ("1" and "a") plus this phone and a matching repeat
		// pass every local check, so only the server can reject the code.
		type(reset, R.id.editPhone, "13939999999");
		type(reset, R.id.editRePW, "a");
		click(reset, R.id.submit);
		waitForToast("验证码错误");
	}
}
