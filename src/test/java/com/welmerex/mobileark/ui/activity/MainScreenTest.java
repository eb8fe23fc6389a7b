/*
 * Drives the main activity under Robolectric. Each test sets up granted pages, a session id or a
 * local backend server through the Screens helpers, then builds MainActivity with main(...) or
 * directly. It idles the main looper so posted work runs, then checks tabs, fragments, badges,
 * notifications and started intents. setUp runs before every test and resets shared state.
 * tearDown destroys whichever controller the test left in the field main. Tests that start a
 * BackendServer stop it in a finally block, so a failing assertion does not leave it running.
 */
package com.welmerex.mobileark.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.syncml.pim.VScreenEntity;
import android.syncml.pim.vcard.ScreenRecordEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.service.NotifyService;
import com.welmerex.mobileark.ui.Screens;
import com.welmerex.mobileark.ui.activity.more.MineFeedbackActivity;
import com.welmerex.mobileark.ui.activity.screenrecord.ScreenRecordManager;
import com.welmerex.mobileark.ui.fragment.IMFragment;
import com.welmerex.mobileark.ui.fragment.MoreFragment;
import com.welmerex.mplus.R;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.push.util.Notify;
import com.welmerex.server.BackendServer;
import com.welmerex.util.EventBusMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The main screen: its tabs from the granted pages, their badges, screen recording. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Controller of the activity under test. It is kept in a field so tearDown can pause, stop and
	 * destroy it, and it is reassigned when a test builds a second activity.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		Screens.reset();
		Screens.grantStartPermissions();
		Screens.server("127.0.0.1", 8443);
		// The no-session test blanks this value to see the redirect to the welcome screen, so
		// every other test relies on it being set here.
		GlobalSet.SESSIONID = "s1";
		// Empties stored push messages so the more-tab badge starts from an empty store; the
		// unread-message test inserts its own message afterwards.
		PushMsgManager.getInstance(Screens.app()).deleteAllMsg();
	}

	@After
	public void tearDown() {
		// Null when a test failed before building an activity. The holiday-skin test destroys its
		// first controller and reassigns main, so only the last one is torn down here.
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/**
	 * Grants exactly these page ids before building, so the tab bar is made from them in this
	 * order. setup() runs create, start and resume, and idling the looper lets posted fragment
	 * transactions finish before the caller asserts.
	 */
	private MainActivity main(String... pages) throws Exception {
		Screens.grantPages(pages);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return main.get();
	}

	private static View tab(MainActivity activity, String id) {
		// Tabs are found by their view tag, which holds the page id such as "more".
		return ((ViewGroup) activity.findViewById(R.id.indexf_menugroup)).findViewWithTag(id);
	}

	@Test
	public void tabsAreTheGrantedPagesAndSwitchTheFragment() throws Exception {
		MainActivity activity = main("message", "contact", "more");
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.indexf_menugroup);
		// Three granted pages give three tab children. Index 1 showing "contact", the second id
		// passed in, shows the grant order is kept.
		assertEquals(3, tabs.getChildCount());
		assertEquals("contact", ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_menu_tem)).getText().toString());
		// With no default page, the first granted page, message, is the starting fragment, read
		// back from its menuid argument.
		assertEquals("message", activity.getCurrentFragment().getArguments().getString("menuid"));
		assertTrue(activity.getCurrentFragment().isVisible());
		tab(activity, "more").performClick();
		// The fragment switch from the click is posted, so the looper must idle before the new
		// fragment is current and visible.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getCurrentFragment() instanceof MoreFragment);
		assertTrue(activity.getCurrentFragment().isVisible());
		assertTrue(tab(activity, "more").isSelected());
	}

	/** A login answer without a default page: the first page is shown and its tab selected, not the last account's page. */
	@Test
	public void withoutADefaultPageTheFirstPageIsShownAndSelected() throws Exception {
		BackendServer server = new BackendServer("ec1");
		server.addAccount("amy", "pw1", "Amy").grantPage("message", "Chats").grantPage("more", "Me").setDefaultPage("more");
		server.addAccount("bob", "pw2", "Bob").grantPage("message", "Chats").grantPage("more", "Me");
		server.start();
		try {
			Screens.server(server.getAddress(), server.getPort());
			assertTrue(Screens.login("amy", "pw1").isOK());
			// Bob logs in second and sets no default page. The screen must therefore fall back to
			// his first page, message, rather than keep amy's more page from the earlier login.
			assertTrue(Screens.login("bob", "pw2").isOK());
			main = Robolectric.buildActivity(MainActivity.class).setup();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			assertTrue(main.get().getCurrentFragment() instanceof IMFragment);
			assertTrue(main.get().getCurrentFragment().isVisible());
			assertTrue(tab(main.get(), "message").isSelected());
		} finally {
			server.stop();
		}
	}

	/** A holiday skin the server offers shows on the tab bar once downloaded, and again on the next main screen. */
	@Test
	public void holidaySkinShowsOnceDownloadedAndAfterLoggingInAgain() throws Exception {
		BackendServer server = new BackendServer("ec1");
		server.addAccount("amy", "pw1", "Amy").grantPage("message", "Chats").grantPage("more", "Me");
		// The skin window runs from one day (86400000 ms) before now to one day after, so it is
		// active whenever the test runs. config.json carries the same window as formatted strings.
		long now = System.currentTimeMillis();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("config.json"));
			// The tab_footer background #ffd700 is what barColor later reads back as the opaque
			// ARGB int 0xffffd700.
			z.write(("{\"startTime\":\"" + f.format(new Date(now - 86400000L)) + "\",\"endTime\":\"" + f.format(new Date(now + 86400000L))
					+ "\",\"header\":{},\"tab_footer\":{\"background_color\":\"#ffd700\"}}").getBytes("UTF-8"));
		}
		server.addHolidaySkin("s1", now - 86400000L, now + 86400000L, zip.toByteArray());
		server.start();
		try {
			Screens.server(server.getAddress(), server.getPort());
			Screens.trustLocalServer();
			assertTrue(Screens.login("amy", "pw1").isOK());
			main = Robolectric.buildActivity(MainActivity.class).setup();
			// The skin arrives asynchronously after the activity starts, so the colour is polled
			// with Screens.await rather than read once.
			assertTrue(Screens.await(() -> barColor(main.get()) == 0xffffd700));
			main.pause().stop().destroy();
			// The second activity is checked without awaiting, so the colour must come from the
			// skin kept by the first download.
			main = Robolectric.buildActivity(MainActivity.class).setup();
			assertEquals(0xffffd700, barColor(main.get()));
		} finally {
			server.stop();
		}
	}

	/**
	 * Returns 0 when the bar background is not a plain ColorDrawable. The colour comparisons then
	 * fail instead of throwing a ClassCastException.
	 */
	private static int barColor(MainActivity activity) {
		Drawable bar = activity.findViewById(R.id.indexf_menugroup).getBackground();
		return bar instanceof ColorDrawable ? ((ColorDrawable) bar).getColor() : 0;
	}

	/** A feedback answer the push channel brings ("ark_suggestions"): its notification, tapped, opens the feedback screen. */
	@Test
	public void feedbackAnswerNotificationOpensTheFeedbackScreen() throws Exception {
		main("message", "more");
		String pkg = Screens.app().getPackageName();
		// The action is the package name plus a suffix, limited to this package with setPackage.
		// The content is three parts joined by "##": a JSON body, a number and the type
		// ark_suggestions.
		Screens.app().sendBroadcast(new Intent(pkg + ".com.welmerex.sdk.push.message").setPackage(pkg)
				.putExtra("messagecontent", "{\"porposalid\":\"p1\"}##7##ark_suggestions"));
		ShadowNotificationManager nm = Shadows.shadowOf((NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE));
		// The notification is posted asynchronously, so await polls until exactly one is present.
		assertTrue(Screens.await(() -> nm.size() == 1));
		// Sending the content intent stands in for a tap. The started activity is read from the
		// application shadow because the intent is not fired through the main activity.
		nm.getAllNotifications().get(0).contentIntent.send();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MineFeedbackActivity.class.getName(),
				Shadows.shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreadSystemMessageMarksTheMoreTab() throws Exception {
		Notify notify = new Notify();
		notify.setPushid("p1");
		notify.setTitle("Server upgrade");
		// Stored before the activity is built, so the message is already counted when the tabs are
		// first drawn and the tip shows.
		PushMsgManager.getInstance(Screens.app()).insert(notify);
		MainActivity activity = main("contact", "more");
		assertEquals(View.VISIBLE, tab(activity, "more").findViewById(R.id.tab_menu_tip).getVisibility());
		PushMsgManager.getInstance(Screens.app()).setAllRead();
		// The store was changed after the tabs were drawn, so setMoreFlag is called to recompute
		// the badge from it.
		activity.setMoreFlag();
		assertEquals(View.GONE, tab(activity, "more").findViewById(R.id.tab_menu_tip).getVisibility());
	}

	@Test
	public void withoutSessionTheMainScreenGoesBackToTheStart() throws Exception {
		GlobalSet.SESSIONID = "";
		MainActivity activity = main("message", "more");
		// Started intents are queued on the shadow. Those without a component are skipped until
		// the explicit one naming the next screen is reached.
		Intent back = Shadows.shadowOf(activity).getNextStartedActivity();
		while (back.getComponent() == null) {
			back = Shadows.shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(WelcomeActivity.class.getName(), back.getComponent().getClassName());
		// The redirect asks the welcome screen to log in again automatically through the
		// needAutoLogin extra.
		assertTrue(back.getBooleanExtra("needAutoLogin", false));
	}

	/** The capture itself needs the system's MediaProjection, which this host lacks: declined here. */
	@Test
	public void screenMirrorAsksForCaptureAndAStartedRecordingRunsItsService() throws Exception {
		MainActivity activity = main("message", "more");
		// A successful target with an address and port, posted on the screen-record bus, makes the
		// activity request capture with REQUEST_MEDIA_PROJECTION.
		VScreenEntity target = new VScreenEntity();
		target.localIp = "127.0.0.1";
		target.port = "9999";
		target.isSuc = true;
		EventBusMap.get(EventBusMap.SCREEN_RECORD).post(target);
		ShadowActivity.IntentForResult capture = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ScreenRecordManager.REQUEST_MEDIA_PROJECTION, capture.requestCode);
		// The cancelled result is fed back under the captured intent, so the request is answered
		// without the system capture.
		Shadows.shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);

		// Earlier started services are cleared so the next started service is the one caused by
		// the ScreenRecordEvent posted below.
		Shadows.shadowOf(activity).clearStartedServices();
		EventBusMap.get(EventBusMap.SCREEN_RECORD).post(new ScreenRecordEvent(0, 0));
		assertEquals(NotifyService.class.getName(),
				Shadows.shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}
}
