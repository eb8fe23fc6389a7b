/*
 * The message-tab part of the back-end stand-in (see BackendServer): reminders that apps raise
 * for an account (addEvent; GETEVENTLIST from a timestamp, CHECKEVENTINFO reads one and checks
 * its app in the store, CHECKEVENTS marks all read), notices that users publish to accounts and
 * departments (CREATENOTICE, where the policy "hiddensendnotice" is "0"; GETNOTICELIST from a
 * timestamp, CHECKNOTICE marks read; each recipient's devices get an "ark_affiche" push),
 * advertisements shown at the main screen's start (addAdvertisement; GETADVERTISEMENTINTERLINK)
 * and the administrator's system messages (sendSystemMessage, an "ark_notify" push).
 * Timestamps are milliseconds, one change after another, so a client asks for what changed since.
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

public class Bulletins {

	/** Entries a list answer holds at most; "hasmore" tells of the rest. */
	static final int PAGE = 20;

	private final BackendServer server;
	/** The reminders: each with its owner and, per the reply shape, its fields. */
	private final List<JSONObject> events = new ArrayList<JSONObject>();
	/** The notices by noticeuuid, with their recipients. */
	private final Map<String, JSONObject> notices = new LinkedHashMap<String, JSONObject>();
	/** loginName + "/" + noticeuuid to its status ("0" unread) and stamp for that reader. */
	private final Map<String, long[]> reads = new LinkedHashMap<String, long[]>();
	private final List<JSONObject> advertisements = new ArrayList<JSONObject>();
	private long clock;

	Bulletins(BackendServer server) {
		this.server = server;
	}

	private long tick() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	/** An app raises a reminder for an account; returns its event id. */
	public synchronized String addEvent(String loginName, String appid, String appname, String title, String summary)
			throws JSONException {
		long stamp = tick();
		String id = "e" + stamp;
		AppStore.App app = server.getAppStore().getApp(appid);
		events.add(new JSONObject().put("owner", loginName).put("eventid", id).put("appid", appid).put("appname", appname)
				.put("apptype", app == null ? "" : app.apptype).put("appversion", app == null ? "" : app.version)
				.put("eventtype", "0").put("title", title).put("summary", summary).put("params", "")
				.put("timeseconds", String.valueOf(stamp)).put("timestamp", String.valueOf(stamp)));
		return id;
	}

	/** An advertisement shown from start to end (milliseconds) that opens an app of the store. */
	public synchronized void addAdvertisement(String id, long start, long end, byte[] png, String appid, String scheme)
			throws JSONException {
		String path = "ad/" + id + ".png";
		server.putFile(path, png);
		AppStore.App app = server.getAppStore().getApp(appid);
		advertisements.add(new JSONObject().put("id", id).put("starttime", String.valueOf(start))
				.put("endtime", String.valueOf(end)).put("imgurl", path).put("appType", app == null ? "" : app.apptype)
				.put("appid", appid).put("scheme", scheme));
	}

	/** The administrator's system message to an account's devices; returns how many got it. */
	public int sendSystemMessage(String loginName, String titlehead, String title) throws JSONException {
		return server.pushTo(server.accountByName(loginName),
				new JSONObject().put("titlehead", titlehead).put("title", title).toString(), "ark_notify");
	}

	/** The answer to a message-tab call, or null when cmd is not one. */
	JSONObject handle(String cmd, JSONObject b, BackendServer.Account a) throws JSONException {
		if ("CREATENOTICE".equals(cmd)) {
			return createNotice(a, b);
		}
		synchronized (this) {
			if ("GETEVENTLIST".equals(cmd)) {
				return eventList(a, BackendServer.number(b.optString("timestamp")));
			} else if ("CHECKEVENTS".equals(cmd) || "CHECKEVENTINFO".equals(cmd)) {
				long upTo = BackendServer.number(b.optString("timestamp"));
				for (JSONObject e : events) {
					if (e.getString("owner").equals(a.loginName) && "0".equals(e.getString("eventtype"))
							&& ("CHECKEVENTS".equals(cmd) ? BackendServer.number(e.getString("timestamp")) <= upTo
									: e.getString("eventid").equals(b.optString("eventid")))) {
						e.put("eventtype", "1").put("timestamp", String.valueOf(tick()));
					}
				}
				return "CHECKEVENTS".equals(cmd) ? BackendServer.result("0", "") : server.getAppStore().handle("CHECKAPPINFO", b, a);
			} else if ("GETNOTICELIST".equals(cmd)) {
				return noticeList(a, BackendServer.number(b.optString("timestamp")));
			} else if ("CHECKNOTICE".equals(cmd)) {
				for (Map.Entry<String, long[]> e : reads.entrySet()) {
					String uuid = e.getKey().substring(e.getKey().indexOf('/') + 1);
					if (e.getKey().startsWith(a.loginName + "/") && e.getValue()[0] == 0 && (uuid.equals(b.optString("noticeuuid"))
							|| (b.has("timestamp") && e.getValue()[1] <= BackendServer.number(b.optString("timestamp"))))) {
						e.setValue(new long[] { 1, tick() });
					}
				}
				return BackendServer.result("0", "");
			} else if ("GETADVERTISEMENTINTERLINK".equals(cmd)) {
				return advertisements(b);
			}
		}
		return null;
	}

	private JSONObject eventList(BackendServer.Account a, long since) throws JSONException {
		List<JSONObject> changed = new ArrayList<JSONObject>();
		for (JSONObject e : events) {
			if (e.getString("owner").equals(a.loginName) && BackendServer.number(e.getString("timestamp")) > since) {
				changed.add(e);
			}
		}
		changed.sort((x, y) -> Long.compare(BackendServer.number(x.optString("timestamp")),
				BackendServer.number(y.optString("timestamp"))));
		JSONArray list = new JSONArray();
		for (int i = 0; i < changed.size() && i < PAGE; i++) {
			JSONObject e = new JSONObject(changed.get(i).toString());
			e.remove("owner");
			list.put(e);
			since = BackendServer.number(e.getString("timestamp"));
		}
		return BackendServer.result("0", "").put("eventlist", list).put("timestamp", String.valueOf(since))
				.put("hasmore", changed.size() > PAGE);
	}

	private JSONObject createNotice(BackendServer.Account a, JSONObject b) throws JSONException {
		synchronized (a) {
			if (!"0".equals(a.policies.get("hiddensendnotice"))) {
				return BackendServer.result("1", "没有发布通知的权限");
			}
		}
		if (b.optString("title").trim().length() == 0 || b.optString("content").trim().length() == 0) {
			return BackendServer.result("1", "标题和正文不能为空");
		}
		List<String> to = new ArrayList<String>();
		for (String key : new String[] { "loginids", "depuuids" }) {
			JSONArray ids = b.optJSONArray(key);
			for (int i = 0; ids != null && i < ids.length(); i++) {
				String id = ids.getString(i);
				// a contact's login name may carry the enterprise id ("bob@ec9")
				to.add(id.endsWith("@" + server.getEcid()) ? id.substring(0, id.lastIndexOf('@')) : id);
			}
		}
		if (to.isEmpty()) {
			return BackendServer.result("1", "请选择接收人");
		}
		JSONObject n;
		synchronized (this) {
			String content = b.getString("content");
			JSONArray attachments = new JSONArray();
			JSONArray fileids = b.optJSONArray("fileids");
			for (int i = 0; fileids != null && i < fileids.length(); i++) {
				BackendServer.Upload u = server.getUpload(fileids.getString(i));
				if (u != null && u.isComplete()) {
					server.putFile("notice/" + u.fileId, u.getData());
					attachments.put(new JSONObject().put("attachmentuuid", u.fileId).put("attachmentname", u.fileName)
							.put("attachmentsize", String.valueOf(u.length)).put("ispreview", "0"));
				}
			}
			long created = tick();
			n = new JSONObject().put("noticeuuid", "n" + created).put("created", created).put("title", b.getString("title"))
					.put("summary", content.length() > 50 ? content.substring(0, 50) : content).put("content", content)
					.put("source", a.name).put("attachments", attachments).put("recipients", new JSONArray(to))
					.put("noticetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			notices.put(n.getString("noticeuuid"), n);
		}
		String push = new JSONObject().put("title", n.getString("title")).toString();
		for (String id : to) {
			server.pushTo(server.accountByName(id), push, "ark_affiche");
		}
		return BackendServer.result("0", "").put("noticeuuid", n.getString("noticeuuid"));
	}

	/** A notice reaches an account named among its recipients, or whose department is. */
	private boolean reaches(JSONObject n, BackendServer.Account a) throws JSONException {
		JSONArray to = n.getJSONArray("recipients");
		for (int i = 0; i < to.length(); i++) {
			if (to.getString(i).equals(a.loginName) || to.getString(i).equals(a.department)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject noticeList(BackendServer.Account a, long since) throws JSONException {
		List<JSONObject> changed = new ArrayList<JSONObject>();
		for (JSONObject n : notices.values()) {
			String key = a.loginName + "/" + n.getString("noticeuuid");
			if (!reads.containsKey(key) && reaches(n, a)) {
				reads.put(key, new long[] { 0, n.getLong("created") });
			}
			long[] r = reads.get(key);
			if (r != null && r[1] > since) {
				JSONObject o = new JSONObject(n.toString()).put("status", String.valueOf(r[0])).put("stamp", r[1]);
				o.remove("recipients");
				o.remove("created");
				changed.add(o);
			}
		}
		changed.sort((x, y) -> Long.compare(x.optLong("stamp"), y.optLong("stamp")));
		JSONArray list = new JSONArray();
		for (int i = 0; i < changed.size() && i < PAGE; i++) {
			list.put(changed.get(i));
			since = changed.get(i).getLong("stamp");
		}
		return BackendServer.result("0", "").put("noticelist", list).put("timestamp", String.valueOf(since))
				.put("hasmore", changed.size() > PAGE);
	}

	/** The advertisements showing now, and the store's word on the apps they open. */
	private JSONObject advertisements(JSONObject b) throws JSONException {
		long now = System.currentTimeMillis();
		JSONArray ads = new JSONArray();
		JSONArray apps = new JSONArray();
		for (JSONObject ad : advertisements) {
			if (BackendServer.number(ad.getString("starttime")) <= now && now <= BackendServer.number(ad.getString("endtime"))) {
				ads.put(ad);
				AppStore.App app = server.getAppStore().getApp(ad.getString("appid"));
				if (app != null) {
					String held = "";
					JSONArray applications = b.optJSONArray("applications");
					for (int i = 0; applications != null && i < applications.length(); i++) {
						JSONObject o = applications.getJSONObject(i);
						held = app.appid.equals(o.optString("appid")) ? o.optString("appversion") : held;
					}
					JSONObject check = server.getAppStore().handle("CHECKAPPINFO",
							new JSONObject().put("appid", app.appid).put("appversion", held), null);
					apps.put(check.put("scheme", ad.getString("scheme")).put("appversion", app.version));
				}
			}
		}
		return BackendServer.result("0", "").put("advertisements", ads).put("appinfo", apps);
	}
}
