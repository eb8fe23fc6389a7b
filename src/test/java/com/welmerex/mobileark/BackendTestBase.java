package com.welmerex.mobileark;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.model.ServerSet;
import com.welmerex.mobileark.net.HttpHandler;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.event.LoginEvent;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.server.BackendServer;
import com.welmerex.util.KAesUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the back-end stand-in with the account amy / pw1 and points the app's server settings
 * at it, as the settings screen does. Requests go through HttpHandler on a worker thread, as
 * LightHttpClient sends them.
 */
public abstract class BackendTestBase {

	protected static final String ECID = "ec01";
	protected BackendServer server;
	protected BackendServer.Account amy;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Global.getInstance().setContext(context);
		KAesUtil.setPWD(null);
		GlobalSet.SESSIONID = "";
		GlobalSet.secrettoken = "";
		server = new BackendServer(ECID);
		amy = server.addAccount("amy", "pw1", "Amy").grantPage("message", "Chats").grantPage("contact", "Contacts")
				.grantModules("im");
		server.start();
		OaSetInfo info = new OaSetInfo();
		info.setIp(server.getAddress());
		info.setPort(server.getPort());
		info.setEcid(ECID);
		ServerSet.saveOaSetInfo(info, context);
		Global.getInstance().clearSettingInfo();
	}

	@After
	public void stopServer() {
		server.stop();
		GlobalSet.SESSIONID = "";
		GlobalSet.secrettoken = "";
		GlobalSet.MOSSSL_URL = "";
		GlobalSet.CHANNEL_URL = "";
		GlobalSet.parsePageJson(null);
		GlobalSet.addModules(null);
		KAesUtil.setPWD(null);
	}

	/** Sends the request as the app does, off the main thread; a CusHttpException is rethrown. */
	protected static void send(final BaseRequest request, final ResponseMsg response) throws CusHttpException {
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		Thread t = new Thread() {
			public void run() {
				try {
					new HttpHandler(Global.getInstance().getContext()).sendMessage(request, response);
				} catch (Throwable e) {
					error.set(e);
				}
			}
		};
		t.start();
		try {
			t.join(20000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (error.get() instanceof CusHttpException) {
			throw (CusHttpException) error.get();
		} else if (error.get() != null) {
			throw new AssertionError(error.get());
		}
	}

	/** Logs in through LoginEvent / LoginRsp and keeps the account as the app's person. */
	protected LoginRsp login(String account, String password) throws CusHttpException {
		PersonInfo person = Global.getInstance().getPersonInfo();
		person.setAccount(account);
		Global.getInstance().savePerson(person);
		LoginEvent req = new LoginEvent(context);
		req.setLoginName(account);
		req.setPassword(password);
		LoginRsp rsp = new LoginRsp();
		send(req, rsp);
		return rsp;
	}

	/** Runs the main looper until the condition holds (at most 30 s). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.call());
	}
}
