package com.welmerex.mos;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.model.ServerSet;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mos.server.MosServer;
import com.welmerex.mos.server.MosServer.Member;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MOS server stand-in with a small organisation, and the app set up the way its login leaves
 * it: server settings (ecid), the person, the gateway session and the contact server address
 * (GlobalSet.MOSSSL_URL, which ContactFrameworkManager.init turns into the API addresses).
 */
public final class MosTestSupport {

	public static final String ECID = "ec01";

	public final MosServer server = new MosServer();
	public final Context app = RuntimeEnvironment.getApplication();
	public Member amy;
	public Member bob;
	public Member carol;

	public MosTestSupport() throws Exception {
		server.addDept("d1", null, "总部", false);
		server.addDept("d2", "d1", "研发部", false);
		server.addDept("d3", "d1", "董事会", true);
		amy = server.addMember("amy@" + ECID, "amy-pass", "王芳", "d2");
		amy.jianpin = "wf";
		amy.mail = "amy@example.com";
		bob = server.addMember("bob@" + ECID, "bob-pass", "Bob Li", "d2");
		bob.jianpin = "bl";
		carol = server.addMember("carol@" + ECID, "carol-pass", "陈静", "d3");
		carol.jianpin = "cj";
		server.start();
		Global.getInstance().setContext(app);
		OaSetInfo info = new OaSetInfo();
		info.setIp("127.0.0.1");
		info.setPort(1);
		info.setEcid(ECID);
		ServerSet.saveOaSetInfo(info, app);
		Global.getInstance().clearSettingInfo();
		GlobalConfig.mdatatypeisonline = false;
		GlobalSet.MOSSSL_URL = server.getBaseUrl();
		GlobalSet.QUANZI_URL = server.getCirclesUrl();
	}

	/** The app logged in as m: its person, its gateway session and the contact addresses. */
	public void become(Member m) {
		PersonInfo person = new PersonInfo();
		person.setAccount(m.username.substring(0, m.username.indexOf('@')));
		person.setPassword(m.password);
		Global.getInstance().savePerson(person);
		GlobalSet.SESSIONID = server.openSession(m.username);
		// the users share this one device: each keeps its own friend sync point
		ActivityUtil.removePreference(app, "friendmaxtimestamp");
		ContactFrameworkManager.getContactInstance().init(app, m.username, server.getBaseUrl());
	}

	public void stop() {
		server.stop();
		GlobalSet.SESSIONID = "";
		GlobalSet.MOSSSL_URL = "";
		GlobalSet.QUANZI_URL = "";
	}

	/** Collects the messages the app's background calls send; await runs the main looper. */
	public static class Replies extends Handler {
		private final List<Message> got = new CopyOnWriteArrayList<Message>();

		public Replies() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Message copy = Message.obtain();
			copy.copyFrom(msg);
			got.add(copy);
		}

		/** The next message, waiting up to 30 s. */
		public Message await() throws InterruptedException {
			long end = System.currentTimeMillis() + 30000;
			while (got.isEmpty() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
			assertNotNull("no answer", got.isEmpty() ? null : got.get(0));
			return got.remove(0);
		}
	}
}
