/*
 * Drives the settings screens of the "more" tab under Robolectric: security locks, password
 * change, voice assistant pull-down, cache clearing, the about page, profile editing and
 * do-not-disturb. setUp resets the Screens helper, points it at a local address, sets a session
 * id, clears LockTask.cameraFlag and fetches the preferences helper, so every test starts from the
 * state those calls set. The device-only tests read what a screen stored back from
 * SharedPreferencesHelper or ActivityUtil. The server tests start a BackendServer, point Screens
 * at its address, log in with Screens.login and stop the server in a finally block, so a failed
 * assertion still shuts it down. Results that arrive after a background task or a server round
 * trip are polled with Screens.await instead of being checked at once.
 */
package com.welmerex.mobileark.ui.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.EnableVoiceAssistantByPull;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.more.SetDisturbDetailsReq;
import com.welmerex.mobileark.net.obj.ConcermedUser;
import com.welmerex.mobileark.net.obj.NotificationObject;
import com.welmerex.mobileark.net.rsp.more.SetDisturbDetailsResp;
import com.welmerex.mobileark.ui.Screens;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.mplus.R;
import com.welmerex.server.BackendServer;
import com.welmerex.util.ActivityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The settings screens of the "more" tab that work on the device alone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * Preference key under which the voice assistant screen stores the pull-down choice; it is
	 * read back through ActivityUtil.getPreference with a default opposite to the expected value.
	 */
	private static final String PULL_KEY = "enable_voice_assistant_by_pull";
	/**
	 * Preferences helper for the application returned by Screens.app(); it is fetched in setUp
	 * after Screens.reset, and the lock and fingerprint tests assert the flags it holds.
	 */
	private SharedPreferencesHelper sph;

	@Before
	public void setUp() {
		// Runs before the address and session are set, so the values set below are applied after
		// the reset.
		Screens.reset();
		// Default address for the device-only tests; each server test calls Screens.server again
		// with its BackendServer's address and port.
		Screens.server("127.0.0.1", 8443);
		// Gives the screens a non-empty session id for the tests that never log in.
		GlobalSet.SESSIONID = "s1";
		// cameraFlag is a static field, so it is set back to false for each test.
		LockTask.cameraFlag = false;
		sph = SharedPreferencesHelper.getInstance(Screens.app());
	}

	/** Draws points (0..8 by rows) on the 300x300 gesture pad of the lock screen. */
	private static void draw(View pad, int... points) {
		// The pad is measured and laid out at exactly 300x300 before any touch, because the cell
		// centres computed below assume that size.
		pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 300, 300);
		for (int i = 0; i < points.length; i++) {
			// The first point is ACTION_DOWN, the last is ACTION_UP and the rest are ACTION_MOVE;
			// with a single point only DOWN is sent, since i == 0 is tested first.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			long now = SystemClock.uptimeMillis();
			// Point p lies in column p % 3 and row p / 3, at the centre of a 100-pixel cell: point
			// 7 gives x = 50 + 100 * 1 = 150 and y = 50 + 100 * 2 = 250.
			MotionEvent e = MotionEvent.obtain(now, now, action, 50 + 100 * (points[i] % 3), 50 + 100 * (points[i] / 3), 0);
			pad.dispatchTouchEvent(e);
			// The event goes back to the MotionEvent pool once the pad has handled it.
			e.recycle();
		}
	}

	@Test
	public void gestureLockIsSetAndLocksTheAppWhenItComesBack() {
		// setup() takes the security screen through create, start and resume, so its toggle and
		// row visibility are already set from the stored preferences.
		ActivityController<SecuritySettingActivity> security = Robolectric.buildActivity(SecuritySettingActivity.class).setup();
		ToggleButton toggle = (ToggleButton) security.get().findViewById(R.id.open_hand_pw);
		// Turning the toggle on starts the lock screen for a result, with the extra openHandLock
		// set to true.
		toggle.performClick();
		ShadowActivity.IntentForResult set = Shadows.shadowOf(security.get()).getNextStartedActivityForResult();
		assertTrue(set.intent.getBooleanExtra("openHandLock", false));
		// The lock screen is built from the very intent the security screen sent, so it opens in
		// the mode that sets a new pattern.
		ActivityController<WatchDogMySelfActivity> lock = Robolectric.buildActivity(WatchDogMySelfActivity.class, set.intent).setup();
		View pad = lock.get().findViewById(R.id.mobark_gesture_pattern);
		// The same pattern, down the left column and then one step right, is drawn twice: once to
		// set it and once to confirm it; after the second drawing the lock screen finishes.
		draw(pad, 0, 3, 6, 7);
		draw(pad, 0, 3, 6, 7);
		assertTrue(lock.get().isFinishing());
		// Robolectric does not pass a result between activities built separately, so the lock
		// screen's result code and intent are handed to the security screen by hand.
		Shadows.shadowOf(security.get()).receiveResult(set.intent, Shadows.shadowOf(lock.get()).getResultCode(),
				Shadows.shadowOf(lock.get()).getResultIntent());
		lock.pause().stop().destroy();
		// The stored flag and the now visible "modify pattern" row both show that the confirmed
		// pattern switched the lock on.
		assertTrue(sph.getBoolean("isOpenHandLock", false));
		assertEquals(View.VISIBLE, security.get().findViewById(R.id.modify_hand_pw_setting_lay).getVisibility());

		// Empties the queue of started activities so that the read after resume sees only what
		// resuming starts.
		while (Shadows.shadowOf(Screens.app()).getNextStartedActivity() != null) {
		}
		// Pausing and resuming the security screen plays the part of the app coming back; the lock
		// screen is started again, this time without openHandLock, so it asks for the pattern
		// rather than setting one.
		security.pause().resume();
		Intent locked = Shadows.shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(WatchDogMySelfActivity.class.getName(), locked.getComponent().getClassName());
		assertFalse(locked.getBooleanExtra("openHandLock", false));
	}

	/** The fingerprint stand-in has no hardware: the row is hidden and a stored fingerprint lock dropped. */
	@Test
	public void withoutFingerprintHardwareTheFingerprintLockIsOff() {
		// The flag is stored as on before the screen opens, so the screen's check at creation can
		// be seen turning it off.
		sph.putBoolean("isOpenFingerprintLock", true);
		SecuritySettingActivity security = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
		assertEquals(View.GONE, security.findViewById(R.id.fingerprint_pw_setting_layout).getVisibility());
		// The default passed here is true, so a false result proves the flag was written as false
		// and not merely missing.
		assertFalse(sph.getBoolean("isOpenFingerprintLock", true));
	}

	@Test
	public void voiceAssistantPullDownIsSavedWithTheMicrophone() {
		// The microphone permission is granted before the screen opens, as the pull-down choice is
		// tied to it.
		Shadows.shadowOf(Screens.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		VoiceAssistantSettingActivity voice = Robolectric.buildActivity(VoiceAssistantSettingActivity.class).setup().get();
		ToggleButton pull = (ToggleButton) voice.findViewById(R.id.by_pulldown_in_imfragment);
		// setChecked fires the toggle's change listener, which writes the preference at once; no
		// click is needed.
		pull.setChecked(true);
		// Each read uses the default opposite to the expected value, so a missing key fails the
		// assertion.
		assertEquals(Boolean.TRUE, ActivityUtil.getPreference(voice, PULL_KEY, false));
		pull.setChecked(false);
		assertEquals(Boolean.FALSE, ActivityUtil.getPreference(voice, PULL_KEY, true));
		// this build has no voice assistant (audio_assistant "false"): what is saved is not used
		assertFalse(EnableVoiceAssistantByPull.getEnableVoiceAssistantByPull(voice));
	}

	@Test
	public void clearingStorageEmptiesTheCaches() throws Exception {
		// A 4096-byte file in the cache directory makes the size computed by the screen non-zero.
		File cached = new File(Screens.app().getCacheDir(), "page.html");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[4096]);
		}
		ClearStorageActivity clear = Robolectric.buildActivity(ClearStorageActivity.class).setup().get();
		TextView size = (TextView) clear.findViewById(R.id.mobark_clear_storage_size);
		// The size is filled in asynchronously, so the test waits until the text is non-empty and
		// no longer "0.00".
		assertTrue(Screens.await(() -> size.length() > 0 && !"0.00".equals(size.getText().toString())));
		clear.findViewById(R.id.mobark_clear_storage_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm dialog of this app goes ahead with clearing on mobark_dialog_negative.
		confirm.findViewById(R.id.mobark_dialog_negative).performClick();
		assertTrue(Screens.await(() -> "0.00".equals(size.getText().toString())));
		// After the size drops to "0.00" the cached file is gone and a toast reports that clearing
		// is done.
		assertFalse(cached.exists());
		assertEquals(clear.getString(R.string.mobark_clear_storage_done), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String version = Screens.text(about, R.id.mobark_about_version);
		// The version text is passed as the assertion message, so a failure shows what the screen
		// displayed.
		assertTrue(version, version.contains(AppConstant.getVersionName(about)));
	}

	/** A new password: all three fields, the two new ones alike and unlike the old one. */
	@Test
	public void newPasswordMustBeTypedTwiceAndDiffer() {
		PwdModifyActivity modify = Robolectric.buildActivity(PwdModifyActivity.class).setup().get();
		// The checks run in order: an empty field is reported first, then two new passwords that
		// differ, then a new password equal to the old one.
		assertEquals(modify.getString(R.string.mobark_pwd_modify_empty), submit(modify, "old", "", ""));
		assertEquals(modify.getString(R.string.mobark_pwd_modify_not_same), submit(modify, "old", "new1", "new2"));
		assertEquals(modify.getString(R.string.mobark_pwd_modify_same_old), submit(modify, "old", "old", "old"));
		// None of the rejected submits closes the screen.
		assertFalse(modify.isFinishing());
	}

	/**
	 * Types all three fields, resets the toast record so the text returned comes from this click
	 * alone, then submits; it returns null if the click showed no toast.
	 */
	static String submit(PwdModifyActivity modify, String old, String pwd, String again) {
		Screens.type(modify, R.id.mobark_pwd_old, old);
		Screens.type(modify, R.id.mobark_pwd_new, pwd);
		Screens.type(modify, R.id.mobark_pwd_confirm, again);
		ShadowToast.reset();
		modify.findViewById(R.id.mobark_pwd_submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The new password is the remembered one the login page fills in. */
	@Test
	public void loginPasswordIsChangedOnTheServer() throws Exception {
		// Local backend with a single account whose password is pw1.
		BackendServer server = new BackendServer("ec1");
		BackendServer.Account amy = server.addAccount("amy", "pw1", "Amy");
		server.start();
		try {
			Screens.server(server.getAddress(), server.getPort());
			com.welmerex.mobileark.net.rsp.LoginRsp r = Screens.login("amy", "pw1");
			// On failure, the message carries the server's result code and text.
			assertTrue(r.getResultcode() + " " + r.getResultmessage(), r.isOK());
			SecuritySettingActivity security = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
			// The password row starts PwdModifyActivity; the test builds that screen from the
			// started intent.
			security.findViewById(R.id.pwdmodify_layout).performClick();
			Intent open = Shadows.shadowOf(security).getNextStartedActivity();
			PwdModifyActivity modify = Robolectric.buildActivity(PwdModifyActivity.class, open).setup().get();
			submit(modify, "pw1", "pw2", "pw2");
			// The screen finishes only once the server has accepted the change, so the wait covers
			// the round trip.
			assertTrue(Screens.await(modify::isFinishing));
			assertEquals(Activity.RESULT_OK, Shadows.shadowOf(modify).getResultCode());
			// The server-side account now holds the new password.
			assertEquals("pw2", amy.getPassword());
			// A fresh login screen fills its password field with pw2, so the app saved the new
			// password as the remembered one.
			assertEquals("pw2", Screens.text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.PassWord));
		} finally {
			server.stop();
		}
	}

	@Test
	public void profileFieldIsEditedOnTheServerAndShownAgain() throws Exception {
		BackendServer server = new BackendServer("ec1");
		BackendServer.Account amy = server.addAccount("amy", "pw1", "Amy");
		// Seeds an email on the server so the profile screen has a value to show and edit.
		amy.email = "amy@old.example";
		server.start();
		try {
			Screens.server(server.getAddress(), server.getPort());
			assertTrue(Screens.login("amy", "pw1").isOK());
			MinePersonInfoActivity info = Robolectric.buildActivity(MinePersonInfoActivity.class).setup().get();
			ViewGroup groups = (ViewGroup) info.findViewById(R.id.mobark_content2_layout);
			// The profile rows are built into two groups after the server replies; the test waits
			// until both exist.
			assertTrue(Screens.await(() -> groups.getChildCount() == 2));
			// In the first group, index 0 is a divider, 1 the sex row and 2 the email row.
			View email = ((ViewGroup) groups.getChildAt(0)).getChildAt(2); // the divider, sex, email
			assertEquals("amy@old.example", Screens.text(email, R.id.mobark_attr_value));
			email.performClick();
			ShadowActivity.IntentForResult edit = Shadows.shadowOf(info).getNextStartedActivityForResult();
			ModifyPersonInfoActivity modify = Robolectric.buildActivity(ModifyPersonInfoActivity.class, edit.intent).setup().get();
			Screens.type(modify, R.id.mobark_modify_value, "amy@new.example");
			modify.findViewById(R.id.mobark_righttitle).performClick();
			assertTrue(Screens.await(modify::isFinishing));
			// The edit screen's result is delivered by hand with RESULT_OK, which makes the
			// profile screen load its data again.
			Shadows.shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, null);
			// The row is looked up again at the same position, since the groups are rebuilt after
			// the reload.
			assertTrue(Screens.await(() -> "amy@new.example".equals(Screens.text(
					((ViewGroup) groups.getChildAt(0)).getChildAt(2), R.id.mobark_attr_value))));
		} finally {
			server.stop();
		}
	}

	@Test
	public void doNotDisturbIsKeptOnTheServer() throws Exception {
		BackendServer server = new BackendServer("ec1");
		server.addAccount("amy", "pw1", "Amy");
		server.start();
		try {
			Screens.server(server.getAddress(), server.getPort());
			assertTrue(Screens.login("amy", "pw1").isOK());
			MsgSettingActivity first = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
			ToggleButton off = (ToggleButton) first.findViewById(R.id.mobark_msgsetting_disturb);
			// The screen shows a progress bar while it loads the setting; the switch is read only
			// after it is gone.
			assertTrue(Screens.await(() -> !first.isProgressBarShown()));
			assertFalse(off.isChecked());
			// Clicking sends the new setting to the server; the wait below lasts until that
			// request is done.
			off.performClick();
			assertTrue(Screens.await(() -> !first.isProgressBarShown()));
			// A second instance of the screen loads the setting from the server, so a checked
			// switch there proves the server kept it.
			MsgSettingActivity again = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
			ToggleButton on = (ToggleButton) again.findViewById(R.id.mobark_msgsetting_disturb);
			assertTrue(Screens.await(on::isChecked));
			// The start time shows 22:00 although the test never set one.
			assertEquals("22:00", Screens.text(again, R.id.mobark_msgsetting_start));
		} finally {
			server.stop();
		}
	}

	/** The picker adds to the exempt people: it is handed the ones already on the server. */
	@Test
	public void theMemberPickerStartsFromTheExemptPeopleAlreadySaved() throws Exception {
		BackendServer server = new BackendServer("ec1");
		server.addAccount("amy", "pw1", "Amy");
		server.start();
		try {
			Screens.server(server.getAddress(), server.getPort());
			assertTrue(Screens.login("amy", "pw1").isOK());
			MsgSettingActivity first = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
			assertTrue(Screens.await(() -> !first.isProgressBarShown()));
			// what the picker saved on an earlier visit
			ConcermedUser bob = new ConcermedUser();
			bob.setLoginid("bob");
			// The progress bar is shown before sending so that the wait below has a bar to watch
			// disappear once the reply is handled.
			first.showProgressBar();
			// Saves the do-not-disturb details with bob as the only exempt person, as the picker
			// would have on an earlier visit.
			first.sendHttpMsg(new SetDisturbDetailsReq("1", "22:00", "07:00",
					new ArrayList<ConcermedUser>(Arrays.asList(bob)), null), new SetDisturbDetailsResp());
			assertTrue(Screens.await(() -> !first.isProgressBarShown()));
			MsgSettingActivity again = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
			// A new screen loads the saved details and shows a count of 1 exempt member.
			assertTrue(Screens.await(() -> "1".equals(Screens.text(again, R.id.mobark_msgsetting_members))));
			again.findViewById(R.id.mobark_msgsetting_members_layout).performClick();
			// The members row starts the picker for a result; the people already saved travel in
			// the NotificationObject under "notification_object".
			NotificationObject picker = (NotificationObject) Shadows.shadowOf(again).getNextStartedActivityForResult()
					.intent.getSerializableExtra("notification_object");
			assertEquals(1, picker.concermedLists.size());
			assertEquals("bob", picker.concermedLists.get(0).getLoginid());
		} finally {
			server.stop();
		}
	}
}
