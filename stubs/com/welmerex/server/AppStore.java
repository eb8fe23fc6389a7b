/*
 * The app store part of the back-end stand-in (see BackendServer): categories, the app list (by
 * page, by category, by keyword), details, comments, download addresses, the update list of the
 * apps a client holds, app checks and open reports. Apps are added with addApp; a package given
 * to an app is served for download at /clientdownload?apps/<appid>_<version>.zip.
 */
package com.welmerex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppStore {

	/** One app of the store. */
	public static class App {
		public final String appid;
		public final String apptype;
		public String name;
		public String version;
		public String category;
		public String description = "";
		public String author = "";
		public String updateLog = "";
		public String html5url = "";
		public String artworkurl = "";
		public String releaseDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		/** An update of this app must be taken. */
		public boolean forcedUpdate;
		/** Every client is to install this app. */
		public boolean mustInstall;
		String packagePath = "";
		long packageSize;
		int installedCount;
		int openCount;
		final List<JSONObject> comments = new ArrayList<JSONObject>();

		App(String appid, String apptype, String name, String version, String category) {
			this.appid = appid;
			this.apptype = apptype;
			this.name = name;
			this.version = version;
			this.category = category;
		}

		/** Times the app was opened, as clients reported. */
		public synchronized int getOpenCount() {
			return openCount;
		}

		synchronized String starNumber() {
			if (comments.isEmpty()) {
				return "0";
			}
			int sum = 0;
			for (JSONObject c : comments) {
				sum += BackendServer.toInt(c.optString("starnumber"));
			}
			return String.valueOf(Math.round((float) sum / comments.size()));
		}
	}

	private final BackendServer server;
	private final Map<String, App> apps = new LinkedHashMap<String, App>();

	AppStore(BackendServer server) {
		this.server = server;
	}

	/** Adds (or replaces) an app: its id, type ("2" Android, "4" HTML5 ...), name, version, category. */
	public synchronized App addApp(String appid, String apptype, String name, String version, String category) {
		App app = new App(appid, apptype, name, version, category);
		apps.put(appid, app);
		return app;
	}

	/** Publishes a new version of an app with its package. */
	public synchronized void publish(String appid, String version, byte[] pkg) {
		App app = apps.get(appid);
		app.version = version;
		app.packagePath = "apps/" + appid + "_" + version + ".zip";
		app.packageSize = pkg.length;
		server.putFile(app.packagePath, pkg);
	}

	/** Withdraws an app from the store: clients holding it are told to remove it. */
	public synchronized void remove(String appid) {
		apps.remove(appid);
	}

	public synchronized App getApp(String appid) {
		return apps.get(appid);
	}

	/** The answer to a store call, or null when cmd is not one. */
	synchronized JSONObject handle(String cmd, JSONObject b, BackendServer.Account account) throws JSONException {
		if ("GETAPPCATEGORYLIST".equals(cmd)) {
			return categoryList();
		} else if ("GETAPPCATEGORY".equals(cmd)) {
			return categoriesOf(b.optJSONArray("appIdList"), account);
		} else if ("GETAPPLIST".equals(cmd)) {
			return page(new ArrayList<App>(apps.values()), b);
		} else if ("GETAPPLISTBYCATEGORY".equals(cmd)) {
			List<App> list = new ArrayList<App>();
			for (App a : apps.values()) {
				if (a.category.equals(b.optString("appcategory"))) {
					list.add(a);
				}
			}
			return page(list, b);
		} else if ("GETAPPLISTFORKEYWORD".equals(cmd)) {
			String key = b.optString("keyword").toLowerCase(Locale.ROOT);
			List<App> list = new ArrayList<App>();
			for (App a : apps.values()) {
				if (key.length() > 0 && (a.name.toLowerCase(Locale.ROOT).contains(key)
						|| a.description.toLowerCase(Locale.ROOT).contains(key))) {
					list.add(a);
				}
			}
			JSONObject r = page(list, new JSONObject().put("applications", b.optJSONArray("applications"))
					.put("appindex", 1).put("size", Math.max(1, list.size())));
			return r;
		} else if ("GETAPPDETAILS".equals(cmd)) {
			return details(b);
		} else if ("GETAPPEVALUATION".equals(cmd)) {
			return comments(b);
		} else if ("APPEVALUATION".equals(cmd)) {
			return comment(b, account);
		} else if ("GETAPPDOWNLOADURL".equals(cmd)) {
			return downloadUrl(b, account);
		} else if ("GETAPPUPDATELIST".equals(cmd)) {
			return updateList(b);
		} else if ("CHECKAPPINFO".equals(cmd)) {
			return check(b);
		} else if ("REPORTOPENAPPINFO".equals(cmd)) {
			App app = apps.get(b.optString("appid"));
			if (app == null) {
				return BackendServer.result("1", "no such app");
			}
			synchronized (app) {
				app.openCount++;
			}
			return BackendServer.result("0", "");
		}
		return null;
	}

	private JSONObject categoryList() throws JSONException {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (App a : apps.values()) {
			Integer n = counts.get(a.category);
			counts.put(a.category, n == null ? 1 : n + 1);
		}
		JSONArray arr = new JSONArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			arr.put(new JSONObject().put("appcategory", e.getKey()).put("appnumber", e.getValue())
					.put("artworkrul", ""));
		}
		return BackendServer.result("0", "").put("applicationcategory", arr);
	}

	/** The built-in apps of the client (type "22") and the module that grants each. */
	private static final String[][] BUILT_IN = {{"com.welmerex.mobileark.content_mcm", "content"},
			{"com.welmerex.mobileark.content_contact", "contact"}, {"com.welmerex.mobileark.content_quanzi", "quanzi"}};

	/**
	 * The given app ids grouped by their category, categories in store order; a built-in app that
	 * the login grants and the store does not place comes under 未分类, last.
	 */
	private JSONObject categoriesOf(JSONArray ids, BackendServer.Account account) throws JSONException {
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		for (App a : apps.values()) {
			if (!groups.containsKey(a.category)) {
				groups.put(a.category, new JSONArray());
			}
		}
		for (int i = 0; ids != null && i < ids.length(); i++) {
			App a = apps.get(ids.optString(i));
			if (a != null) {
				groups.get(a.category).put(a.appid);
			}
			for (String[] builtIn : BUILT_IN) {
				if (a == null && account != null && builtIn[0].equals(ids.optString(i)) && account.modules.contains(builtIn[1])) {
					if (!groups.containsKey("未分类")) {
						groups.put("未分类", new JSONArray());
					}
					groups.get("未分类").put(builtIn[0]);
				}
			}
		}
		JSONArray arr = new JSONArray();
		for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
			if (e.getValue().length() > 0) {
				arr.put(new JSONObject().put("category", e.getKey()).put("appIdList", e.getValue()));
			}
		}
		return BackendServer.result("0", "").put("appCategory", arr);
	}

	/** One page (appindex from 1, size) of the list, with the flags against the client's apps. */
	private JSONObject page(List<App> list, JSONObject b) throws JSONException {
		Map<String, String> held = heldVersions(b.optJSONArray("applications"));
		int size = Math.max(1, b.optInt("size", 10));
		int from = (Math.max(1, b.optInt("appindex", 1)) - 1) * size;
		JSONArray arr = new JSONArray();
		for (int i = from; i < list.size() && i < from + size; i++) {
			arr.put(appJson(list.get(i), held.get(list.get(i).appid)));
		}
		return BackendServer.result("0", "").put("applicationinfos", arr)
				.put("hasmore", from + size < list.size() ? "1" : "0");
	}

	/** appid to the version the client holds. */
	private static Map<String, String> heldVersions(JSONArray applications) {
		Map<String, String> held = new LinkedHashMap<String, String>();
		for (int i = 0; applications != null && i < applications.length(); i++) {
			JSONObject o = applications.optJSONObject(i);
			if (o != null) {
				held.put(o.optString("applicationid"), o.optString("applicationversion"));
			}
		}
		return held;
	}

	/** "" not held, "2" held at the latest version, "1" a forced update, "0" an update. */
	private static String updateFlag(App app, String heldVersion) {
		if (heldVersion == null) {
			return "";
		}
		if (BackendServer.compareVersions(heldVersion, app.version) >= 0) {
			return "2";
		}
		return app.forcedUpdate ? "1" : "0";
	}

	private JSONObject appJson(App a, String heldVersion) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("appid", a.appid);
		o.put("appname", a.name);
		o.put("apptype", a.apptype);
		o.put("version", a.version);
		o.put("filesize", String.valueOf(a.packageSize));
		o.put("downloadurl", a.packagePath);
		o.put("artworkurl", a.artworkurl);
		o.put("updateflag", updateFlag(a, heldVersion));
		o.put("author", a.author);
		o.put("briefdescription", a.description);
		o.put("releasedate", a.releaseDate);
		o.put("updatelog", a.updateLog);
		o.put("starnumber", a.starNumber());
		synchronized (a) {
			o.put("installedcount", String.valueOf(a.installedCount));
			o.put("comments", String.valueOf(a.comments.size()));
		}
		o.put("isdiffupgrade", 0);
		o.put("appcategory", a.category);
		o.put("html5url", a.html5url);
		return o;
	}

	private JSONObject details(JSONObject b) throws JSONException {
		App a = apps.get(b.optString("appid"));
		if (a == null) {
			return BackendServer.result("1", "no such app");
		}
		JSONObject r = appJson(a, b.has("appversion") ? b.optString("appversion") : null);
		r.put("resultcode", "0");
		r.put("resultmessage", "");
		r.put("appcategoryuuid", a.category);
		r.put("html5opentype", "0");
		r.put("thirdhttpurl", "");
		r.put("screenshoturls", new JSONArray());
		synchronized (a) {
			JSONArray latest = new JSONArray();
			for (int i = a.comments.size() - 1; i >= 0 && latest.length() < 3; i--) {
				latest.put(a.comments.get(i));
			}
			r.put("commentinfos", latest);
		}
		return r;
	}

	/** Comments, newest first, by page (appindex from 1, size). */
	private JSONObject comments(JSONObject b) throws JSONException {
		App a = apps.get(b.optString("appid"));
		if (a == null) {
			return BackendServer.result("1", "no such app");
		}
		int size = Math.max(1, b.optInt("size", 10));
		int from = (Math.max(1, b.optInt("appindex", 1)) - 1) * size;
		JSONArray arr = new JSONArray();
		int total;
		synchronized (a) {
			total = a.comments.size();
			for (int i = from; i < total && i < from + size; i++) {
				arr.put(a.comments.get(total - 1 - i));
			}
		}
		return BackendServer.result("0", "").put("commentinfos", arr).put("hasmore", from + size < total ? "1" : "0")
				.put("starnumber", a.starNumber()).put("comments", String.valueOf(total));
	}

	private JSONObject comment(JSONObject b, BackendServer.Account account) throws JSONException {
		App a = apps.get(b.optString("appid"));
		if (a == null) {
			return BackendServer.result("1", "no such app");
		}
		int star = BackendServer.toInt(b.optString("starnumber"));
		if (star < 1 || star > 5) {
			return BackendServer.result("1", "star number must be 1 to 5");
		}
		JSONObject c = new JSONObject();
		c.put("loginid", account.loginName);
		c.put("starnumber", String.valueOf(star));
		c.put("commentinfo", b.optString("message"));
		c.put("commenttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		c.put("appversion", b.optString("appversion"));
		synchronized (a) {
			a.comments.add(c);
		}
		return BackendServer.result("0", "");
	}

	/** A client fetches a whole package (the store list's download, or the address below): one more install. */
	synchronized void countInstall(String path) {
		for (App a : apps.values()) {
			if (a.packagePath.length() > 0 && a.packagePath.equals(path)) {
				synchronized (a) {
					a.installedCount++;
				}
			}
		}
	}

	/** The package address of an app's latest version. */
	synchronized JSONObject downloadUrl(JSONObject b, BackendServer.Account account) throws JSONException {
		App a = apps.get(b.optString("appid"));
		if (a == null || a.packagePath.length() == 0) {
			return BackendServer.result("1", "no package for " + b.optString("appid"));
		}
		JSONObject r = BackendServer.result("0", "");
		r.put("downloadurl", a.packagePath);
		r.put("appid", a.appid);
		r.put("applicationname", a.name);
		r.put("apptype", a.apptype);
		r.put("latestversion", a.version);
		r.put("artworkurl", a.artworkurl);
		r.put("filesize", String.valueOf(a.packageSize));
		r.put("isdiffupgrade", 0);
		return r;
	}

	/**
	 * Against the apps the client holds: newer versions to take ("upgradeapps"), apps the store no
	 * longer has ("uninstallapps"), and must-install apps the client lacks ("mustinstallapps").
	 */
	private JSONObject updateList(JSONObject b) throws JSONException {
		Map<String, String> held = heldVersions(b.optJSONArray("applications"));
		JSONArray upgrade = new JSONArray();
		JSONArray uninstall = new JSONArray();
		JSONArray must = new JSONArray();
		for (Map.Entry<String, String> e : held.entrySet()) {
			App a = apps.get(e.getKey());
			if (a == null) {
				uninstall.put(new JSONObject().put("applicationid", e.getKey()));
			} else if (BackendServer.compareVersions(e.getValue(), a.version) < 0) {
				JSONObject o = installJson(a);
				o.put("latestversion", a.version);
				o.put("updatescription", a.updateLog);
				o.put("updateflag", updateFlag(a, e.getValue()));
				o.put("isdiffupgrade", 0);
				upgrade.put(o);
			}
		}
		for (App a : apps.values()) {
			if (a.mustInstall && !held.containsKey(a.appid)) {
				must.put(installJson(a));
			}
		}
		return BackendServer.result("0", "").put("upgradeapps", upgrade).put("installapps", new JSONArray())
				.put("uninstallapps", uninstall).put("mustinstallapps", must);
	}

	private static JSONObject installJson(App a) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("applicationid", a.appid);
		o.put("applicationname", a.name);
		o.put("appversion", a.version);
		o.put("apptype", a.apptype);
		o.put("artworkurl", a.artworkurl);
		o.put("downloadurl", a.packagePath);
		o.put("filesize", String.valueOf(a.packageSize));
		return o;
	}

	/** May the client open this app, and is its version the latest ("-1" for an unknown app). */
	private JSONObject check(JSONObject b) throws JSONException {
		App a = apps.get(b.optString("appid"));
		if (a == null) {
			return BackendServer.result("-1", "no such app");
		}
		JSONObject r = BackendServer.result("0", "");
		r.put("appid", a.appid);
		r.put("appname", a.name);
		r.put("apptype", a.apptype);
		r.put("appversion", b.optString("appversion"));
		r.put("latestversion", a.version);
		r.put("downloadurl", a.packagePath);
		r.put("filesize", String.valueOf(a.packageSize));
		r.put("updateflag", b.optString("appversion").length() == 0 ? "" : updateFlag(a, b.optString("appversion")));
		r.put("updatescription", a.updateLog);
		r.put("html5url", a.html5url);
		r.put("artworkurl", a.artworkurl);
		return r;
	}
}
