package com.welmerex.mobileark.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.Screens;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in from the login screen: the server's session is kept, the pages and modules it grants
 * become the licence (nothing else is unlocked), the data key it hands out is taken, a newer
 * client the server publishes as forced is offered before anything else, and a refused log in
 * keeps the user on the login screen with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest extends BackendTestBase {

	private LoginActivity screen;

	private Intent logIn(String account, String password) throws Exception {
		screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginManager.getInstance(screen).doLogin(account, password, new LoginManager.LoginListener() {
			public void onProgress(String message) {
			}
		});
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(screen).peekNextStartedActivity();
				return next[0] != null || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return next[0];
	}

	@Test
	public void loginOpensTheMainScreenWithTheGrantedPagesOnly() throws Exception {
		Intent next = logIn("amy", "pw1");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(server.isLoggedIn(GlobalSet.SESSIONID));
		assertTrue(MenuUtil.isLicensePage(context, "message"));
		assertTrue(MenuUtil.isLicenseModule(context, "im"));
		assertFalse(MenuUtil.isLicensePage(context, "quanzi"));
		assertFalse(MenuUtil.isLicenseModule(context, "quanzi"));
		// the data key is fetched and the user's login id kept
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !GlobalSet.encrykey.isEmpty() && "amy".equals(Global.getInstance().getPersonInfo().getLoginId());
			}
		});
	}

	/** The remember box ticked: a restart within the server's auto login period logs in by itself, past it the login page opens. */
	@Test
	public void aRestartWithinTheAutoLoginPeriodLogsInByItself() throws Exception {
		amy.setPolicy("clientAutologinValidtime", "1");
		logIn("amy", "pw1");
		final PersonInfo person = Global.getInstance().getPersonInfo();
		waitFor(() -> person.isAutoLogin());
		final String loggedIn = person.getLastLoginTime();
		Screens.grantStartPermissions();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("first_time", false).commit();
		assertEquals(MainActivity.class.getName(), restart());
		waitFor(() -> !loggedIn.equals(person.getLastLoginTime()));
		person.setLastLoginTime(String.valueOf(System.currentTimeMillis() - 2 * 3600 * 1000L));
		assertEquals(LoginActivity.class.getName(), restart());
	}

	private static String restart() throws Exception {
		return Screens.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).getComponent().getClassName();
	}

	@Test
	public void theLoginSetsTheCirclePolicies() throws Exception {
		amy.setPolicy("allowcreatequanzi", "1").setPolicy("allowquanzinickname", "1");
		login("amy", "pw1");
		assertFalse(GlobalSet.policy.isCanCreateCircle());
		assertTrue(GlobalSet.policy.isCanCircleNickName());
	}

	@Test
	public void refusedLoginStaysOnTheLoginScreen() throws Exception {
		assertNull(logIn("amy", "wrong"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", GlobalSet.SESSIONID);
		assertTrue(MenuUtil.getMenus(context).isEmpty());
	}

	@Test
	public void aForcedClientUpdateIsOfferedInsteadOfTheMainScreen() throws Exception {
		server.publishClient("99.0", "https://127.0.0.1/client.apk", "new client", true);
		screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginManager.getInstance(screen).doLogin("amy", "pw1", new LoginManager.LoginListener() {
			public void onProgress(String message) {
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}
}
