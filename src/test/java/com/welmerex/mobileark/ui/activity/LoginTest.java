/*
 * Drives the login, settings, phone-check, welcome and relogin screens under Robolectric. It
 * checks the local input rules and how the app reacts to a BackendServer's answers. setUp resets
 * the app's statics and grants the start permissions before each test. Tests that talk to a server
 * start a BackendServer, point the settings at it with Screens.server, and stop it in finally; the
 * rest check only local validation. Screens are chained by building the next activity from the
 * Intent the previous one started. Network answers come back on the app's own threads, so
 * Screens.await and Screens.next poll while idling the main looper.
 */
package com.welmerex.mobileark.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.Screens;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.mplus.R;
import com.welmerex.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Logging in: server address, account and password, remember password, errors, the relogin prompt. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		// Clears the saved server address among other state.
		// loginWithoutServerAddressOpensTheSettings, for one, depends on no address being left
		// over from another test.
		Screens.reset();
		Screens.grantStartPermissions();
	}

	private static LoginActivity login() {
		// setup() takes the activity through create, start and resume, so its views are ready to
		// click.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static String save(SettingActivity setting, String ip, String port) {
		Screens.type(setting, R.id.mobark_setting_ip, ip);
		Screens.type(setting, R.id.mobark_setting_port, port);
		// The toast is reset before the click, so the returned text comes from this click only; it
		// is null if the click showed no toast.
		ShadowToast.reset();
		setting.findViewById(R.id.mobark_righttitle).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void serverAddressIsSetFromTheLoginPage() {
		Screens.server("127.0.0.1", 8443);
		LoginActivity login = login();
		login.findViewById(R.id.toset_imgview).performClick();
		Intent open = Shadows.shadowOf(login).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("fromLogin", false));
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		assertEquals("127.0.0.1", Screens.text(setting, R.id.mobark_setting_ip));
		assertTrue(setting.findViewById(R.id.mobark_setting_vpn_switch).isShown());
		save(setting, " 10.0.0.9 ", "9443");
		assertTrue(setting.isFinishing());
		// The settings are read again after clearSettingInfo, so the check sees what getSettinfo
		// returns afresh rather than the object the screen edited.
		Global.getInstance().clearSettingInfo();
		OaSetInfo saved = Global.getInstance().getSettinfo();
		assertEquals("10.0.0.9", saved.getIp());
		assertEquals(9443, saved.getPort());
	}

	/** Settings: an IP is required and the port lies in 1..65535; nothing is saved otherwise. */
	@Test
	public void settingsNeedAnIpAndAPortInRange() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		String ipMissing = setting.getString(R.string.login_ip_isnull);
		String portBad = setting.getString(R.string.mobark_setting_port_invalid);
		// A blank IP fails first. Ports 0 and 65536 lie just outside 1..65535, and "port" is not a
		// number.
		assertEquals(ipMissing, save(setting, " ", "443"));
		assertEquals(portBad, save(setting, "127.0.0.1", "0"));
		assertEquals(portBad, save(setting, "127.0.0.1", "65536"));
		assertEquals(portBad, save(setting, "127.0.0.1", "port"));
		assertFalse(setting.isFinishing());
		// After four refusals nothing has been saved, so the IP is still empty.
		assertEquals("", Global.getInstance().getSettinfo().getIp());
		// 65535, the top of the range, is accepted and stored.
		assertEquals(setting.getString(R.string.mobark_setting_saved), save(setting, "127.0.0.1", "65535"));
		assertEquals(65535, Global.getInstance().getSettinfo().getPort());
	}

	/** A VPN that is switched on needs its account and password too (ark_vpn_same_account is false). */
	@Test
	public void settingsRefuseAVpnWithoutItsAccount() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((CheckBox) setting.findViewById(R.id.mobark_setting_vpn_switch)).setChecked(true);
		Screens.type(setting, R.id.mobark_setting_vpn_ip, "10.0.0.1");
		Screens.type(setting, R.id.mobark_setting_vpn_port, "443");
		String missing = setting.getString(R.string.mobark_setting_vpn_account_invalid);
		// With the VPN on and its address set, saving still fails with no user, then again with a
		// user but no key. It succeeds only once both are set.
		assertEquals(missing, save(setting, "127.0.0.1", "443"));
		Screens.type(setting, R.id.mobark_setting_vpn_user, "amy");
		assertEquals(missing, save(setting, "127.0.0.1", "443"));
		assertFalse(setting.isFinishing());
		Screens.type(setting, R.id.mobark_setting_vpn_key, "vpw");
		assertEquals(setting.getString(R.string.mobark_setting_saved), save(setting, "127.0.0.1", "443"));
	}

	@Test
	public void loginWithoutServerAddressOpensTheSettings() {
		LoginActivity login = login();
		Screens.type(login, R.id.LoginID, "amy");
		Screens.type(login, R.id.PassWord, "pw");
		// reset left no server address, so pressing login opens the settings instead of sending a
		// request.
		login.findViewById(R.id.ex_emp_ok).performClick();
		assertEquals(SettingActivity.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyAccountOrPasswordIsShownAndNothingSent() {
		Screens.server("127.0.0.1", 8443);
		LoginActivity login = login();
		// With both fields empty, the account is checked first.
		login.findViewById(R.id.ex_emp_ok).performClick();
		assertEquals(login.getString(R.string.login_id), ShadowToast.getTextOfLatestToast());
		// The account with spaces passes, but a password of spaces is refused. No password is
		// stored and no screen starts.
		Screens.type(login, R.id.LoginID, "  amy ");
		Screens.type(login, R.id.PassWord, "   ");
		login.findViewById(R.id.ex_emp_ok).performClick();
		assertEquals(login.getString(R.string.login_pwd), ShadowToast.getTextOfLatestToast());
		assertEquals("", Global.getInstance().getPersonInfo().getPassword());
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedPasswordIsFilledInAndForgottenOneIsNot() {
		Screens.server("127.0.0.1", 8443);
		PersonInfo person = Global.getInstance().getPersonInfo();
		// Seeds a remembered login: LOGIN_ID and a hidden password. A new login screen fills in
		// both fields and ticks the box.
		GlobalSet.LOGIN_ID = "amy";
		person.setHidePassword("secret");
		Global.getInstance().savePerson(person);
		LoginActivity login = login();
		assertEquals("amy", Screens.text(login, R.id.LoginID));
		assertTrue(((CheckBox) login.findViewById(R.id.cb_remember_pw)).isChecked());
		assertEquals("secret", Screens.text(login, R.id.PassWord));
		((CheckBox) login.findViewById(R.id.cb_remember_pw)).setChecked(false);
		assertFalse(Global.getInstance().getPersonInfo().isRememberPwd());
		login = login();
		assertFalse(((CheckBox) login.findViewById(R.id.cb_remember_pw)).isChecked());
		assertEquals("", Screens.text(login, R.id.PassWord));
	}

	/** The link (shown, password_forget_show "true") leads to the check by phone. */
	@Test
	public void forgottenPasswordLinkOpensTheCheckByPhone() {
		Screens.server("127.0.0.1", 8443);
		LoginActivity login = login();
		assertTrue(login.findViewById(R.id.tv_forget_pw).isShown());
		Screens.type(login, R.id.LoginID, "amy");
		login.findViewById(R.id.tv_forget_pw).performClick();
		Intent open = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(PhoneBindActivity.TYPE_FORGET_PWD, open.getStringExtra("type"));
		PhoneBindActivity phone = Robolectric.buildActivity(PhoneBindActivity.class, open).setup().get();
		Screens.type(phone, R.id.mobark_phone_loginid, "amy");
		phone.findViewById(R.id.mobark_phone_get_code).performClick();
		// Without a phone number, asking for a code is refused locally.
		assertEquals(phone.getString(R.string.mobark_phone_number_empty), ShadowToast.getTextOfLatestToast());
	}

	/** Login with a texted code: a wrong code is refused, the right one reaches the main screen. */
	@Test
	public void aTextedCodeLogsIn() throws Exception {
		BackendServer server = new BackendServer("ec1");
		// The account's telephone must match the number typed below for the server to send a code.
		server.addAccount("amy", "pw1", "Amy").grantPage("message", "Chats").telephone = "13800000001";
		server.start();
		try {
			Screens.server(server.getAddress(), server.getPort());
			Intent open = new Intent(Screens.app(), PhoneBindActivity.class).putExtra("type", PhoneBindActivity.TYPE_MSG_LOGIN);
			PhoneBindActivity phone = Robolectric.buildActivity(PhoneBindActivity.class, open).setup().get();
			Screens.type(phone, R.id.mobark_phone_loginid, "amy");
			Screens.type(phone, R.id.mobark_phone_number, "13800000001");
			phone.findViewById(R.id.mobark_phone_get_code).performClick();
			Screens.await(() -> phone.getString(R.string.mobark_phone_code_sent).equals(ShadowToast.getTextOfLatestToast()));
			// Reads the code the server recorded. The wrong code sent first always differs from
			// it: if the real code is "000000", "111111" is sent instead.
			String code = server.getPersonal().sentCode("13800000001");
			ShadowToast.reset();
			Screens.type(phone, R.id.mobark_phone_code, code.equals("000000") ? "111111" : "000000");
			phone.findViewById(R.id.mobark_phone_submit).performClick();
			Screens.await(() -> ShadowToast.getLatestToast() != null);
			// The refusal text is the server's own message shown as a toast.
			assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
			Screens.type(phone, R.id.mobark_phone_code, code);
			phone.findViewById(R.id.mobark_phone_submit).performClick();
			assertEquals(MainActivity.class.getName(), Screens.next(phone).getComponent().getClassName());
			// The session id the app kept in GlobalSet is one the server knows as logged in.
			assertTrue(server.isLoggedIn(GlobalSet.SESSIONID));
		} finally {
			server.stop();
		}
	}

	@Test
	public void failedAutoLoginWithoutAnswerOffersRelogin() throws Exception {
		int closed;
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so the auto login gets no answer.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		Screens.server("127.0.0.1", closed);
		// Written before WelcomeActivity reads the default preferences.
		PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putBoolean("first_time", false).commit();
		// The saved person has an account, a password and auto login on, so WelcomeActivity tries
		// to log in by itself.
		PersonInfo person = Global.getInstance().getPersonInfo();
		person.setAccount("amy");
		person.setPassword("pw");
		person.setIsautologin("true");
		person.setIsallowrememberpasswd("2");
		person.setClientAutologinValidtime("-1");
		person.setLastLoginTime("0");
		Global.getInstance().savePerson(person);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// After the failed attempt, Screens.next waits up to 10 s for the relogin prompt.
		Intent next = Screens.next(welcome);
		assertEquals(ReloginActivity.class.getName(), next.getComponent().getClassName());
		ReloginActivity relogin = Robolectric.buildActivity(ReloginActivity.class, next).setup().get();
		// Retry starts WelcomeActivity again and finishes the prompt.
		relogin.findViewById(R.id.mobark_relogin_retry).performClick();
		assertEquals(WelcomeActivity.class.getName(), Shadows.shadowOf(relogin).getNextStartedActivity().getComponent().getClassName());
		assertTrue(relogin.isFinishing());
	}

	@Test
	public void refusedLoginShowsTheServersMessageAndSuccessfulOneReachesTheMainScreen() throws Exception {
		BackendServer server = new BackendServer("ec1");
		server.addAccount("amy", "pw1", "Amy").grantPage("message", "Chats").grantPage("more", "Me").grantModules("im");
		server.start();
		try {
			Screens.server(server.getAddress(), server.getPort());
			LoginActivity login = login();
			Screens.type(login, R.id.LoginID, "amy");
			Screens.type(login, R.id.PassWord, "wrong");
			login.findViewById(R.id.ex_emp_ok).performClick();
			Screens.await(() -> ShadowToast.getLatestToast() != null);
			// A wrong password shows the server's message, and SESSIONID stays empty.
			assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
			assertEquals("", GlobalSet.SESSIONID);

			Screens.type(login, R.id.PassWord, "pw1");
			login.findViewById(R.id.ex_emp_ok).performClick();
			Intent next = Screens.next(login);
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(server.isLoggedIn(GlobalSet.SESSIONID));
			assertEquals("amy", Global.getInstance().getPersonInfo().getAccount());
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
			ViewGroup tabs = (ViewGroup) main.get().findViewById(R.id.indexf_menugroup);
			// The tabs follow the order the pages were granted: "Chats", then "Me".
			assertEquals("Chats", ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_menu_tem)).getText().toString());
			assertEquals("Me", ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_menu_tem)).getText().toString());
			// Takes MainActivity through pause, stop and destroy before the finally block stops
			// the server.
			main.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}
}
