/*
 * A Service whose work lives in onCreate and onDestroy: onCreate sets sIsRunning and moves itself
 * to the foreground with an ongoing notification, and onDestroy clears the flag and removes it.
 * onStartCommand only returns START_NOT_STICKY, so starting it again while it runs changes
 * nothing. Callers start and stop it and read sIsRunning.
 */
package com.welmerex.mobileark.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mplus.R;

/**
 * 投屏进行时的前台服务：常驻通知提示正在投屏，点按回到主界面。sIsRunning 表示投屏是否在进行。
 */
public class NotifyService extends Service {

	private static final String CHANNEL_ID = "screen_projection";
	private static final int NOTIFICATION_ID = 0x5e17;

	/** 投屏是否在进行 */
	public static volatile boolean sIsRunning = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before building the notification, so the flag is true even if startForeground later
		// fails.
		sIsRunning = true;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8.0 and above require a channel; IMPORTANCE_LOW posts it without sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (nm != null) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						getString(R.string.notify_screen_projecting), NotificationManager.IMPORTANCE_LOW));
			}
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent intent = new Intent(this, MainActivity.class);
		// SINGLE_TOP reuses MainActivity when it is already on top instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.notify_screen_projecting))
				.setContentIntent(pi)
				.setOngoing(true)
				.build();
		// A failure here is only printed; the service keeps running without foreground status.
		try {
			startForeground(NOTIFICATION_ID, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		sIsRunning = false;
		// true also removes the notification shown by startForeground.
		stopForeground(true);
		super.onDestroy();
	}
}
