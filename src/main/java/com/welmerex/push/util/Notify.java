package com.welmerex.push.util;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A pushed message shown as a notification: its heading (titleHead), text (title), the push id,
 * an argument of its kind (the channel id of a channel message, the JSON of a sprite message)
 * and its kind, which decides what a click opens.
 */
public class Notify implements Serializable {

	private static final long serialVersionUID = 6519546240381063014L;

	public enum NOTIFY_TYPE {
		/** System message (the default). */
		NOTIFY,
		/** Event reminder. */
		EVENT,
		/** Notice (affiche). */
		NOTICE,
		/** Channel content. */
		CHANNEL,
		/** Reply to a suggestion. */
		SUGGESTION,
		/** Work circle. */
		QUANZI,
		/** Message of a sprite app. */
		SPRITE
	}

	private String title;
	private String titleHead;
	private String pushid;
	private String arg1;
	private NOTIFY_TYPE notifyType = NOTIFY_TYPE.NOTIFY;
	/** Row id of a stored system message (PushMsgManager), 0 before it is stored. */
	private long msgId;

	/**
	 * Reads {"title", "titlehead", "pushid"} (each optional); null for empty text or text that
	 * is no JSON object.
	 */
	public static Notify parse(String json) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			Notify notify = new Notify();
			notify.setTitle(obj.optString("title"));
			notify.setTitleHead(obj.optString("titlehead"));
			notify.setPushid(obj.optString("pushid", null));
			return notify;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleHead() {
		return titleHead;
	}

	public void setTitleHead(String titleHead) {
		this.titleHead = titleHead;
	}

	public String getPushid() {
		return pushid;
	}

	public void setPushid(String pushid) {
		this.pushid = pushid;
	}

	public String getArg1() {
		return arg1;
	}

	public void setArg1(String arg1) {
		this.arg1 = arg1;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public NOTIFY_TYPE getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(NOTIFY_TYPE notifyType) {
		this.notifyType = notifyType;
	}
}
