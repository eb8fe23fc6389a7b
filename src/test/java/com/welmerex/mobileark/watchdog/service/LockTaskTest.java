package com.welmerex.mobileark.watchdog.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The gesture lock after the app was left: when the screen comes back on over the app, the lock
 * screen shows if the screen was off at least the interval the server set at log in, and only
 * when the user turned the gesture lock on.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTaskTest extends BackendTestBase {

	private String lockAfterScreenOff(long offMillis) {
		Application app = (Application) context;
		BaseActivity.time = System.currentTimeMillis() - offMillis;
		LockTask.dogFlag = true;
		new LockTask(app).run();
		shadowOf(Looper.getMainLooper()).idle();
		android.content.Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void locksAfterTheServersIntervalWhenTheGestureLockIsOn() throws Exception {
		amy.setPolicy("pwdinterval", "60");
		assertTrue(login("amy", "pw1").isOK());
		assertEquals(Integer.valueOf(60), GlobalSet.INTERVAL_PWD);
		Robolectric.buildActivity(Activity.class).setup();

		assertNull(lockAfterScreenOff(61000));
		SharedPreferencesHelper.getInstance(context).putBoolean("isOpenHandLock", true);
		assertNull(lockAfterScreenOff(30000));
		assertEquals(WatchDogMySelfActivity.class.getName(), lockAfterScreenOff(61000));
	}

	@Test
	public void theLockServiceRunsInTheForegroundWithItsOwnNotification() throws Exception {
		assertTrue(login("amy", "pw1").isOK());
		LockService service = Robolectric.buildService(LockService.class).create().get();
		try {
			assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
			Notification n = shadowOf(service).getLastForegroundNotification();
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			assertNotNull(nm.getNotificationChannel(n.getChannelId()));
		} finally {
			service.onDestroy();
		}
	}
}
