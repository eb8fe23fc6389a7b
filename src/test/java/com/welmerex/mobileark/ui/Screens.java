package com.welmerex.mobileark.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.LoginEvent;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.KAesUtil;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.security.cert.X509Certificate;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;

/** What the tests of the start, main screen and settings set up the way the app would. */
public final class Screens {

	public static final String[] START_PERMISSIONS = { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	private Screens() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A fresh state of the statics the app keeps between screens (a test class runs in one process). */
	public static void reset() {
		MobileArkApplication.finishAllActivity();
		ActivityManager.getScreenManager().popAllActivity();
		Global.getInstance().savePerson(new PersonInfo());
		GlobalSet.SESSIONID = "";
		GlobalSet.LOGIN_ID = "";
		GlobalSet.INTERVAL_PWD = 0;
		KAesUtil.setPWD(null);
		GlobalSet.parsePageJson(null);
		GlobalSet.addModules(null);
		GlobalSet.PAGE_DEFAULT = "";
		Global.getInstance().clearSettingInfo();
		SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(app());
		sph.putBoolean("isOpenHandLock", false);
		sph.putBoolean("isOpenFingerprintLock", false);
	}

	public static void type(Activity screen, int field, String text) {
		((TextView) screen.findViewById(field)).setText(text);
	}

	public static String text(Activity screen, int field) {
		return text(screen.getWindow().getDecorView(), field);
	}

	public static String text(View screen, int field) {
		return ((TextView) screen.findViewById(field)).getText().toString();
	}

	public static void grantStartPermissions() {
		Shadows.shadowOf(app()).grantPermissions(START_PERMISSIONS);
	}

	/** The server address the settings screen would save (after the guide of the first start). */
	public static void server(String ip, int port) {
		OaSetInfo info = Global.getInstance().getSettinfo();
		info.setShowGuide(false);
		info.setIp(ip);
		info.setPort(port);
		info.setEcid("ec1");
		Global.getInstance().saveSettinfo(info);
	}

	/** The pages a login grants (login "pageparams"), e.g. "message", "more"; the first is the default. */
	public static void grantPages(String... types) throws Exception {
		JSONArray pages = new JSONArray();
		for (String type : types) {
			pages.put(new org.json.JSONObject().put("type", type).put("name", type));
		}
		GlobalSet.parsePageJson(pages);
		GlobalSet.PAGE_DEFAULT = types[0];
		GlobalSet.addModules(new JSONArray("[\"im\"]"));
	}

	/** Runs the main looper until the condition holds (the app's threads answer), at most 10 s. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	/** The next screen the activity starts, waiting up to 10 s for the app's own threads. */
	public static Intent next(Activity activity) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Logs in as the login page does (LoginEvent), leaving the server's session in GlobalSet. */
	public static LoginRsp login(String account, String password) throws InterruptedException {
		PersonInfo person = Global.getInstance().getPersonInfo();
		person.setAccount(account);
		person.setPassword(password);
		Global.getInstance().savePerson(person);
		LoginEvent req = new LoginEvent(app());
		req.setLoginName(account);
		req.setPassword(password);
		LoginRsp rsp = new LoginRsp();
		final CountDownLatch done = new CountDownLatch(1);
		new LightHttpClient().sendHttpMsg(req, rsp, new LightHttpClient.HttpClientListener() {
			public void onReceiveRsp(boolean result) {
				done.countDown();
			}
		});
		done.await(20, TimeUnit.SECONDS);
		return rsp;
	}

	/**
	 * The device trusts the stand-in server's self-signed certificate, as it would the real
	 * server's, for downloads done with HttpsURLConnection (afinal).
	 */
	public static void trustLocalServer() throws Exception {
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "127.0.0.1".equals(host));
	}
}
