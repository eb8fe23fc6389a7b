package com.welmerex.mobileark.watchdog.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the floating GetUserStatesView shown while it runs; the view stops it when tapped.
 */
public class GetUserStatesService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GetUserStatesWindowManager.createView(this);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		GetUserStatesWindowManager.removeView(this);
		super.onDestroy();
	}
}
