package com.welmerex.mos.workgroup.model;

import android.text.TextUtils;
import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A message of the work circles to the user (a reply, like, mention...): id, type and subtype,
 * title, when it happened, the sender (from) and the nickname shown for them, the JSON payload of
 * what it is about, the sender's time stamp, whether it needs an answer (isoption "1") and the
 * people it involves (needpid).
 */
public class WorkGroupMessageinfo implements Serializable {

	private static final long serialVersionUID = 6047651302468224813L;

	public String id;
	public String msgtype;
	public String subtype;
	public String title;
	public String occurtime;
	public long fromts;
	public String payload;
	public String isoption = "0";
	public String fromNicknameUser;
	public List<String> needpid = new ArrayList<String>();
	private String from;

	public void setFrom(String from) {
		this.from = from;
	}

	public WorkGroupPersoninfo getFrom() {
		WorkGroupPersoninfo personinfo = MAWorkGroupManager.getInstance().getPersoninfoMap().get(from);
		if (personinfo == null) {
			personinfo = new WorkGroupPersoninfo();
			personinfo.userid = from;
			personinfo.name = from;
		}
		return personinfo;
	}

	/**
	 * The article a message of type "1" or "2" is about, read from the payload; null for other
	 * types or a payload that is no article.
	 */
	public WorkGroupArticleinfo getWorkGroupArticleinfo() {
		if (!("1".equals(msgtype) || "2".equals(msgtype)) || TextUtils.isEmpty(payload)) {
			return null;
		}
		try {
			return new WorkGroupArticleinfo().parseReader(new JsonReader(new StringReader(payload)));
		} catch (Exception e) {
			Log.e("WorkGroupMessageinfo.getWorkGroupArticleinfo(): " + e.getMessage());
			return null;
		}
	}

	/**
	 * The circle a message of type "3" or "4" is about, read from the payload; null for other
	 * types or a payload that is no circle.
	 */
	public WorkGroupinfo getWorkGroupinfo() {
		if (!("3".equals(msgtype) || "4".equals(msgtype)) || TextUtils.isEmpty(payload)) {
			return null;
		}
		try {
			return new WorkGroupinfo().parseReader(new JsonReader(new StringReader(payload)));
		} catch (Exception e) {
			Log.e("WorkGroupMessageinfo.getWorkGroupinfo(): " + e.getMessage());
			return null;
		}
	}

	public WorkGroupMessageinfo parseReader(Reader reader) {
		if (reader != null) {
			try {
				id = WorkGroupPersoninfo.text(reader.getPrimitiveObject("id"));
				msgtype = WorkGroupPersoninfo.text(reader.getPrimitiveObject("msgtype"));
				subtype = WorkGroupPersoninfo.text(reader.getPrimitiveObject("subtype"));
				title = WorkGroupPersoninfo.text(reader.getPrimitiveObject("title"));
				occurtime = WorkGroupPersoninfo.text(reader.getPrimitiveObject("occurtime"));
				fromts = StringUtils.ObjtoLong(reader.getPrimitiveObject("fromts"));
				Object p = reader.getPrimitiveObject("payload");
				payload = p == null ? null : (p instanceof String ? (String) p : new org.json.JSONObject((java.util.Map<?, ?>) p).toString());
				from = WorkGroupPersoninfo.text(reader.getPrimitiveObject("from"));
				isoption = "1".equals(WorkGroupPersoninfo.text(reader.getPrimitiveObject("isoption"))) ? "1" : "0";
				fromNicknameUser = WorkGroupPersoninfo.text(reader.getPrimitiveObject("fromNicknameUser"));
				List<String> pids = (List<String>) reader.getListObjects("needpid", "needpid", String.class);
				if (pids != null) {
					needpid = pids;
				}
			} catch (Exception e) {
				Log.e("WorkGroupMessageinfo.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}
}
