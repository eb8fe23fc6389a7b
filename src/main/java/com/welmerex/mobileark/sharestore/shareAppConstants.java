package com.welmerex.mobileark.sharestore;

/**
 * Constants of sharing to outside apps.
 */
public class shareAppConstants {
	/**
	 * The WeChat open platform AppID that the app registers with WXAPIFactory. WeChat issues it
	 * to the app's owner for one application id and signature; this build carries none, so
	 * registering with WeChat fails and sharing to WeChat stays off until it is filled in.
	 */
	public static final String WX_APP_ID = "";
}
