package com.welmerex.mobileark.watchdog.service;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

/**
 * The watchdog LockService runs every 400 ms while the screen is on. Each run notes whether the
 * app is in front (Flag) and that the screen is on (screemFlag). When the screen comes back on
 * over the app (dogFlag, set by the screen observer) and the screen was off at least the lock
 * interval (GlobalSet.INTERVAL_PWD seconds, counted from BaseActivity.time), it shows the gesture
 * lock (WatchDogMySelfActivity) if the gesture lock is on. On a managed device it also covers an
 * app of the device policy's black list with PasswordActivity; system apps are never covered.
 */
public class LockTask extends TimerTask {
	private static final String TAG = "LockTask";
	private static final String LOCK_ACTIVITY = "com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity";

	/** An outside camera or picker was opened by the app: the next return skips the lock once. */
	public static boolean cameraFlag = false;
	/** The login just made should offer the gesture lock setup (lock off, offer allowed). */
	public static boolean isFirstLogin = false;
	/** The main screen was opened by another app's single sign-on. */
	public static boolean isSso = false;
	/** The lock service was started at app launch, not by a screen-on. */
	public static boolean flag = false;
	/** The app was in front at the last run. */
	public static boolean Flag = false;
	/** The screen has been on since the last run; cleared when it goes off. */
	public static boolean screemFlag = false;
	/** The screen came back on over the app: the next run checks the lock interval. */
	public static boolean dogFlag = false;

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** The system apps of the device, never covered. */
	private ArrayList<String> mSystemPackages = new ArrayList<String>();
	private String mTopPackage;
	private long mLastQueryTime;

	public LockTask(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setPackageName(ArrayList<String> packageNames) {
		mSystemPackages = packageNames != null ? packageNames : new ArrayList<String>();
	}

	@Override
	public void run() {
		try {
			Flag = MobileArkApplication.isApplicationVisible();
			if (dogFlag) {
				dogFlag = false;
				if (Flag) {
					lockIfIdle();
				}
			}
			screemFlag = true;
			coverBlackApp();
		} catch (Exception e) {
			Log.e(TAG, "run(): " + e.getMessage());
		}
	}

	private void lockIfIdle() {
		SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(mContext);
		if (!sph.getBoolean("isOpenHandLock", false)) {
			return;
		}
		long idle = System.currentTimeMillis() - BaseActivity.time;
		if (idle >= GlobalSet.INTERVAL_PWD * 1000L) {
			Log.d(TAG, "screen was off " + idle + " ms: lock");
			startActivity(LOCK_ACTIVITY);
		}
	}

	private void coverBlackApp() {
		MdmAgent agent = MAEngineManager.getInstance().getMdmAgent();
		if (agent == null || !agent.isDeviceManaged()) {
			return;
		}
		String blackApps = agent.getBlackAppName();
		if (TextUtils.isEmpty(blackApps)) {
			return;
		}
		String top = getTopPackage();
		if (top == null || top.equals(mContext.getPackageName()) || mSystemPackages.contains(top)) {
			return;
		}
		List<String> black = Arrays.asList(blackApps.split(","));
		if (black.contains(top)) {
			Log.d(TAG, "black app in front: " + top);
			startActivity(PasswordActivity.class.getName());
		}
	}

	/**
	 * The package last brought to the front, from the usage events (needs usage access); null when
	 * it cannot be told.
	 */
	private String getTopPackage() {
		if (Build.VERSION.SDK_INT < 21) {
			return null;
		}
		UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
		if (usm == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		long from = mLastQueryTime > 0 ? mLastQueryTime : now - 60 * 60 * 1000L;
		UsageEvents events = usm.queryEvents(from, now);
		mLastQueryTime = now;
		if (events == null) {
			return mTopPackage;
		}
		UsageEvents.Event event = new UsageEvents.Event();
		while (events.hasNextEvent()) {
			events.getNextEvent(event);
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				mTopPackage = event.getPackageName();
			}
		}
		return mTopPackage;
	}

	private void startActivity(final String className) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClassName(mContext, className);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
	}
}
