/*
 * The personal part of the back-end stand-in (see BackendServer): the user's profile attributes
 * (GETUSERATTRIBUTE, SETUSERATTRIBUTE), photo (MODIFYFAVICON, the JPEG as the body) and vCard
 * (GETVCARDINFO), do-not-disturb (GET/SETDISTURBDETAILS), feedback to the administrators
 * (GETPROPOSALLIST, PROPOSALREPORT, GETPROPOSAL, DELPROPOSAL; answers come with replyProposal
 * and an "ark_suggestions" push), and codes texted to the account's phone (GETIDENTIFYCODE,
 * CHECKIDENTIFYCODE, RELOADPASSWD, without a session; the checkcode that CHECKIDENTIFYCODE
 * answers logs its account in once). The texts are kept: sentCode reads the
 * last code sent to a phone, as its owner would read it.
 */
package com.welmerex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves personal-account commands from in-memory maps: handle dispatches on the command name,
 * answering the code and password commands without a session and the rest only for an account.
 * GETIDENTIFYCODE stores a six-digit code under loginid and type and appends it to the phone's
 * texts, which sentCode reads back. CHECKIDENTIFYCODE must match both code and phone, then
 * consumes it and issues a reloadid for RELOADPASSWD and a checkcode that loginKey accepts until
 * used. Each user report moves its feedback to the end of the insertion-ordered map, so lists read
 * from the end come newest first.
 */
public class Personal {

	/** One attribute of the profile, in a group. */
	static class Attribute {
		final String group, key, name;
		final boolean editable;
		final int maxLength;
		final List<String> range;

		Attribute(String group, String key, String name, boolean editable, int maxLength, List<String> range) {
			this.group = group;
			this.key = key;
			this.name = name;
			this.editable = editable;
			this.maxLength = maxLength;
			this.range = range;
		}
	}

	private final BackendServer server;
	private final List<Attribute> attributes = new ArrayList<Attribute>();
	/** loginName to its attribute values other than the account's own fields. */
	private final Map<String, Map<String, String>> values = new HashMap<String, Map<String, String>>();
	/** loginName to disturbstatus, starttime, endtime and the concerned users. */
	private final Map<String, JSONObject> disturb = new HashMap<String, JSONObject>();
	/** porposalid to its feedback: owner, title, reporttime and the reports. */
	private final Map<String, JSONObject> proposals = new LinkedHashMap<String, JSONObject>();
	/** phone to the texts sent to it. */
	private final Map<String, List<String>> texts = new HashMap<String, List<String>>();
	/** loginid + type to the code sent and the phone. */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	/** reloadid to loginName. */
	private final Map<String, String> reloads = new HashMap<String, String>();
	/** checkcode to loginName: a key that logs that account in once. */
	private final Map<String, String> loginKeys = new HashMap<String, String>();
	private long lastId;

	Personal(BackendServer server) {
		this.server = server;
		addAttribute("基本信息", "sex", "性别", true, 0, "男", "女");
		addAttribute("基本信息", "email", "邮箱", true, 50);
		addAttribute("基本信息", "telephone", "手机", false, 20);
		addAttribute("工作信息", "department", "部门", false, 0);
		addAttribute("工作信息", "position", "职位", false, 0);
		addAttribute("工作信息", "workphone", "办公电话", true, 20);
	}

	/** Adds a profile attribute; a range makes it a choice among those values. */
	public synchronized void addAttribute(String group, String key, String name, boolean editable, int maxLength,
			String... range) {
		attributes.add(new Attribute(group, key, name, editable, maxLength, Arrays.asList(range)));
	}

	/** The last code texted to this phone, or null. */
	public synchronized String sentCode(String phone) {
		List<String> l = texts.get(phone);
		return l == null ? null : l.get(l.size() - 1);
	}

	/** The ids of an account's feedback, newest first, as the administrators see them. */
	public synchronized List<String> proposalIds(String loginName) throws JSONException {
		List<String> ids = new ArrayList<String>();
		for (JSONObject p : proposals.values()) {
			if (loginName.equals(p.getString("owner"))) {
				ids.add(0, p.getString("porposalid"));
			}
		}
		return ids;
	}

	/** An administrator answers a feedback: the user's devices get an "ark_suggestions" push. */
	public void replyProposal(String porposalid, String name, String message) throws JSONException {
		String owner;
		synchronized (this) {
			JSONObject p = proposals.get(porposalid);
			owner = p.getString("owner");
			report(p, message, "1", name);
		}
		server.pushTo(server.accountByName(owner), new JSONObject().put("porposalid", porposalid).toString(),
				"ark_suggestions");
	}

	/** The answer to a personal call, or null when cmd is not one; account null without a session. */
	synchronized JSONObject handle(String cmd, JSONObject b, BackendServer.Account a) throws JSONException {
		if ("GETIDENTIFYCODE".equals(cmd)) {
			return sendCode(b);
		} else if ("CHECKIDENTIFYCODE".equals(cmd)) {
			return checkCode(b);
		} else if ("RELOADPASSWD".equals(cmd)) {
			BackendServer.Account owner = server.accountByName(reloads.get(b.optString("reloadid")));
			if (owner == null) {
				return BackendServer.result("1", "验证已失效，请重新获取验证码");
			}
			if (b.optString("newpasswd").length() == 0) {
				return BackendServer.result("1", "新密码不能为空");
			}
			owner.password = b.optString("newpasswd");
			reloads.remove(b.optString("reloadid"));
			return BackendServer.result("0", "");
		} else if (a == null) {
			return null;
		} else if ("GETUSERATTRIBUTE".equals(cmd)) {
			return attributes(a);
		} else if ("SETUSERATTRIBUTE".equals(cmd)) {
			return setAttribute(a, b.optString("attrkey"), b.optString("attrvalue"));
		} else if ("GETVCARDINFO".equals(cmd)) {
			String card = "BEGIN:VCARD\nVERSION:3.0\nFN:" + a.name + "\nORG:" + a.department + "\nTITLE:" + a.position
					+ "\nTEL;TYPE=CELL:" + a.telephone + "\nTEL;TYPE=WORK:" + a.workphone + "\nEMAIL:" + a.email
					+ "\nEND:VCARD";
			return BackendServer.result("0", "").put("vcardinfo", card);
		} else if ("GETDISTURBDETAILS".equals(cmd)) {
			JSONObject d = disturb.get(a.loginName);
			JSONObject r = BackendServer.result("0", "");
			r.put("disturbstatus", d == null ? "0" : d.get("disturbstatus"));
			r.put("starttime", d == null ? "" : d.get("starttime"));
			r.put("endtime", d == null ? "" : d.get("endtime"));
			return r.put("concermedusers", d == null ? new JSONArray() : d.get("concermedusers"));
		} else if ("SETDISTURBDETAILS".equals(cmd)) {
			for (String k : new String[] { "starttime", "endtime" }) {
				if (!b.optString(k).matches("|([01]\\d|2[0-3]):[0-5]\\d")) {
					return BackendServer.result("1", "时间格式错误: " + b.optString(k));
				}
			}
			JSONArray users = b.optJSONArray("concermedusers");
			disturb.put(a.loginName, new JSONObject().put("disturbstatus", "1".equals(b.optString("disturbstatus")) ? "1" : "0")
					.put("starttime", b.optString("starttime")).put("endtime", b.optString("endtime"))
					.put("concermedusers", users == null ? new JSONArray() : users));
			return BackendServer.result("0", "");
		} else if ("GETPROPOSALLIST".equals(cmd)) {
			return proposalList(a, b);
		} else if ("PROPOSALREPORT".equals(cmd)) {
			return proposalReport(a, b);
		} else if ("GETPROPOSAL".equals(cmd)) {
			JSONObject p = proposals.get(b.optString("porposalid"));
			if (p == null || !a.loginName.equals(p.getString("owner"))) {
				return BackendServer.result("1", "反馈不存在");
			}
			JSONArray reports = p.getJSONArray("reports");
			return page(reports, b).put("proposalreports", pageOf(reports, b));
		} else if ("DELPROPOSAL".equals(cmd)) {
			JSONObject p = proposals.get(b.optString("porposalid"));
			if (p == null || !a.loginName.equals(p.getString("owner"))) {
				return BackendServer.result("1", "反馈不存在");
			}
			proposals.remove(b.optString("porposalid"));
			return BackendServer.result("0", "");
		}
		return null;
	}

	/** The photo the client sent (a JPEG); served for download under the answered faviconurl. */
	JSONObject modifyFavicon(BackendServer.Account a, byte[] jpeg) throws JSONException {
		if (a == null) {
			return BackendServer.result("-100", "session timeout");
		}
		if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
			return BackendServer.result("1", "头像不是JPEG图片");
		}
		String path;
		synchronized (this) {
			path = "favicon/" + a.loginName + "_" + (++lastId) + ".jpg";
		}
		server.putFile(path, jpeg);
		a.faviconurl = path;
		return BackendServer.result("0", "").put("faviconurl", path);
	}

	private JSONObject attributes(BackendServer.Account a) throws JSONException {
		Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
		for (Attribute at : attributes) {
			JSONObject g = groups.get(at.group);
			if (g == null) {
				g = new JSONObject().put("groupUuid", "g" + (groups.size() + 1)).put("groupName", at.group)
						.put("groupSeq", groups.size() + 1).put("attrModels", new JSONArray());
				groups.put(at.group, g);
			}
			JSONArray models = g.getJSONArray("attrModels");
			models.put(new JSONObject().put("attrKey", at.key).put("attrValue", value(a, at.key)).put("attrName", at.name)
					.put("edit", at.editable ? "1" : "0").put("attrType", "email".equals(at.key) ? 3 : 99)
					.put("attrSeq", models.length() + 1).put("maxlength", at.maxLength).put("range", new JSONArray(at.range)));
		}
		return BackendServer.result("0", "").put("username", a.name).put("faviconurl", a.faviconurl)
				.put("attrGroupList", new JSONArray(groups.values()));
	}

	private String value(BackendServer.Account a, String key) {
		switch (key) {
		case "sex": return a.sex;
		case "email": return a.email;
		case "telephone": return a.telephone;
		case "department": return a.department;
		case "position": return a.position;
		case "workphone": return a.workphone;
		default:
			Map<String, String> v = values.get(a.loginName);
			return v == null || v.get(key) == null ? "" : v.get(key);
		}
	}

	private JSONObject setAttribute(BackendServer.Account a, String key, String value) throws JSONException {
		Attribute at = null;
		for (Attribute x : attributes) {
			at = x.key.equals(key) ? x : at;
		}
		if (at == null || !at.editable) {
			return BackendServer.result("1", "该属性不可修改");
		}
		if ((at.maxLength > 0 && value.length() > at.maxLength) || (!at.range.isEmpty() && !at.range.contains(value))) {
			return BackendServer.result("1", at.name + "的值不合要求");
		}
		switch (key) {
		case "sex": a.sex = value; break;
		case "email": a.email = value; break;
		case "workphone": a.workphone = value; break;
		default:
			if (!values.containsKey(a.loginName)) {
				values.put(a.loginName, new HashMap<String, String>());
			}
			values.get(a.loginName).put(key, value);
		}
		return BackendServer.result("0", "");
	}

	private JSONObject proposalList(BackendServer.Account a, JSONObject b) throws JSONException {
		JSONArray mine = new JSONArray();
		List<JSONObject> all = new ArrayList<JSONObject>(proposals.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject p = all.get(i);
			if (a.loginName.equals(p.getString("owner"))) {
				mine.put(new JSONObject().put("porposalid", p.get("porposalid")).put("title", p.get("title"))
						.put("reporttime", p.get("reporttime")));
			}
		}
		return page(mine, b).put("proposallist", pageOf(mine, b));
	}

	private JSONObject proposalReport(BackendServer.Account a, JSONObject b) throws JSONException {
		String message = b.optString("message").trim();
		if (message.length() == 0) {
			return BackendServer.result("1", "反馈内容不能为空");
		}
		JSONObject p;
		if (b.optString("porposalid").length() > 0) {
			p = proposals.get(b.optString("porposalid"));
			if (p == null || !a.loginName.equals(p.getString("owner"))) {
				return BackendServer.result("1", "反馈不存在");
			}
			proposals.remove(p.getString("porposalid"));
		} else {
			String id = "p" + (++lastId);
			p = new JSONObject().put("porposalid", id).put("owner", a.loginName).put("contactinfo", b.optString("contactinfo"))
					.put("title", message.length() > 20 ? message.substring(0, 20) : message).put("reports", new JSONArray());
		}
		report(p, message, "0", a.name);
		proposals.put(p.getString("porposalid"), p);
		return BackendServer.result("0", "").put("porposalid", p.getString("porposalid"));
	}

	private static void report(JSONObject p, String message, String flag, String name) throws JSONException {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		p.put("reporttime", time);
		p.getJSONArray("reports").put(new JSONObject().put("message", message).put("flag", flag).put("reporttime", time)
				.put("name", name));
	}

	/** The result with "hasmore" for the page (index from 1, size) of the list. */
	private static JSONObject page(JSONArray list, JSONObject b) throws JSONException {
		int size = Math.max(1, b.optInt("size", 15));
		int from = (Math.max(1, b.optInt("index", 1)) - 1) * size;
		return BackendServer.result("0", "").put("hasmore", from + size < list.length() ? "1" : "0");
	}

	private static JSONArray pageOf(JSONArray list, JSONObject b) throws JSONException {
		int size = Math.max(1, b.optInt("size", 15));
		int from = (Math.max(1, b.optInt("index", 1)) - 1) * size;
		JSONArray r = new JSONArray();
		for (int i = from; i < list.length() && i < from + size; i++) {
			r.put(list.get(i));
		}
		return r;
	}

	private JSONObject sendCode(JSONObject b) throws JSONException {
		BackendServer.Account a = server.accountByName(b.optString("loginid"));
		String type = b.optString("type");
		String phone = b.optString("phonenumber");
		if (a == null) {
			return BackendServer.result("1", "用户不存在");
		}
		if (phone.length() == 0 || (!"phone_modify".equals(type) && !phone.equals(a.telephone))) {
			return BackendServer.result("1", "手机号与账号绑定的不符");
		}
		String code = String.format(Locale.US, "%06d", (int) (Math.random() * 1000000));
		codes.put(a.loginName + "/" + type, new String[] { code, phone });
		if (!texts.containsKey(phone)) {
			texts.put(phone, new ArrayList<String>());
		}
		texts.get(phone).add(code);
		return BackendServer.result("0", "").put("time", "60").put("loginid", a.loginName);
	}

	private JSONObject checkCode(JSONObject b) throws JSONException {
		String key = b.optString("loginid") + "/" + b.optString("type");
		String[] sent = codes.get(key);
		if (sent == null || !sent[0].equals(b.optString("identifycode")) || !sent[1].equals(b.optString("phonenumber"))) {
			return BackendServer.result("1", "验证码错误");
		}
		codes.remove(key);
		BackendServer.Account a = server.accountByName(b.optString("loginid"));
		if ("phone_modify".equals(b.optString("type"))) {
			a.telephone = sent[1];
		}
		String reloadid = BackendServer.randomHex(16);
		reloads.put(reloadid, a.loginName);
		String checkcode = BackendServer.randomHex(8);
		loginKeys.put(checkcode, a.loginName);
		return BackendServer.result("0", "").put("checkcode", checkcode).put("reloadid", reloadid);
	}

	/** Whether key is a checkcode handed out for loginName and not yet used; used ones are dropped. */
	synchronized boolean loginKey(String loginName, String key, boolean use) {
		if (!loginName.equals(loginKeys.get(key))) {
			return false;
		}
		if (use) {
			loginKeys.remove(key);
		}
		return true;
	}
}
