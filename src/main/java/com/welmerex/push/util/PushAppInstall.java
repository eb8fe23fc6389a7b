/*
 * Holds one install or uninstall order read from pushed JSON. parse requires a non-empty appid and
 * fills the other missing keys with empty strings. The action field is "install" unless stated
 * otherwise, and it decides isInstall and isUnInstall. Apart from parse setting action, only
 * setType changes a field after construction, and parse leaves type null.
 */
package com.welmerex.push.util;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A pushed order to install (or, with "action" "uninstall", remove) an app of the app store.
 */
public class PushAppInstall implements Serializable {

	private static final long serialVersionUID = -1209478236187566871L;

	private String appid;
	private String appType;
	private String appVersion;
	private String title;
	private String titleHead;
	private String type;
	/**
	 * Objects made directly by the constructor keep this value, so they count as install orders.
	 */
	private String action = "install";

	public PushAppInstall(String appid, String appType, String appVersion, String title, String titleHead, String type) {
		this.appid = appid;
		this.appType = appType;
		this.appVersion = appVersion;
		this.title = title;
		this.titleHead = titleHead;
		this.type = type;
	}

	/**
	 * Reads {"appid", "apptype", "appversion", "title", "titlehead", "action"}; null when the
	 * text is no JSON object or has no appid.
	 */
	public static PushAppInstall parse(String json) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			String appid = obj.optString("appid");
			// optString gives "" for a missing appid, so an absent key and an empty value are both
			// rejected.
			if (StringUtils.isEmpty(appid)) {
				return null;
			}
			PushAppInstall install = new PushAppInstall(appid, obj.optString("apptype"), obj.optString("appversion"),
					obj.optString("title"), obj.optString("titlehead"), null);
			// Any action other than "uninstall" in any letter case, including "remove" or "",
			// counts as install.
			install.action = obj.optString("action", "install");
			return install;
		} catch (JSONException e) {
			return null;
		}
	}

	public boolean isInstall() {
		return !isUnInstall();
	}

	public boolean isUnInstall() {
		// Calling equalsIgnoreCase on the constant keeps a null action from throwing.
		return "uninstall".equalsIgnoreCase(action);
	}

	public String getAppid() {
		return appid;
	}

	public String getAppType() {
		return appType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleHead() {
		return titleHead;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
