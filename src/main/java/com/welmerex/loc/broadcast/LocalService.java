package com.welmerex.loc.broadcast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.welmerex.loc.model.XLocConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Locates the device as the login's location policy says (XLocConfig): every frequency minutes,
 * on the policy's week days and within its daily window, and at once when started with the extra
 * "immediateLoc". Each location is reported to the management server (command LOCATIONREPORT).
 */
public class LocalService extends Service {

	private static final String TAG = "LocalService";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private XLocConfig config;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (config != null && inWindow(config, Calendar.getInstance())) {
				locateAndReport();
			}
			schedule();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		config = XLocConfig.load(this);
		handler.removeCallbacks(tick);
		if (config == null || !"1".equals(config.flag)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (intent != null && intent.getBooleanExtra("immediateLoc", false)) {
			locateAndReport();
		}
		schedule();
		return START_STICKY;
	}

	private void schedule() {
		if (config != null && config.frequency > 0) {
			handler.postDelayed(tick, config.frequency * 60 * 1000L);
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * True when time falls on one of the config's week days (1 Monday .. 7 Sunday; none listed
	 * means every day) and within its "HH:mm" start and end (none means the whole day).
	 */
	static boolean inWindow(XLocConfig config, Calendar time) {
		if (config.date != null && config.date.trim().length() > 0) {
			int day = time.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : time.get(Calendar.DAY_OF_WEEK) - 1;
			boolean found = false;
			for (String d : config.date.split(",")) {
				if (d.trim().equals(String.valueOf(day))) {
					found = true;
				}
			}
			if (!found) {
				return false;
			}
		}
		int now = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
		int start = minutes(config.start, 0);
		int end = minutes(config.end, 24 * 60);
		return now >= start && now <= end;
	}

	private static int minutes(String hhmm, int fallback) {
		if (hhmm == null || !hhmm.contains(":")) {
			return fallback;
		}
		try {
			String[] parts = hhmm.trim().split(":");
			return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private void locateAndReport() {
		final Location location = lastLocation();
		if (location == null || config == null) {
			return;
		}
		final XLocConfig target = config;
		new Thread() {
			@Override
			public void run() {
				report(target, location);
			}
		}.start();
	}

	private Location lastLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission: " + e.getMessage());
		}
		return best;
	}

	private static void report(XLocConfig config, Location location) {
		HttpURLConnection conn = null;
		try {
			JSONObject loc = new JSONObject();
			loc.put("latitude", location.getLatitude());
			loc.put("longitude", location.getLongitude());
			loc.put("accuracy", location.getAccuracy());
			loc.put("time", location.getTime());
			JSONObject body = new JSONObject();
			body.put("version", "4.0");
			body.put("locations", new JSONArray().put(loc));
			conn = (HttpURLConnection) new URL("https://" + config.ip + ":" + config.port + "/client").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("cmd", "LOCATIONREPORT");
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				in.close();
			}
			Log.d(TAG, "location reported: " + status);
		} catch (Exception e) {
			Log.w(TAG, "location report failed: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
