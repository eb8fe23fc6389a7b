/*
 * Records user-action analytics for one session at a time as a JSON object that is rewritten in
 * full to its own file through UAAFileUtil after every change. init builds the client description,
 * starts a session and asks UAAUploadService to upload the other saved files. onResume and onPause
 * are paired by activity id to produce page-visit entries, while onEvent and onScreenShot append
 * custom entries. A resume that follows a pause longer than the session time starts a new session
 * and triggers another upload. Every public method is synchronized on the single instance, so the
 * session fields change under one lock.
 */
package com.welmerex.mobiark.uaa;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welmerex.mobiark.utils.UAAFileUtil;
import com.welmerex.mobiark.utils.UAALogUtil;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.uaa.UAAUploadService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the user action analytics of one session in a JSON log file: page visits (normallog:
 * activity id and name, start, end and duration in ms), custom events and screenshots
 * (customlog). A session ends when the app comes back after more than the session time (seconds)
 * in the background; the finished files are then uploaded by UAAUploadService.
 */
public class _UAAAgent {

	/**
	 * Created by the first getInstance call; the context passed to any later call is ignored.
	 */
	private static _UAAAgent instance;

	private final Context context;
	private final UAAFileUtil fileUtil;

	private String url;
	private JSONObject clientInfo;
	/**
	 * Holds clientinfo plus the normallog, customlog and errorinfo arrays, and is written whole to
	 * sessionFile on each change.
	 */
	private JSONObject session;
	private String sessionFile;
	/**
	 * Kept in milliseconds. The default is 30 s until setSessionTime converts seconds, so 60
	 * becomes 60000.
	 */
	private long sessionTime = 30 * 1000L;
	/**
	 * Stays 0 until the first onPause, so an onResume before any pause never starts a new session.
	 */
	private long lastPause;
	/**
	 * Maps each activity id to its resume time. onPause removes the entry, so a pause with no
	 * matching resume logs nothing, and a second resume of the same id overwrites the start time.
	 */
	private final Map<String, Long> pageStart = new HashMap<String, Long>();

	private _UAAAgent(Context context) {
		// Keeps the application context so the singleton does not hold on to an activity, and
		// falls back to the given context when that is null.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.fileUtil = UAAFileUtil.getInstance(this.context);
	}

	public static synchronized _UAAAgent getInstance(Context context) {
		if (instance == null) {
			instance = new _UAAAgent(context);
		}
		return instance;
	}

	/**
	 * Sets the server (type, ip and port give the url) and the client described in every log
	 * file, starts a session and uploads the files left from earlier runs.
	 */
	public synchronized void init(MobileArkUAAAgent.HttpType type, String ip, String port, String ecid, String appId,
			String appVersion, String deviceId, int sessionTime, String appType) {
		this.url = type.getValue() + ip + ":" + port + "/client";
		setSessionTime(sessionTime);
		clientInfo = new JSONObject();
		try {
			clientInfo.put("ecid", ecid);
			clientInfo.put("appid", appId);
			clientInfo.put("appversion", appVersion);
			clientInfo.put("deviceid", deviceId);
			clientInfo.put("apptype", appType);
			clientInfo.put("os", "android");
			clientInfo.put("osversion", Build.VERSION.RELEASE);
			clientInfo.put("model", Build.MODEL);
		} catch (JSONException e) {
			UAALogUtil.d("UAA: " + e.getMessage());
		}
		// The new session must exist before upload so that the currentFilePath extra names this
		// session's file.
		newSession();
		upload();
	}

	public synchronized void setSessionTime(int sessionTime) {
		this.sessionTime = sessionTime * 1000L;
	}

	public synchronized void onResume(String activityId) {
		long now = System.currentTimeMillis();
		// Example: sessionTime 30000, paused at t=1000 and resumed at t=32000 gives 31000 > 30000,
		// so a new session starts. A null session means nothing has been logged and init has not
		// run yet.
		if (session != null && lastPause > 0 && now - lastPause > sessionTime) {
			newSession();
			upload();
		}
		// The start time is recorded after any session switch, so this visit is logged in the new
		// session.
		pageStart.put(activityId, now);
	}

	public synchronized void onPause(String activityId, String activityName) {
		long now = System.currentTimeMillis();
		// Set on every pause, even one without a matching start, because it only measures time
		// spent in the background.
		lastPause = now;
		Long start = pageStart.remove(activityId);
		if (start == null) {
			return;
		}
		JSONObject log = new JSONObject();
		try {
			log.put("activityid", activityId);
			log.put("activityname", activityName);
			log.put("starttime", start);
			log.put("endtime", now);
			log.put("duration", now - start);
		} catch (JSONException e) {
			UAALogUtil.d("UAA: " + e.getMessage());
		}
		addLog("normallog", log);
	}

	public synchronized void onEvent(String eventId, String eventLable, String activityId) {
		JSONObject log = new JSONObject();
		try {
			log.put("type", "event");
			log.put("eventid", eventId);
			log.put("eventlable", eventLable);
			log.put("activityid", activityId);
			log.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			UAALogUtil.d("UAA: " + e.getMessage());
		}
		addLog("customlog", log);
	}

	public synchronized void onScreenShot(String loginId, String userName, String activity, String activityName,
			String activityObject) {
		JSONObject log = new JSONObject();
		try {
			log.put("type", "screenshot");
			log.put("loginid", loginId);
			log.put("username", userName);
			log.put("activity", activity);
			log.put("activityname", activityName);
			log.put("activityobject", activityObject);
			log.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			UAALogUtil.d("UAA: " + e.getMessage());
		}
		addLog("customlog", log);
	}

	private void newSession() {
		long now = System.currentTimeMillis();
		session = new JSONObject();
		try {
			// The copy is made through toString so the per-session fields added below never change
			// the shared clientInfo. Before init, clientInfo is null and the info starts empty.
			JSONObject info = clientInfo == null ? new JSONObject() : new JSONObject(clientInfo.toString());
			// The same millisecond value names the file on the next lines, so the session id
			// matches the file name.
			info.put("sessionid", String.valueOf(now));
			info.put("starttime", now);
			session.put("clientinfo", info);
			session.put("normallog", new JSONArray());
			session.put("customlog", new JSONArray());
			session.put("errorinfo", new JSONArray());
		} catch (JSONException e) {
			UAALogUtil.d("UAA: " + e.getMessage());
		}
		sessionFile = fileUtil.newFilePath(now);
		// Written at once, so even a session with no entries exists on disk.
		fileUtil.writeFile(sessionFile, session.toString());
	}

	private void addLog(String list, JSONObject log) {
		// An entry that arrives before init creates a session with no client fields and no upload
		// URL.
		if (session == null) {
			newSession();
		}
		// Callers only pass normallog or customlog, both of which newSession creates as empty
		// arrays.
		session.optJSONArray(list).put(log);
		fileUtil.writeFile(sessionFile, session.toString());
	}

	/**
	 * Hands the saved files, except the one of the running session, to the upload service.
	 */
	private void upload() {
		// Before init there is no URL, so the saved files stay on disk for a later upload.
		if (url == null) {
			return;
		}
		Intent intent = new Intent(context, UAAUploadService.class);
		intent.putExtra(UAAUploadService.newTask, UAAUploadService.newTask);
		intent.putExtra("url", url);
		intent.putExtra("currentFilePath", sessionFile);
		try {
			// Failures are only logged; the files remain and are offered again at the next session
			// switch or init.
			context.startService(intent);
		} catch (Exception e) {
			UAALogUtil.d("UAA: upload service not started: " + e.getMessage());
		}
	}
}
