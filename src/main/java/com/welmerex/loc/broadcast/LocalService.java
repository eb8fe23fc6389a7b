package com.welmerex.loc.broadcast;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.welmerex.loc.model.XLocConfig;
import com.welmerex.mobileark.net.event.more.LocationReportEvent;
import com.welmerex.mobileark.net.obj.LocationInfo;
import com.welmerex.mobileark.net.rsp.more.LocationReportRsp;
import com.welmerex.push.service.BaseService;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Locates the device as the login's location policy says (XLocConfig): every frequency minutes,
 * on the policy's week days and within its daily window, and at once when started with the extra
 * "immediateLoc". Each location is reported to the management server (LocationReportEvent) through the
 * app's HTTP client, as BaseService sends it.
 */
public class LocalService extends BaseService {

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
		super.onStartCommand(intent, flags, startId);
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
		Location location = lastLocation();
		if (location == null || config == null) {
			return;
		}
		LocationInfo info = new LocationInfo();
		info.setLatitude(location.getLatitude());
		info.setLongitude(location.getLongitude());
		info.setAccuracy(location.getAccuracy());
		info.setTime(location.getTime());
		ArrayList<LocationInfo> infos = new ArrayList<LocationInfo>();
		infos.add(info);
		sendHttpMsg(new LocationReportEvent(infos, this), new LocationReportRsp());
	}

	@Override
	public void initHandler(Message msg) {
		if (msg.obj instanceof LocationReportRsp) {
			Log.d(TAG, "location reported: " + ((LocationReportRsp) msg.obj).isOK());
		}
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
}
