/*
 * Loads and saves OaSetInfo in the private "server_setting" preferences, one key per field.
 * Reading fills any key never saved from the default resources or fixed fallbacks, so a first
 * launch already has a usable address, port and enterprise id. Saving writes all fields at once.
 */
package com.welmerex.mobileark.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmerex.mplus.R;

import org.apache.commons.lang.StringUtils;

/**
 * 读写服务器设置（SharedPreferences "server_setting"）。未设置过的地址、端口、企业号取资源
 * server_default_ip、server_default_port、server_default_ecid。
 */
public class ServerSet {

	private static final String PREFS_NAME = "server_setting";
	private static final String KEY_IP = "ip";
	private static final String KEY_PORT = "port";
	private static final String KEY_ECID = "ecid";
	private static final String KEY_VPN_IS = "vpnsangforis";
	private static final String KEY_VPN_IP = "vpnsangforip";
	private static final String KEY_VPN_PORT = "vpnsangforport";
	private static final String KEY_VPN_USERNAME = "vpnsangforusername";
	private static final String KEY_VPN_KEY = "vpnsangforkey";
	private static final String KEY_SHOW_GUIDE = "showguide";

	public static OaSetInfo getSettingInfo(Context context) {
		OaSetInfo info = new OaSetInfo();
		// With no context, the caller gets OaSetInfo's own defaults: empty address and enterprise
		// id, port 0 and showGuide false.
		if (context == null) {
			return info;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		info.setIp(sp.getString(KEY_IP, context.getString(R.string.server_default_ip)));
		// The default port resource is parsed after trimming; " 8080 " gives 8080, while an empty
		// or non-numeric resource gives 0.
		int port = 0;
		try {
			String defPort = context.getString(R.string.server_default_port);
			if (StringUtils.isNotEmpty(defPort)) {
				port = Integer.parseInt(defPort.trim());
			}
		} catch (NumberFormatException e) {
			port = 0;
		}
		// A stored port always wins; the resource default applies only when the key was never
		// written.
		info.setPort(sp.getInt(KEY_PORT, port));
		info.setEcid(sp.getString(KEY_ECID, context.getString(R.string.server_default_ecid)));
		info.setVpnsangforis(sp.getString(KEY_VPN_IS, "false"));
		info.setVpnsangforIp(sp.getString(KEY_VPN_IP, ""));
		info.setVpnsangforPort(sp.getString(KEY_VPN_PORT, ""));
		info.setVpnsangforUsername(sp.getString(KEY_VPN_USERNAME, ""));
		info.setVpnsangforKey(sp.getString(KEY_VPN_KEY, ""));
		// When never saved, the guide counts as shown, unlike OaSetInfo's false default.
		info.setShowGuide(sp.getBoolean(KEY_SHOW_GUIDE, true));
		return info;
	}

	/**
	 * Does nothing when either argument is null.
	 */
	public static void saveOaSetInfo(OaSetInfo info, Context context) {
		if (info == null || context == null) {
			return;
		}
		// The address is trimmed and a null address or enterprise id is saved as "". Other strings
		// go in unchanged, and commit writes synchronously on the calling thread.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_IP, info.getIp() == null ? "" : info.getIp().trim())
				.putInt(KEY_PORT, info.getPort())
				.putString(KEY_ECID, info.getEcid() == null ? "" : info.getEcid())
				.putString(KEY_VPN_IS, info.getVpnsangforis())
				.putString(KEY_VPN_IP, info.getVpnsangforIp())
				.putString(KEY_VPN_PORT, info.getVpnsangforPort())
				.putString(KEY_VPN_USERNAME, info.getVpnsangforUsername())
				.putString(KEY_VPN_KEY, info.getVpnsangforKey())
				.putBoolean(KEY_SHOW_GUIDE, info.isShowGuide())
				.commit();
	}
}
