/*
 * Keeps static values that the rest of the app reads: the session id, service URLs, internal and
 * VPN IM endpoints, user identity strings, the login Policy, and lists parsed from server JSON.
 * Most fields are public and mutable, so any code can write them and every reader sees the change.
 * Each add or parse method first clears its list and then refills it from the given array, so a
 * null array leaves the list empty. Those methods are synchronized, but the getters return the
 * live lists with no copy and no lock.
 */
package com.welmerex.mobileark.model;

import com.welmerex.mobileark.net.obj.ConfigMenu;
import com.welmerex.mobileark.net.obj.Policy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSet {
	/**
	 * An empty SESSIONID counts as no session: Global.getEmpServerUrl throws code 800 for
	 * session-checked types when this is empty and the app is online.
	 */
	public static String SESSIONID = "";
	public static String BCS_URL = "";
	public static String BCSSSL_URL = "";
	public static String PNS_URL = "";
	public static String PNSSSL_URL = "";
	public static String PNS_URL_VPN = "";
	public static String PNSSSL_URL_VPN = "";
	public static String PNSTCP_URL = "";
	public static String AV_URL = "";
	public static String faviconurl = "";
	public static String secrettoken = "";
	public static String encrykey = "";

	/** IM 内网登录地址*/
	public static String im_ipaddress = "";
	/** IM 内网登录端口*/
	public static String im_port = "";
	/** IM 内网文件地址*/
	public static String im_fileipaddr = "";
	/** IM 内网文件端口*/
	public static String im_fileport = "";
	
	/** IM 内网LVS地址*/
	public static String im_lvsipaddr = "";
	/** IM 内网LVS端口*/
	public static String im_lvsport = "";
	
	/** IM 内网AV端口*/
	public static String im_avport = "";
	
	/** IM 外网登录地址*/
	public static String im_ipaddress_vpn = "";
	/** IM 外网登录端口*/
	public static String im_port_vpn = "";
	/** IM外网文件地址*/
	public static String im_fileipaddr_vpn = "";
	/** IM 外网文件端口*/
	public static String im_fileport_vpn = "";
	
	/** IM 外网LVS地址*/
	public static String im_lvsipaddr_vpn = "";
	/** IM 外网LVS端口*/
	public static String im_lvsport_vpn = "";
	
	/** IM 外网AV端口*/
	public static String im_avport_vpn = "";
	
	public static boolean HAVE_MODIFYPWD_PERMISSION = false;

	public static String LOGIN_ID = "";
	public static String USERNAME = "";
	public static String NICKNAME = "";
	public static String USER_SPY = "";
	public static String FACE_IMG_URL = "";
	public static String DEPARTMENT_NAME = "";
	public static String currentServerVersion;
	/**
	 * The field starts as an empty Policy rather than null, so ImStausGone can be called before
	 * any login result is stored.
	 */
	public static Policy policy = new Policy(); //登录结果
	public static String tokentimeout = "";
	public static boolean contactscustomgroup = false;
	public static String ENKEY = "FHuma025";
	public static String MOS_URL = "";
	public static String QUANZI_URL = "";
	public static String CHANNEL_URL = "";
	public static String MOSSSL_URL = "";
	public static String IMSSL_URL = "";
	public static String GATEWAY_URL = "";
	/** 解密地址 */
	public static String encrypturl = "";
	/** 首页个人头像 */
	public static String PHOTO_MYSELF = "";
	private static ArrayList<String> menus = new ArrayList<String>();
	private static ArrayList<ConfigMenu> configMenus = new ArrayList<ConfigMenu>();
	private static ArrayList<String> modules = new ArrayList<String>();
	public static String PAGE_DEFAULT = "";
	public static Integer INTERVAL_PWD = 0;
	public static boolean ISPWDFORCED = false;
	private static ArrayList<LogoInfo> mLogoInfos = new ArrayList<LogoInfo>();
	/** 该用户绑定的手机号码 */
	public static String BINDPHONE = "";
	/** 0否1是，用户是否可以自己修改绑定手机号码 */
	public static String isAllowModifyBindPhone = "0";
	/** 默认5分钟后无法撤回 */
	public static int REVOKE_MSG_TIME_LIMIT = 5 * 60 * 1000;

	/**
	 * This returns the live list. A later addMenus call clears and refills the same object the
	 * caller holds.
	 */
	public static ArrayList<String> getMenus() {
		return menus;
	}

	public static ArrayList<String> getModules() {
		return modules;
	}

	// 以APP为单位，组装成ArrayList
	public static synchronized void addModules(JSONArray menuArray) {
		// The old entries are dropped before parsing, so each call replaces the list's contents
		// rather than adding to them.
		modules.clear();
		if (null != menuArray) {

			for (int i = 0; i < menuArray.length(); i++) {
				String object;
				try {
					// Each element gets its own try block. A non-string element throws, is logged
					// and is skipped: ["a", 5, "b"] yields [a, b].
					object = (String) menuArray.get(i);
					modules.add(object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	// 解析配置的logo信息, id, 地址，点击
	public static synchronized void addLogoInfos(JSONArray logoInfos){
		mLogoInfos.clear();
		if(null == logoInfos) {
			return;
		}
		
		// The try block wraps the whole loop, so one bad entry stops parsing. If the third of five
		// objects lacks a key, only the first two are kept.
		try {
			for (int i = 0; i < logoInfos.length(); i++) {
				JSONObject object = logoInfos.getJSONObject(i);
				LogoInfo lInfo = new LogoInfo();
				// getString throws when a key is absent. That is the failure that ends the loop
				// above.
				lInfo.setLogoId(object.getString("logoid"));
				lInfo.setLogoImage(object.getString("logoimage"));
				lInfo.setLogoClick(object.getString("logoclick"));
				mLogoInfos.add(lInfo);
			}
		} catch (JSONException e) {
		}
	}
	
	public static ArrayList<LogoInfo> getLogoInfos() {
		return mLogoInfos;
	}

	public static String getSESSIONID() {
		return SESSIONID;
	}

	// 以APP为单位，组装成ArrayList
	public static synchronized void addMenus(JSONArray menuArray) {
		// Same replace-then-fill rule as addModules: non-string elements are skipped one by one.
		menus.clear();
		if (null != menuArray) {
			for (int i = 0; i < menuArray.length(); i++) {
				String object;
				try {
					object = (String) menuArray.get(i);
					menus.add(object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static synchronized void parsePageJson(JSONArray pageParams){
		configMenus.clear();
		if (null != pageParams) {
			for (int i = 0; i < pageParams.length(); i++) {
				JSONObject object;
				try {
					// Each element is parsed separately, so a failing entry is logged and skipped
					// while the rest are still added.
					object = (JSONObject) pageParams.get(i);
					ConfigMenu menu = ConfigMenu.parseJson(object);
					configMenus.add(menu);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static ArrayList<ConfigMenu> getConfigMenus() {
		return configMenus;
	}
	
	public static boolean ImStausGone() {
		// Only the exact string "0" counts. A null or any other imstatus returns false.
		return "0".equals(policy.imstatus);
	}
	
}
