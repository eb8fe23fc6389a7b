/*
 * The service gateway part of the back-end stand-in (see BackendServer), on plain HTTP: the
 * address the log-in answer hands out as "mossslurl", which the app keeps as GlobalSet.MOSSSL_URL
 * and GlobalSet.CHANNEL_URL. At /api it serves message collection (collector.http requests, form
 * posts through DefaultFhClient: mapps.im.message.favorite.add / get / query / del, answering
 * "code" "1") and channels (channel.http requests, GETs through HttpHandler:
 * mapps.content.channel.get / channel.query, mapps.content.get / getbyid / getbycontentid,
 * answering "code" "1"); /filedl/<id> and /imgd/<id> serve collected files and their pictures.
 * Channels and their contents are added with addChannel and Channel.publish. The MOS stand-in,
 * which the log-in answer may hand out as "mossslurl" instead, serves these at its address too (serve).
 */
package com.welmerex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Imitates a service gateway over HTTP, keeping all state in memory: channels with their followers
 * and published contents, each account's collected messages, and files served at /filedl/<id> and
 * /imgd/<id>. For each /api call, handleApi merges the query string with a form or multipart body
 * into one parameter map, looks up the session, and sends the "method" to collection or channels;
 * both run under the Gateway lock. The shared clock gives a stamp to every collection add, every
 * removal and every Channel.publish, so a "get" call returns only the changes made after the
 * timestamp it passes. Call start before getUrl, because getUrl reads the port of the started
 * server.
 */
public class Gateway {

	/** A channel (subscription account) and what it published. */
	public static class Channel {
		public final String code;
		public final String name;
		public String description = "";
		public String summary = "";
		public String type = "1";
		final Set<String> followers = new LinkedHashSet<String>();
		final List<JSONObject> contents = new ArrayList<JSONObject>();
		private final Gateway gateway;

		Channel(Gateway gateway, String code, String name) {
			this.gateway = gateway;
			this.code = code;
			this.name = name;
		}

		/** The account follows the channel. */
		public Channel follow(String loginName) {
			synchronized (gateway) {
				followers.add(loginName);
			}
			return this;
		}

		/** Publishes a content; returns its id. Its page is /content/<id>. */
		public String publish(String title, String author, String summary) {
			synchronized (gateway) {
				long stamp = ++gateway.clock;
				String id = code + "-" + stamp;
				Date now = new Date();
				JSONObject c = new JSONObject();
				try {
					c.put("content_id", id);
					c.put("content_title", title);
					c.put("content_author", author);
					c.put("summary", summary);
					c.put("thumb_imageid", "");
					c.put("content_url", "/content/" + id);
					c.put("commcount", "0");
					c.put("commentflg", "1");
					c.put("publish_time", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
					c.put("publish_stamp", new SimpleDateFormat("HH:mm:ss", Locale.US).format(now));
					c.put("stamp", stamp);
				} catch (JSONException e) {
					throw new IllegalArgumentException(e);
				}
				contents.add(c);
				return id;
			}
		}
	}

	/** A collected message of one account. */
	static class Collected {
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		final long stamp;

		Collected(long stamp) {
			this.stamp = stamp;
		}
	}

	private final BackendServer backend;
	private final Map<String, Channel> channels = new LinkedHashMap<String, Channel>();
	/** loginName to its collection, by fid. */
	private final Map<String, Map<String, Collected>> collections = new HashMap<String, Map<String, Collected>>();
	/** loginName to fid to the stamp of its removal. */
	private final Map<String, Map<String, Long>> removed = new HashMap<String, Map<String, Long>>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Orders changes: collection and channel timestamps are its values. */
	long clock;
	private HttpServer server;
	private ExecutorService executor;
	private final HttpHandler fileHandler = new HttpHandler() {
		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			byte[] data = files.get(URLDecoder.decode(path.substring(path.indexOf('/', 1) + 1), "UTF-8"));
			if (data == null) {
				BackendServer.sendText(ex, 404, "no such file");
				return;
			}
			ex.sendResponseHeaders(200, data.length);
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}
	};

	Gateway(BackendServer backend) {
		this.backend = backend;
	}

	public synchronized Channel addChannel(String code, String name) {
		Channel c = new Channel(this, code, name);
		channels.put(code, c);
		return c;
	}

	/** A file collected messages refer to: /filedl/<id>, and /imgd/<id> for its picture. */
	public void putFile(String id, byte[] data) {
		files.put(id, data);
	}

	/** The fields of an account's collected messages, oldest first. */
	public synchronized List<Map<String, String>> getCollection(String loginName) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, Collected> c = collections.get(loginName);
		if (c != null) {
			for (Collected item : c.values()) {
				list.add(new LinkedHashMap<String, String>(item.fields));
			}
		}
		return list;
	}

	void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(BackendServer.HOST, 0), 0);
		server.createContext("/api", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleApi(ex);
			}
		});
		server.createContext("/filedl/", fileHandler);
		server.createContext("/imgd/", fileHandler);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/** Serves a call to /api, /filedl/ or /imgd/ that came to another server's address. */
	public void serve(HttpExchange ex) throws IOException {
		if (ex.getRequestURI().getPath().startsWith("/api")) {
			handleApi(ex);
		} else {
			fileHandler.handle(ex);
		}
	}

	/** http://127.0.0.1:port, the address the log-in answer hands out. */
	public String getUrl() {
		return "http://" + BackendServer.HOST + ":" + server.getAddress().getPort();
	}

	private void handleApi(HttpExchange ex) throws IOException {
		try {
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> fileParts = new HashMap<String, byte[]>();
			parseQuery(ex.getRequestURI().getRawQuery(), params);
			byte[] body = BackendServer.readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, fileParts);
			} else if (body.length > 0) {
				parseQuery(new String(body, StandardCharsets.UTF_8), params);
			}
			String method = params.get("method");
			String username = params.get("username");
			String login = username == null || username.lastIndexOf('@') < 0 ? username
					: username.substring(0, username.lastIndexOf('@'));
			BackendServer.Session session = backend.sessionOf(ex, params.get("mpsession"));
			JSONObject answer;
			if (method == null) {
				answer = fail("no method");
			} else if (method.startsWith("mapps.im.message.favorite.")) {
				if (session == null || !session.account.loginName.equals(login)
						|| !session.secretToken.equals(params.get("sessionId"))) {
					answer = fail("invalid session");
				} else {
					answer = collection(method.substring("mapps.im.message.favorite.".length()), login, params, fileParts);
				}
			} else if (method.startsWith("mapps.content.")) {
				if (session == null && ex.getRequestHeaders().getFirst("Cookie") == null && params.get("mpsession") == null) {
					answer = fail("no session");
				} else if (session == null || !session.account.loginName.equals(login)) {
					answer = new JSONObject().put("code", "-100").put("message", "session timeout");
				} else {
					answer = channels(method.substring("mapps.content.".length()), login, params);
				}
			} else {
				answer = fail("unknown method " + method);
			}
			BackendServer.sendJson(ex, 200, answer);
		} catch (JSONException e) {
			BackendServer.sendText(ex, 400, "bad request: " + e.getMessage());
		} catch (RuntimeException e) {
			BackendServer.sendText(ex, 500, String.valueOf(e));
		}
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("code", "0").put("message", message);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", "1");
	}

	// ------------------------------------------------------------------ message collection

	private synchronized JSONObject collection(String op, String login, Map<String, String> p,
			Map<String, byte[]> fileParts) throws JSONException {
		Map<String, Collected> mine = collections.get(login);
		if (mine == null) {
			mine = new LinkedHashMap<String, Collected>();
			collections.put(login, mine);
		}
		Map<String, Long> gone = removed.get(login);
		if (gone == null) {
			gone = new LinkedHashMap<String, Long>();
			removed.put(login, gone);
		}
		if ("add".equals(op)) {
			if (isEmpty(p.get("ftype"))) {
				return fail("no type");
			}
			Collected c = new Collected(++clock);
			String fid = String.valueOf(c.stamp);
			c.fields.put("fid", fid);
			for (String k : new String[] { "ftitle", "ftype", "fcontent", "ffilesource", "filesize", "timelength",
					"imaccount", "imgroup", "msgcontent", "sliceindex" }) {
				c.fields.put(k, p.containsKey(k) ? p.get(k) : "");
			}
			c.fields.put("susername", p.containsKey("fusername") ? p.get("fusername") : "");
			c.fields.put("sdisplayname", p.containsKey("fdisplayname") ? p.get("fdisplayname") : "");
			c.fields.put("createtime", String.valueOf(System.currentTimeMillis()));
			byte[] image = fileParts.get("fimage");
			if (image != null) {
				// the picture is served at /imgd/<title>, where the app looks for it
				if (isEmpty(c.fields.get("ftitle"))) {
					c.fields.put("ftitle", "collect-" + fid);
				}
				files.put(c.fields.get("ftitle"), image);
			}
			mine.put(fid, c);
			return ok().put("fid", fid);
		} else if ("get".equals(op)) {
			long since = BackendServer.number(p.get("timestamp"));
			JSONArray list = new JSONArray();
			for (Collected c : mine.values()) {
				if (c.stamp > since) {
					list.put(new JSONObject(c.fields));
				}
			}
			StringBuilder del = new StringBuilder();
			for (Map.Entry<String, Long> e : gone.entrySet()) {
				if (e.getValue() > since) {
					del.append(del.length() > 0 ? "," : "").append(e.getKey());
				}
			}
			return ok().put("newlist", list).put("dellist", del.toString()).put("timestamp", String.valueOf(clock));
		} else if ("query".equals(op)) {
			String condition = p.containsKey("condition") ? p.get("condition") : "";
			int from = BackendServer.toInt(p.get("from"));
			int limit = Math.max(1, BackendServer.toInt(p.get("limit")));
			List<Collected> hits = new ArrayList<Collected>();
			for (Collected c : mine.values()) {
				if (contains(c.fields.get("ftitle"), condition) || contains(c.fields.get("fcontent"), condition)
						|| contains(c.fields.get("sdisplayname"), condition) || contains(imText(c), condition)) {
					hits.add(0, c);
				}
			}
			JSONArray list = new JSONArray();
			for (int i = from; i < hits.size() && i < from + limit; i++) {
				list.put(new JSONObject(hits.get(i).fields));
			}
			return ok().put("newlist", list);
		} else if ("del".equals(op)) {
			String fid = p.get("fid");
			if (fid == null || mine.remove(fid) == null) {
				return fail("no such item " + fid);
			}
			gone.put(fid, ++clock);
			return ok();
		}
		return fail("unknown method " + op);
	}

	/** The text of the collected IM message (msgcontent, Base64). */
	private static String imText(Collected c) {
		String m = c.fields.get("msgcontent");
		if (isEmpty(m)) {
			return "";
		}
		try {
			return new String(Base64.getMimeDecoder().decode(m), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static boolean contains(String text, String part) {
		return text != null && part.length() > 0 && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
	}

	// ------------------------------------------------------------------ channels

	private synchronized JSONObject channels(String op, String login, Map<String, String> p) throws JSONException {
		if ("channel.get".equals(op)) {
			JSONArray arr = new JSONArray();
			for (Channel c : channels.values()) {
				if (c.followers.contains(login)) {
					arr.put(channelJson(c, login));
				}
			}
			return ok().put("channels", arr);
		} else if ("channel.query".equals(op)) {
			String key = p.containsKey("channel") ? p.get("channel") : "";
			JSONArray arr = new JSONArray();
			for (Channel c : channels.values()) {
				if (c.code.equals(key) || contains(c.name, key)) {
					arr.put(channelJson(c, login));
				}
			}
			return ok().put("channels", arr);
		} else if ("get".equals(op)) {
			long since = BackendServer.number(p.get("timestamp"));
			String only = p.get("channelCode");
			int limit = p.containsKey("limit") ? BackendServer.toInt(p.get("limit")) : Integer.MAX_VALUE;
			JSONArray arr = new JSONArray();
			for (Channel c : channels.values()) {
				if (only != null ? !c.code.equals(only) : !c.followers.contains(login)) {
					continue;
				}
				JSONArray groups = new JSONArray();
				int n = 0;
				for (int i = c.contents.size() - 1; i >= 0 && n < limit; i--) {
					JSONObject content = c.contents.get(i);
					if (content.getLong("stamp") > since) {
						groups.put(new JSONObject().put("publish_time", content.getString("publish_time"))
								.put("publish_stamp", content.getString("publish_stamp"))
								.put("contents", new JSONArray().put(content)));
						n++;
					}
				}
				arr.put(new JSONObject().put("channel_code", c.code).put("contents_list", groups));
			}
			return ok().put("channels", arr).put("timestamp", String.valueOf(clock));
		} else if ("getbycontentid".equals(op) || "getbyid".equals(op)) {
			String id = "getbyid".equals(op) ? p.get("contentgid") : p.get("contentid");
			for (Channel c : channels.values()) {
				for (JSONObject content : c.contents) {
					if (content.getString("content_id").equals(id)) {
						return "getbyid".equals(op) ? ok().put("contents", new JSONArray().put(content))
								: ok().put("content", content);
					}
				}
			}
			return fail("no such content " + id);
		}
		return fail("unknown method " + op);
	}

	private static JSONObject channelJson(Channel c, String login) throws JSONException {
		return new JSONObject().put("channel_name", c.name).put("channel_code", c.code).put("channel_type", c.type)
				.put("jianpin", c.code).put("logo_id", "").put("description", c.description).put("summary", c.summary)
				.put("showtype", "0").put("is_attention", c.followers.contains(login) ? "1" : "0")
				.put("menus", new JSONArray());
	}

	// ------------------------------------------------------------------ parsing

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static void parseQuery(String query, Map<String, String> into) {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			try {
				if (eq > 0) {
					into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** multipart/form-data parts: text fields into params, parts with a file name into files. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, byte[]> files) {
		byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, marker, 0);
		while (at >= 0) {
			int start = at + marker.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, marker, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
			String name = attribute(head, "name");
			if (name != null) {
				if (attribute(head, "filename") != null) {
					files.put(name, content);
				} else {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static String attribute(String head, String key) {
		String k = (key.equals("name") ? ";name=\"" : "filename=\"");
		int i = head.indexOf(k);
		if (i < 0) {
			return null;
		}
		int from = i + k.length();
		int to = head.indexOf('"', from);
		return to < 0 ? null : head.substring(from, to);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
