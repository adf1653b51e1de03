// Stand-in for the app's own server (which can't be had here) and for its SMS gateway: a small HTTP
// server on com.sun.net.httpserver that answers the app's <Controller>/<Action> form posts and its
// WebView pages from in-memory state (users, codes, agents, projects, favourites, likes, demands,
// install records), seeded from a JSON file. Image paths in the seed are served from one placeholder
// PNG that lies next to the seed file.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Each request goes through handle. The path picks an entry of actions, and the query string and
 * form body are merged into one map, with the body winning on a repeated key. The action's return
 * value is turned into text with String.valueOf, so a reply starting with "<" goes out as HTML and
 * any other as plain text. Every action runs inside synchronized(this), the same lock that
 * sentCode, installs and setLatestVersion take, so the in-memory lists are not guarded any other
 * way. Nothing is written back to disk, so each start begins again from the seed file. Port 0 lets
 * the system choose a free port, and base records the port actually bound.
 */
public class YoufangServer {

	interface Action {
		Object run(Map<String, String> p) throws JSONException;
	}

	private static final String[] USER_FIELDS = { "id", "username", "name", "phone", "city", "district", "sex",
			"avatarurl", "companyid", "companyname", "birthday", "degree", "careeryear", "desc", "position" };
	private static final String[] AGENT_FIELDS = { "agentid", "name", "phone", "level", "avatarurl", "sex" };
	private static final String[] PROJECT_FIELDS = { "projectid", "name", "coverpicurl" };
	private static final String[] DEMAND_FIELDS = { "uid", "type", "pricemin", "pricemax", "propertykind",
			"housetype", "area", "demandarea", "X", "Y", "memo", "paytype", "renttype", "budget", "housekind",
			"fitment", "floor", "orientation", "faq" };
	private static final String[] DEMAND_LIST_FIELDS = { "demandid", "type", "inputdate", "demandarea",
			"housetype", "budget", "propertykind", "area", "housekind", "fitment" };

	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final HttpServer server;
	private final String base;
	private final byte[] png;
	private final Random random = new Random();

	private final JSONObject seed;
	private final List<JSONObject> users, cities, agents, projects;
	private final List<JSONObject> favorites = new ArrayList<JSONObject>();
	private final List<JSONObject> demands = new ArrayList<JSONObject>(); // newest first
	private final List<JSONObject> installs = new ArrayList<JSONObject>();
	private final Set<String> hearts = new HashSet<String>(); // "uid/projectid"
	private final Map<String, String> codes = new HashMap<String, String>(); // phone -> last code
	private int versionCode;
	private String versionName;
	private int nextUser = 1, nextItem = 1, nextDemand = 1;

	public static YoufangServer start(int port, String seedPath) throws IOException {
		try {
			return new YoufangServer(port, seedPath);
		} catch (JSONException e) {
			throw new IOException("bad seed " + seedPath, e);
		}
	}

	public static void main(String[] args) throws IOException {
		YoufangServer s = start(Integer.getInteger("youfang.port", 18086),
				System.getProperty("youfang.seed", "stubs/data/seed.json"));
		System.out.println("YoufangServer at " + s.base);
	}

	private YoufangServer(int port, String seedPath) throws IOException, JSONException {
		File seedFile = new File(seedPath).getAbsoluteFile();
		seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		png = Files.readAllBytes(new File(seedFile.getParentFile(), "placeholder.png").toPath());
		users = list(seed.getJSONArray("users"));
		cities = list(seed.getJSONArray("cities"));
		agents = list(seed.getJSONArray("agents"));
		projects = list(seed.getJSONArray("projects"));
		agents.sort((a, b) -> Integer.parseInt(a.optString("agentid")) - Integer.parseInt(b.optString("agentid")));
		cities.sort((a, b) -> a.optString("pinyin").compareTo(b.optString("pinyin")));
		for (JSONObject u : users)
			nextUser = Math.max(nextUser, Integer.parseInt(u.getString("id")) + 1);
		versionCode = seed.getJSONObject("version").getInt("versioncode");
		versionName = seed.getJSONObject("version").getString("versionname");
		addActions();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public synchronized String sentCode(String phone) {
		return codes.get(phone);
	}

	public synchronized List<JSONObject> installs() {
		return new ArrayList<JSONObject>(installs);
	}

	public synchronized void setLatestVersion(int versionCode, String versionName) {
		this.versionCode = versionCode;
		this.versionName = versionName;
	}

	private void addActions() {
		// users
		actions.put("UserCenter/Login", p -> {
			JSONObject u = find(users, "phone", arg(p, "username"));
			if (u == null)
				return result(false, "用户不存在");
			if (!u.getString("password").equals(arg(p, "password")))
				return result(false, "密码错误");
			return new JSONObject().put("success", true).put("data", pick(u, USER_FIELDS));
		});
		actions.put("UserCenter/GetVerCode", p -> {
			String phone = arg(p, "phone");
			if (!phone.matches("\\d{11}"))
				return result(false, "手机号格式错误");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			// No SMS goes out here. The code is only printed and kept in codes, where sentCode
			// lets a caller read it back and pass it as validcode to Register or ForgetPassword.
			System.out.println("SMS to " + phone + ": " + code);
			return new JSONObject().put("success", true);
		});
		actions.put("UserCenter/Register", p -> {
			String phone = arg(p, "phone");
			if (!arg(p, "validcode").equals(codes.get(phone)))
				return result(false, "验证码错误");
			if (find(users, "username", arg(p, "username")) != null)
				return result(false, "用户名已存在");
			if (find(users, "phone", phone) != null)
				return result(false, "手机号已注册");
			JSONObject u = new JSONObject();
			for (String k : USER_FIELDS)
				u.put(k, "");
			users.add(u.put("id", String.valueOf(nextUser++)).put("username", arg(p, "username"))
					.put("name", arg(p, "name")).put("phone", phone).put("password", arg(p, "password")));
			return result(true, "注册成功");
		});
		actions.put("UserCenter/ForgetPassword", p -> {
			String phone = arg(p, "phone");
			if (!arg(p, "validcode").equals(codes.get(phone)))
				return result(false, "验证码错误");
			JSONObject u = find(users, "phone", phone);
			if (u == null)
				return result(false, "用户不存在");
			u.put("password", arg(p, "password"));
			return result(true, "重置成功");
		});
		actions.put("UserCenter/SetName", p -> update(p, "name", arg(p, "name")));
		actions.put("UserCenter/SetPhone", p -> {
			JSONObject other = find(users, "phone", arg(p, "phone"));
			if (other != null && other != user(p))
				return result(false, "手机号已注册");
			return update(p, "phone", arg(p, "phone"));
		});
		actions.put("UserCenter/SetSex", p -> update(p, "sex", arg(p, "sex")));
		actions.put("UserCenter/SetCity", p -> update(p, "city", arg(p, "city"), "district", ""));
		actions.put("UserCenter/SetRegion", p -> update(p, "district", arg(p, "district")));
		actions.put("UserCenter/InstallLog", p -> {
			installs.add(new JSONObject(p));
			return new JSONObject().put("success", true);
		});

		// dictionaries and version
		actions.put("Common/GetDistrict", p -> {
			JSONObject c = find(cities, "city", arg(p, "city"));
			return c == null ? new JSONArray() : c.getJSONArray("districts");
		});
		actions.put("Common/GetCityList", p -> picks(cities, "city", "pinyin"));
		actions.put("Agent/GetAgentSearchDic", p -> seed.getJSONObject("agentsearchdic"));
		actions.put("Demand/GetDemandDic", p -> seed.getJSONObject("demanddic"));
		actions.put("Home/GetVersion", p -> new JSONObject().put("versioncode", versionCode)
				.put("versionname", versionName).put("url", base + "download/youfang.apk"));

		// agents
		actions.put("Agent/GetNearbyAgent", p -> {
			double x = Double.parseDouble(arg(p, "X")), y = Double.parseDouble(arg(p, "Y"));
			double distance = Double.parseDouble(arg(p, "distance"));
			int minage = Integer.parseInt(arg(p, "minage")), maxage = Integer.parseInt(arg(p, "maxage"));
			JSONArray a = new JSONArray();
			for (JSONObject g : agents) {
				int age = g.getInt("age");
				double lng = g.getDouble("longitude"), lat = g.getDouble("latitude");
				if (fits(arg(p, "sex"), "", g.getString("sex")) && minage <= age && age < maxage
						&& fits(arg(p, "city"), "", g.getString("city")) && km(x, y, lng, lat) <= distance)
					a.put(pick(g, "agentid", "name", "sex", "avatarurl").put("X", lng).put("Y", lat));
			}
			return a;
		});
		actions.put("Agent/GetAgentList", p -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject g : agents)
				if (fits(arg(p, "city"), "", g.getString("city")) && fits(arg(p, "region"), "", g.getString("district"))
						&& fits(arg(p, "sex"), "全部", g.getString("sex"))
						&& fits(arg(p, "level"), "全部", g.getString("level")))
					rows.add(g);
			JSONArray a = new JSONArray();
			for (JSONObject g : page(rows, p))
				a.put(pick(g, "agentid", "name", "desc", "phone", "level", "avatarurl", "sex").put("projectlist",
						picks(projectsOf(g), PROJECT_FIELDS)));
			return a;
		});
		actions.put("Agent/GetAgentDetail", p -> {
			JSONObject g = find(agents, "agentid", arg(p, "agentid"));
			return g == null ? result(false, "经纪人不存在")
					: pick(g, "agentid", "name", "phone", "level", "sex", "avatarurl", "desc");
		});

		// favourites and likes
		actions.put("Agent/CanFavorite", p -> {
			JSONObject f = favorite(p, "agent", arg(p, "agentid"));
			return f == null ? "0" : f.getString("itemid");
		});
		actions.put("Agent/FavoriteAgent", p -> addFavorite(p, "agent", arg(p, "agentid")));
		actions.put("Project/Favorite", p -> addFavorite(p, "project", arg(p, "projectid")));
		actions.put("Favorite/DelFavorite", p -> {
			for (JSONObject f : favorites)
				if (f.getString("itemid").equals(arg(p, "itemid")) && f.getString("uid").equals(arg(p, "uid"))) {
					favorites.remove(f);
					return result(true, "删除成功");
				}
			return result(false, "收藏不存在");
		});
		actions.put("Agent/GetFavoriteAgentList", p -> picks(favorited(p, "agent", agents), AGENT_FIELDS));
		actions.put("Project/GetFavoriteProjectList", p -> picks(favorited(p, "project", projects), PROJECT_FIELDS));
		actions.put("Project/GetProjectDetailOpr", p -> {
			JSONObject f = favorite(p, "project", arg(p, "projectid"));
			return new JSONObject().put("canheart", !hearts.contains(arg(p, "uid") + "/" + arg(p, "projectid")))
					.put("canfavorite", f == null).put("itemid", f == null ? "0" : f.getString("itemid"));
		});
		actions.put("Project/Heart", p -> {
			if (user(p) == null)
				return result(false, "请先登录");
			if (!hearts.add(arg(p, "uid") + "/" + arg(p, "projectid")))
				return result(false, "已点赞");
			return result(true, "点赞成功");
		});
		actions.put("Project/DelHeart", p -> {
			if (!hearts.remove(arg(p, "uid") + "/" + arg(p, "projectid")))
				return result(false, "未点赞");
			return result(true, "取消成功");
		});

		// demands
		actions.put("Demand/AddDemand", p -> {
			if (user(p) == null)
				return result(false, "请先登录");
			if (!arg(p, "type").equals("1") && !arg(p, "type").equals("2"))
				return result(false, "需求类型错误");
			JSONObject d = new JSONObject();
			for (String k : DEMAND_FIELDS)
				d.put(k, arg(p, k));
			demands.add(0, d.put("demandid", String.valueOf(nextDemand++)).put("inputdate",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return result(true, "发布成功");
		});
		actions.put("Demand/GetDemandList", p -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject d : demands)
				if (d.getString("uid").equals(arg(p, "uid")))
					rows.add(d);
			return picks(page(rows, p), DEMAND_LIST_FIELDS);
		});
		actions.put("Demand/GetDemandDetail", p -> {
			for (JSONObject d : demands)
				if (d.getString("demandid").equals(arg(p, "demandid")) && d.getString("uid").equals(arg(p, "uid"))) {
					List<String> regions = Arrays.asList(d.getString("demandarea").split("、"));
					List<JSONObject> rows = new ArrayList<JSONObject>();
					for (JSONObject g : agents)
						if (regions.contains(g.getString("district")))
							rows.add(g);
					return pick(d, DEMAND_LIST_FIELDS).put("agentlist", picks(rows, AGENT_FIELDS));
				}
			return result(false, "需求不存在");
		});

		// WebView pages
		actions.put("Home/AgentDetailsAndroid", p -> {
			JSONObject g = find(agents, "agentid", arg(p, "agentid"));
			if (g == null)
				return html("经纪人不存在", "");
			StringBuilder b = new StringBuilder("<p>" + g.getString("level") + "</p><p>" + g.getString("phone")
					+ "</p><p>" + g.getString("desc") + "</p>");
			for (JSONObject r : projectsOf(g)) {
				JSONObject o = pick(r, PROJECT_FIELDS);
				b.append("<p><a href=\"javascript:FangJiaKe.toProject('" + o.getString("projectid") + "_"
						+ o.getString("name") + "_" + o.getString("coverpicurl") + "')\">" + o.getString("name")
						+ "</a></p>");
			}
			return html(g.getString("name"), b);
		});
		actions.put("Home/ProjectDetailsAndroid", p -> {
			JSONObject r = find(projects, "projectid", arg(p, "projectid"));
			if (r == null)
				return html("楼盘不存在", "");
			StringBuilder b = new StringBuilder("<p><img src=\"" + pick(r, "coverpicurl").getString("coverpicurl")
					+ "\"></p>");
			for (JSONObject g : agents)
				if (has(g.getJSONArray("projects"), r.getString("projectid"))) {
					JSONObject o = pick(g, "agentid", "name", "avatarurl");
					b.append("<p><a href=\"javascript:FangJiaKe.toAgent('" + o.getString("agentid") + "_"
							+ o.getString("name") + "_" + o.getString("avatarurl") + "')\">" + o.getString("name")
							+ "</a></p>");
				}
			return html(r.getString("name"), b);
		});
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		try {
			if (path.startsWith("img/")) {
				send(ex, 200, "image/png", png);
			} else if (path.equals("download/youfang.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", "youfang apk".getBytes(StandardCharsets.UTF_8));
			} else if (!actions.containsKey(path)) {
				send(ex, 404, "text/plain; charset=utf-8", ("no such action " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				Map<String, String> p = new HashMap<String, String>();
				parse(ex.getRequestURI().getRawQuery(), p);
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
				String reply;
				synchronized (this) {
					reply = String.valueOf(actions.get(path).run(p));
				}
				send(ex, 200, reply.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8",
						reply.getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	// Form bodies and query strings; empty pairs (the agent page's "&&") are skipped.
	private static void parse(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static String arg(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	// want equals the "any" value, or equals the row's value
	private static boolean fits(String want, String any, String have) {
		return want.equals(any) || want.equals(have);
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	private static boolean has(JSONArray a, String value) throws JSONException {
		for (int i = 0; i < a.length(); i++)
			if (a.getString(i).equals(value))
				return true;
		return false;
	}

	private static JSONObject find(List<JSONObject> rows, String key, String value) {
		for (JSONObject r : rows)
			if (r.optString(key).equals(value))
				return r;
		return null;
	}

	private static <T> List<T> page(List<T> rows, Map<String, String> p) {
		int from = Math.min(Integer.parseInt(arg(p, "index")), rows.size());
		return rows.subList(from, Math.min(from + Integer.parseInt(arg(p, "pagesize")), rows.size()));
	}

	// Copies the keys; image paths get this server's base in front.
	private JSONObject pick(JSONObject src, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			Object v = src.opt(k);
			if ((k.equals("avatarurl") || k.equals("coverpicurl")) && !"".equals(v))
				v = base + v;
			o.put(k, v);
		}
		return o;
	}

	private JSONArray picks(List<JSONObject> rows, String... keys) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows)
			a.put(pick(r, keys));
		return a;
	}

	private static JSONObject result(boolean success, String message) throws JSONException {
		return new JSONObject().put("success", success).put("message", message);
	}

	private static String html(String title, CharSequence body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}

	private JSONObject user(Map<String, String> p) {
		return find(users, "id", arg(p, "uid"));
	}

	private JSONObject update(Map<String, String> p, String... keyValues) throws JSONException {
		JSONObject u = user(p);
		if (u == null)
			return result(false, "用户不存在");
		for (int i = 0; i < keyValues.length; i += 2)
			u.put(keyValues[i], keyValues[i + 1]);
		return result(true, "修改成功");
	}

	private List<JSONObject> projectsOf(JSONObject agent) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : projects)
			if (has(agent.getJSONArray("projects"), r.getString("projectid")))
				l.add(r);
		return l;
	}

	// kind is "agent" or "project"; the target's key is kind + "id"
	private JSONObject favorite(Map<String, String> p, String kind, String id) throws JSONException {
		for (JSONObject f : favorites)
			if (f.getString("uid").equals(arg(p, "uid")) && f.getString("kind").equals(kind)
					&& f.getString("id").equals(id))
				return f;
		return null;
	}

	private JSONObject addFavorite(Map<String, String> p, String kind, String id) throws JSONException {
		if (user(p) == null)
			return result(false, "请先登录");
		if (find(kind.equals("agent") ? agents : projects, kind + "id", id) == null)
			return result(false, "收藏对象不存在");
		if (favorite(p, kind, id) != null)
			return result(false, "已收藏");
		String itemid = String.valueOf(nextItem++);
		favorites.add(new JSONObject().put("itemid", itemid).put("uid", arg(p, "uid")).put("kind", kind).put("id", id));
		return result(true, "收藏成功").put("data", itemid);
	}

	private List<JSONObject> favorited(Map<String, String> p, String kind, List<JSONObject> targets)
			throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject f : favorites)
			if (f.getString("uid").equals(arg(p, "uid")) && f.getString("kind").equals(kind))
				l.add(find(targets, kind + "id", f.getString("id")));
		return l;
	}

	// great-circle distance in km
	private static double km(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}
}
