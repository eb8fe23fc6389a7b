/*
 * Reads the active connection from ConnectivityManager and the addresses of the network
 * interfaces, and turns them into plain strings: a connection type, an IPv4 address and a Wi-Fi
 * name. The string lookups fall back to "none" or "" rather than returning null.
 */
package com.welmerex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network as the server requests report it.
 */
public class NetworkUtil {

	private static NetworkInfo active(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts the same as no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}

	/** "wifi", "mobile", or "none" when not connected. */
	public static String getCurrentNetwork(Context context) {
		NetworkInfo info = active(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected network other than Wi-Fi, such as Ethernet, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** The device's IPv4 address, "" when it has none. */
	public static String getClientIp(Context context) {
		try {
			// The first non-loopback IPv4 address in interface order wins; an exception, such as a
			// null interface list, ends in "".
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The name of the Wi-Fi the device is on, "" when none. */
	public static String getWifiSSID(Context context) {
		if (!"wifi".equals(getCurrentNetwork(context))) {
			return "";
		}
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || "<unknown ssid>".equals(ssid)) {
			return "";
		}
		// The platform quotes the name when it reads as UTF-8, so "\"Office\"" becomes Office;
		// every quote is removed, including any inside the name.
		return ssid.replace("\"", "");
	}
}
