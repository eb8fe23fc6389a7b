package com.welmerex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleDetailActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleListActivity;

import org.json.JSONObject;

/**
 * Links shared inside the app. A page of an inner app is
 * "innerapp_scheme://&lt;app&gt;/param?type=...&amp;id=..." (the work circle: type "quanwen" an
 * article, "quanzi" a circle); web pages are http(s) addresses. A share is the JSON of
 * getAppShareJsonData.
 */
public class IntentLinkUtil {

	public static final String INNER_APP_SCHEME = "innerapp_scheme://";

	/** The link to a page of an inner app, as "innerapp_scheme://" + appPath + param. */
	public static String getInnerAppLinkData(String appPath, String param) {
		return INNER_APP_SCHEME + appPath + param;
	}

	/** The JSON of a share card sent in a chat. */
	public static String getAppShareJsonData(String title, String desc, String appName, String terminalType,
			String imgUrl, String link) {
		JSONObject json = new JSONObject();
		try {
			json.put("title", title == null ? "" : title);
			json.put("desc", desc == null ? "" : desc);
			json.put("appname", appName == null ? "" : appName);
			json.put("terminaltype", terminalType == null ? "" : terminalType);
			json.put("imgurl", imgUrl == null ? "" : imgUrl);
			json.put("link", link == null ? "" : link);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** Opens the link of a share card (its JSON). */
	public static void toLinkActivity(Context context, String shareJson) {
		try {
			String link = new JSONObject(shareJson).optString("link");
			if (!TextUtils.isEmpty(link)) {
				toLinkActivity(context, link, 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a link: work-circle pages in their screens, other addresses in the app browser.
	 * source tells where it came from (1 scan, 2 chat, 3 work circle).
	 */
	public static void toLinkActivity(Context context, String link, int source) {
		if (TextUtils.isEmpty(link)) {
			return;
		}
		if (link.startsWith(INNER_APP_SCHEME)) {
			Uri uri = Uri.parse("http://inner/" + link.substring(INNER_APP_SCHEME.length()));
			String type = uri.getQueryParameter("type");
			String id = uri.getQueryParameter("id");
			if (link.startsWith(INNER_APP_SCHEME + "quanzi/") && !TextUtils.isEmpty(id)) {
				Intent intent;
				if ("quanzi".equals(type)) {
					intent = new Intent(context, CircleListActivity.class);
					intent.putExtra(CircleListActivity.CIRCLE_ID, id);
				} else {
					intent = new Intent(context, CircleDetailActivity.class);
					intent.putExtra(CircleDetailActivity.DETAIL_CIRCLE_ID, id);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			return;
		}
		AppHtmlPreviewActivity.actionStart(context, link);
	}
}
