/*
 * Runs the launch flow under Robolectric. It covers application singletons and activity tracking,
 * the welcome screen's permission dialog and request, and where the splash goes next: login, or
 * the guide and then settings. It also covers the startup image fetched after login and the
 * language choice that restarts the app. setUp resets shared state before every test. Tests that
 * move past the splash grant start permissions and, where needed, point Screens at a server. Each
 * step builds the next activity from the intent the previous one started, so the order of screens
 * is what is checked.
 */
package com.welmerex.mobileark.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.welmerex.im.imdb.LoadingImageDbHelper;
import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.Screens;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mplus.R;
import com.welmerex.server.BackendServer;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/** The app's start: application set-up, the splash with its permission dialog, startup image and language. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Screens.reset();
	}

	@Test
	public void applicationSetsUpAndTracksItsScreens() {
		MobileArkApplication app = (MobileArkApplication) Screens.app();
		// The application object, its static instance and Global's context must all be the same
		// object.
		assertSame(app, MobileArkApplication.getInstance());
		assertSame(app, Global.getInstance().getContext());
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Building the welcome screen registers it as the current activity, and destroying it must
		// unregister it, so findActivity returns null.
		assertSame(welcome.get(), MobileArkApplication.currentActivity());
		welcome.pause().stop().destroy();
		assertNull(MobileArkApplication.findActivity(WelcomeActivity.class));
	}

	@Test
	public void missingPermissionsAreListedAndAskedFor() {
		// Only the phone permissions are granted. The dialog therefore hides the phone row and
		// shows the storage and location rows, and the request asks only for what is missing.
		Shadows.shadowOf(Screens.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.findViewById(R.id.rl_phone).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_storage).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_location).getVisibility());
		// The negative button closes the dialog and still leads to the permission request checked
		// below.
		dialog.findViewById(R.id.mobark_dialog_negative).performClick();
		assertFalse(dialog.isShowing());
		List<String> asked = Arrays.asList(Shadows.shadowOf(welcome).getLastRequestedPermission().requestedPermissions);
		assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)));
		assertFalse(asked.contains(Manifest.permission.READ_PHONE_STATE));
	}

	@Test
	public void withPermissionsTheSplashGoesOnToLogin() throws Exception {
		Screens.grantStartPermissions();
		Screens.server("127.0.0.1", 8443);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// With a server set, the splash starts the login screen and finishes itself.
		Intent next = Screens.next(welcome);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(login.findViewById(R.id.ex_emp_ok).isShown());
	}

	/** The first start shows the guide once; its last page starts the app, which opens the settings (no server yet). */
	@Test
	public void theFirstStartShowsTheGuideOnceThenTheSettings() throws Exception {
		Screens.grantStartPermissions();
		Intent next = Screens.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.mobark_guide_pager);
		// Jumps to the last page without a smooth scroll. The pager may also keep neighbouring
		// pages as children, so only a visible start button is clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.mobark_guide_start);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		// The guide's intent relaunches the welcome screen, which now skips the guide and, with no
		// server set, opens settings flagged as coming from welcome.
		Intent again = Shadows.shadowOf(guide).getNextStartedActivity();
		next = Screens.next(Robolectric.buildActivity(WelcomeActivity.class, again).setup().get());
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFromWelcomAct", false));
	}

	@Test
	public void startupImageFromTheServerIsTheNextSplashBackground() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 PNG encoded at quality 100 is the image the server hands out.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		BackendServer server = new BackendServer("ec1");
		server.addAccount("amy", "pw1", "Amy").grantPage("more", "Me").setDefaultPage("more");
		// The display window 00:00:00 to 23:59:59 spans the whole day, so the image applies
		// whenever the test runs.
		server.addStartupImage("d1", 0, "00:00:00", "23:59:59", png.toByteArray());
		server.start();
		try {
			Screens.grantStartPermissions();
			Screens.server(server.getAddress(), server.getPort());
			Screens.trustLocalServer();
			assertTrue(Screens.login("amy", "pw1").isOK());
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			SQLiteDatabase db = new LoadingImageDbHelper("LoadingImg.db", null, 3).getReadableDatabase("");
			// The image is stored after login without blocking, so await polls until the
			// loading_img table has a row.
			assertTrue(Screens.await(() -> hasRow(db)));
			db.close();
			// The main screen is destroyed before a fresh welcome screen, as on a relaunch; that
			// screen's background must then be the stored bitmap.
			main.pause().stop().destroy();
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			assertTrue(welcome.findViewById(R.id.rl_welcome).getBackground() instanceof BitmapDrawable);
		} finally {
			server.stop();
		}
	}

	private static boolean hasRow(SQLiteDatabase db) {
		Cursor c = db.query("loading_img", null, null, null, null, null, null);
		// moveToFirst is false for an empty table, and the cursor is closed before the result is
		// returned.
		boolean any = c.moveToFirst();
		c.close();
		return any;
	}

	@Test
	public void chosenLanguageRestartsTheAppInIt() throws Exception {
		Screens.grantStartPermissions();
		Screens.server("127.0.0.1", 8443);
		LanguageSettingActivity setting = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
		ListView list = (ListView) setting.findViewById(R.id.mobark_language_list);
		// Clicking item 1 stores en as the language preference and restarts at the welcome screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("en", ActivityUtil.getPreference(Screens.app(), "language", "", false));
		Intent restart = Shadows.shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
		// The locale is set to Chinese before the restart, so an English locale afterwards shows
		// that the stored preference was applied.
		Screens.app().getResources().getConfiguration().locale = java.util.Locale.CHINA;
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, restart).setup().get();
		assertEquals("en", welcome.getResources().getConfiguration().locale.getLanguage());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A later login screen built without the restart intent also shows English text.
		assertEquals("Log in", Screens.text(login, R.id.ex_emp_ok));
	}
}
