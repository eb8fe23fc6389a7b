package com.welmerex.sprite;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mplusspritebridge.MplusSpriteBridgeCallbackListener;
import com.welmerex.util.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Sprite apps: installed apps described by an app.json whose "entry" names their first page
 * (relative to the app's folder). They open in the app browser; push messages reach a running
 * sprite app as the broadcast ACTION_PUSH (extras "appid", "data", "click"). A sprite app runs from
 * openApp until the page openApp opened for it is closed.
 */
public class FHSpriteUtil {

	public static final String ACTION_PUSH = "com.welmerex.sprite.PUSH";

	private static final Map<String, String> sRunning = new HashMap<String, String>();

	/** At the start of the main screen: no sprite app is running yet. */
	public static void init(Context context) {
		synchronized (sRunning) {
			sRunning.clear();
		}
	}

	public static boolean isRunningSpriteApp(Context context, String appId) {
		synchronized (sRunning) {
			return sRunning.containsKey(appId);
		}
	}

	/** A push message for a running sprite app that is in front. */
	public static void pushMessage(Context context, JSONObject message) {
		send(context, message, false);
	}

	/** The user tapped the notice of a push message for a running sprite app. */
	public static void pushMessageClick(Context context, JSONObject message) {
		send(context, message, true);
	}

	private static void send(Context context, JSONObject message, boolean click) {
		Intent intent = new Intent(ACTION_PUSH);
		intent.setPackage(context.getPackageName());
		intent.putExtra("appid", message.optString("appid", message.optString("appId")));
		intent.putExtra("data", message.toString());
		intent.putExtra("click", click);
		context.sendBroadcast(intent);
	}

	/**
	 * Opens the sprite app whose app.json is at appJsonPath, with param (for example
	 * {"type":"notification","data":{...}}) handed to its first page.
	 */
	public static void openApp(Context context, String appId, String appJsonPath, JSONObject param,
			MplusSpriteBridgeCallbackListener listener) {
		String config = FileUtils.readFile(appJsonPath, context);
		if (TextUtils.isEmpty(config)) {
			return;
		}
		String entry;
		try {
			entry = new JSONObject(config).optString("entry", "index.html");
		} catch (Exception e) {
			entry = "index.html";
		}
		File page = new File(new File(appJsonPath).getParentFile(), entry);
		String url = "file://" + page.getAbsolutePath();
		if (param != null) {
			url = url + (url.contains("?") ? "&" : "?") + "param=" + android.net.Uri.encode(param.toString());
		}
		synchronized (sRunning) {
			sRunning.put(appId, url);
		}
		AppHtmlPreviewActivity.actionStart(context, url);
		if (listener != null) {
			listener.callback("{\"appid\":\"" + appId + "\",\"status\":\"opened\"}");
		}
	}

	/** The app browser closed the page at url: the sprite app opened there no longer runs. */
	public static void pageClosed(String url) {
		synchronized (sRunning) {
			sRunning.values().remove(url);
		}
	}

	/** Opens the sprite app with a scheme (its open parameters) given as text. */
	public static void openApp(Context context, String appId, String appJsonPath, String scheme,
			MplusSpriteBridgeCallbackListener listener) {
		JSONObject param = null;
		if (!TextUtils.isEmpty(scheme)) {
			try {
				param = new JSONObject();
				param.put("type", "open");
				param.put("scheme", scheme);
			} catch (Exception e) {
				param = null;
			}
		}
		openApp(context, appId, appJsonPath + (appJsonPath.endsWith(".json") ? "" : "/app.json"), param, listener);
	}
}
