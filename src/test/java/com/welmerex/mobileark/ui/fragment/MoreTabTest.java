/*
 * Robolectric tests of the "more" tab of MainActivity. setUp resets the shared Screens state,
 * points the app at an address, writes the session, user name and department into GlobalSet,
 * empties the push message store and grants the contact and more pages. more() builds
 * MainActivity, switches to the tab tagged "more", runs pending main-thread work and drains
 * recorded activity starts, so opens() sees only the start its own row click causes. tearDown ends
 * the activity built by more(). The logout test runs a real BackendServer and points the app at it
 * instead.
 */
package com.welmerex.mobileark.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.Screens;
import com.welmerex.mobileark.ui.activity.LanguageSettingActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.more.AboutActivity;
import com.welmerex.mobileark.ui.activity.more.ClearStorageActivity;
import com.welmerex.mobileark.ui.activity.more.MinePersonInfoActivity;
import com.welmerex.mobileark.ui.activity.more.MsgSettingActivity;
import com.welmerex.mobileark.ui.activity.more.SecuritySettingActivity;
import com.welmerex.mobileark.ui.activity.more.VoiceAssistantSettingActivity;
import com.welmerex.mplus.R;
import com.welmerex.server.BackendServer;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.push.util.Notify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The "more" tab: the user, the rows to the settings screens, system message count, logging out. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	/**
	 * Kept in a field so tearDown can end the activity; it stays null in a test that never calls
	 * more().
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		// Screens.reset runs before the GlobalSet fields are written, so the values below are the
		// ones the tab reads.
		Screens.reset();
		Screens.grantStartPermissions();
		// The logout test overrides this address with its own started server's address and port.
		Screens.server("127.0.0.1", 8443);
		GlobalSet.SESSIONID = "s1";
		GlobalSet.USERNAME = "Amy Li";
		GlobalSet.DEPARTMENT_NAME = "Sales";
		// Emptying the push store makes the system message count in systemMessageCountStopsAt99
		// start from zero.
		PushMsgManager.getInstance(Screens.app()).deleteAllMsg();
		// The "more" page must be granted for the menu to have an entry tagged "more" for more()
		// to click.
		Screens.grantPages("contact", "more");
	}

	@After
	public void tearDown() {
		if (main != null) {
			// Steps back through the lifecycle in reverse: pause, then stop, then destroy.
			main.pause().stop().destroy();
		}
	}

	private View more() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = main.get();
		((ViewGroup) activity.findViewById(R.id.indexf_menugroup)).findViewWithTag("more").performClick();
		// Idling the main looper lets the tab switch and the fragment's posted work finish before
		// its view is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Drains starts made while MainActivity set up, so the next recorded start comes from a
		// click in the tab.
		while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
		}
		return activity.getCurrentFragment().getView();
	}

	private String opens(View tab, int row) {
		tab.findViewById(row).performClick();
		// getNextStartedActivity removes the intent it returns, so each opens call checks only its
		// own row; a row that starts nothing yields null and the test fails there.
		return Shadows.shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void moreTabShowsTheUserAndOpensTheSettingsScreens() {
		View tab = more();
		assertEquals("Amy Li", Screens.text(tab, R.id.top_uname_txt));
		assertEquals("Sales", Screens.text(tab, R.id.top_ustate_txt));
		assertEquals(MinePersonInfoActivity.class.getName(), opens(tab, R.id.mobark_minepersoninfo_layout));
		assertEquals(SecuritySettingActivity.class.getName(), opens(tab, R.id.security_layout));
		assertEquals(MsgSettingActivity.class.getName(), opens(tab, R.id.msgsetting_layout));
		assertEquals(LanguageSettingActivity.class.getName(), opens(tab, R.id.language_layout));
		assertEquals(ClearStorageActivity.class.getName(), opens(tab, R.id.delstorage_layout));
		assertEquals(AboutActivity.class.getName(), opens(tab, R.id.about_layout));
		// isShown is checked before the click so the row must be visible, not merely present in
		// the layout.
		assertTrue(tab.findViewById(R.id.open_voice_assistant_table).isShown());
		assertEquals(VoiceAssistantSettingActivity.class.getName(), opens(tab, R.id.open_voice_assistant_table));
	}

	/** Without a photo the name's letters stand for it; without the work circle ("quanzi") its rows stay hidden. */
	@Test
	public void noPhotoShowsTheLetterAvatarAndNoCircleRowsWithoutQuanzi() {
		View tab = more();
		// With no photo set, person_header stays shown, standing for the avatar.
		assertTrue(tab.findViewById(R.id.person_header).isShown());
		assertFalse(tab.findViewById(R.id.mobark_more_circle).isShown());
		// Built without an intent, as a separate activity.
		MinePersonInfoActivity info = Robolectric.buildActivity(MinePersonInfoActivity.class).setup().get();
		assertFalse(info.findViewById(R.id.msgsetting_nickname_layout).isShown());
	}

	/** Unread system messages: none hides the count, up to 99 shows it, more shows "99+". */
	@Test
	public void systemMessageCountStopsAt99() {
		PushMsgManager store = PushMsgManager.getInstance(Screens.app());
		// Three unread notifications should show as "3".
		for (int i = 0; i < 3; i++) {
			store.insert(new Notify());
		}
		TextView count = (TextView) more().findViewById(R.id.system_msg_num);
		assertEquals("3", count.getText().toString());
		// 97 more make 100 unread, above 99, so the count must read "99+".
		for (int i = 0; i < 97; i++) {
			store.insert(new Notify());
		}
		((MoreFragment) main.get().getCurrentFragment()).onLoad();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("99+", count.getText().toString());
		// With everything read there are zero unread, so the count view is hidden as GONE rather
		// than showing "0".
		store.setAllRead();
		((MoreFragment) main.get().getCurrentFragment()).onLoad();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, count.getVisibility());
	}

	@Test
	public void loggingOutEndsTheSessionForgetsThePasswordAndReturnsToLogin() throws Exception {
		BackendServer server = new BackendServer("ec1");
		// The server account can reach the contact and more pages, and opens on more after login.
		server.addAccount("amy", "pw1", "Amy").grantPage("contact", "People").grantPage("more", "Me").setDefaultPage("more");
		server.start();
		try {
			Screens.server(server.getAddress(), server.getPort());
			assertTrue(Screens.login("amy", "pw1").isOK());
			// The session id is read before logging out so the server can be asked about it
			// afterwards.
			String session = GlobalSet.SESSIONID;
			PersonInfo person = Global.getInstance().getPersonInfo();
			// A stored password is saved first so the test can check that logging out clears it to
			// "".
			person.setHidePassword("pw1");
			Global.getInstance().savePerson(person);
			View tab = more();
			tab.findViewById(R.id.mobark_quit_btn).performClick();
			Dialog sheet = ShadowDialog.getLatestDialog();
			((ViewGroup) sheet.findViewById(R.id.mobark_action_sheet_items)).getChildAt(0).performClick();
			Intent login = Shadows.shadowOf(main.get()).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			// The default passed is true, so this passes only if the intent sets needAutoLogin to
			// false.
			assertFalse(login.getBooleanExtra("needAutoLogin", true));
			assertTrue(main.get().isFinishing());
			assertEquals("", Global.getInstance().getPersonInfo().getHidePassword());
			// Screens.await polls, since the server learns of the logout asynchronously.
			assertTrue(Screens.await(() -> !server.isLoggedIn(session)));
		} finally {
			// The server is stopped in finally so a failed assertion does not leave it running.
			server.stop();
		}
	}
}
