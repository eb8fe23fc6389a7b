/*
 * Gathers, once in the constructor, the mobile APN name and the system HTTP proxy host and port;
 * later calls only read these values. isWapNetwork compares the APN against a fixed list, and
 * HttpUtil uses the result to decide on a proxy.
 */
package com.welmerex.mobileark.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * 当前接入点信息：移动网络的 APN 名称（大写）和 WAP 代理
 */
public class ApnManager {

	/**
	 * Compared with equals against the upper-cased APN, so only exact names match, with no prefix
	 * or partial match.
	 */
	private static final String[] WAP_APNS = { "3GWAP", "CMWAP", "UNIWAP", "CTWAP" };

	private String apn;
	private String proxyHost;
	private int proxyPort = -1;

	public ApnManager(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing ConnectivityManager or no active network leaves apn null.
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
					&& StringUtils.isNotEmpty(info.getExtraInfo())) {
				// Upper-casing with Locale.US keeps letters from changing under device locales
				// such as Turkish.
				apn = info.getExtraInfo().toUpperCase(Locale.US);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Proxy host and port come from the JVM system properties, not from the network info.
		proxyHost = System.getProperty("http.proxyHost");
		try {
			String port = System.getProperty("http.proxyPort");
			if (StringUtils.isNotEmpty(port)) {
				proxyPort = Integer.parseInt(port);
			}
		} catch (NumberFormatException e) {
			// A non-numeric port property leaves -1, which getProxyPort reports as 80.
			proxyPort = -1;
		}
	}

	/**
	 * 移动网络的 APN 名称（大写），非移动网络为 null
	 */
	public String getApn() {
		return apn;
	}

	/**
	 * 当前是否为 WAP 接入点
	 */
	public boolean isWapNetwork() {
		if (apn == null) {
			return false;
		}
		for (String wap : WAP_APNS) {
			if (wap.equals(apn)) {
				return true;
			}
		}
		return false;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		// Any port that is unset, invalid or not positive gives 80.
		return proxyPort > 0 ? proxyPort : 80;
	}
}
