/*
 * Drives MAVoipManager's static call-signalling methods as different users and checks the Message
 * each one returns through a shared Replies object, along with the per-call, per-user state that
 * s.server keeps. Each test switches the acting user with s.become before a call, so the order of
 * become and the manager call matters: signalling goes out as whichever user was chosen last.
 * r.await is read once for each call made, so answers are matched to calls in order. The second
 * test uses a MeetingServer and the BaseVoIPHelper call flow instead of calling the manager
 * directly.
 */
package com.welmerex.mos.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.obralio.meeting.server.MeetingServer;
import com.welmerex.im.yuntx.voip.BaseVoIPHelper;
import com.welmerex.im.yuntx.voip.OnCallEventNotifyListener;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.MosTestSupport;
import com.welmerex.mos.MosTestSupport.Replies;
import com.welmerex.mos.voip.response.VoipCallingAddResponse;
import com.welmerex.util.ActivityUtil;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The VoIP call signalling of MAVoipManager against the MOS stand-in, which keeps the state of
 * each call: the ok handler gets 4001 add, 4003 reject, 4005 cancel, 4007 busy and overtime,
 * 4009 join, 4011 out; the error handler the next code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MAVoipManagerTest {

	/**
	 * Rebuilt in setUp and stopped in tearDown, so each test starts from its own MosTestSupport
	 * instance.
	 */
	private MosTestSupport s;
	/**
	 * Passed as both handler arguments of every manager call, so ok and error answers arrive on
	 * the same object.
	 */
	private final Replies r = new Replies();

	@Before
	public void setUp() throws Exception {
		s = new MosTestSupport();
	}

	@After
	public void tearDown() {
		s.stop();
		// isYuntxLogin is static and the tests set it to true, so it is cleared here to keep it
		// from reaching the next test.
		BaseVoIPHelper.isYuntxLogin = false;
	}

	/**
	 * Polls the condition up to 1500 times. Each round advances the main looper's clock by 50 ms
	 * and sleeps 20 ms of real time so background threads can post, which is about 30 s of real
	 * time (1500 × 20 ms) at most. The final assert fails the test if the condition never held.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals(true, condition.call());
	}

	/**
	 * Gives the what code of the next answer in turn.
	 */
	private int what() throws Exception {
		return r.await().what;
	}

	@Test
	public void callRingsAtTheCalledWhoJoinsThenBothLeave() throws Exception {
		s.become(s.amy);
		// Amy starts call m1 to bob, and the ok handler answers 4001.
		MAVoipManager.voipCallingAdd(r, r, s.amy.username, "m1", s.amy.imAccount, "2", s.bob.imAccount, "1", "", null,
				null);
		assertEquals(4001, what());

		s.become(s.bob);
		// Marks bob as logged in on the IM side before asking whether a call is waiting for him.
		BaseVoIPHelper.isYuntxLogin = true;
		MAVoipManager.voipCheckIsCalled();
		Intent ringing = null;
		// The ringing screen starts asynchronously, so this loop idles the main looper and polls
		// the started activities up to 1000 times, 10 ms apart.
		for (int i = 0; i < 1000 && ringing == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Thread.sleep(10);
		}
		assertNotNull(ringing);
		// The ringing activity carries the call id m1 from amy's add above.
		assertEquals("m1", ringing.getStringExtra(BaseVoIPHelper.CALLID));
		MAVoipManager.voipCallingJoin(r, r, s.bob.username, "m1");
		assertEquals(4009, what());
		assertEquals("joined", s.server.callState("m1", s.bob.username));

		s.become(s.carol);
		// Bob is now joined in m1, so carol's call to him goes to the error handler as 4002 with
		// response code "001".
		MAVoipManager.voipCallingAdd(r, r, s.carol.username, "m2", s.carol.imAccount, "2", s.bob.imAccount, "1", "", null,
				null);
		Message busy = r.await();
		assertEquals(4002, busy.what);
		assertEquals("001", ((VoipCallingAddResponse) busy.obj).getCode());

		s.become(s.amy);
		// Amy leaving ends the call for bob too, as the state check shows. Bob's own out
		// afterwards answers with the text "the call is over".
		MAVoipManager.voipCallingOut(r, r, s.amy.username, "m1");
		assertEquals(4011, what());
		assertEquals("ended", s.server.callState("m1", s.bob.username));
		s.become(s.bob);
		MAVoipManager.voipCallingOut(r, r, s.bob.username, "m1");
		assertEquals("the call is over", r.await().obj);
	}

	/** Calls made in the app: MOS hears of a call once its meeting joins, and of the called one's answer once joined. */
	@Test
	public void aJoinedMeetingSendsTheInviteAndTheAcceptedCallTheAnswer() throws Exception {
		MeetingServer meeting = new MeetingServer();
		meeting.start();
		// what the login answer does with its "avurl"
		GlobalSet.AV_URL = meeting.getAddress();
		ActivityUtil.savePreference(s.app, "key_voip_server_addr", GlobalSet.AV_URL);
		s.become(s.amy);
		GlobalConfig.im_account = s.amy.imAccount;
		GlobalConfig.user_displayname = "Amy";
		BaseVoIPHelper helper = BaseVoIPHelper.getInstance();
		helper.init(s.app, s.amy.imAccount, "", "");
		// the call screen's part: what the helper reports
		List<String> heard = new CopyOnWriteArrayList<String>();
		helper.setOnCallEventNotifyListener((OnCallEventNotifyListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {OnCallEventNotifyListener.class}, (proxy, method, args) -> heard.add(method.getName()) ? null : null));
		helper.makeCall(BaseVoIPHelper.CallType.VOICE, s.bob.imAccount, null, null);
		// joined and ready, the helper opens the microphone through the engine
		waitFor(() -> heard.contains("onCallAudioStatus"));
		String mtgId = s.server.received(Constants.METHOD_VOIP_CALLINGADD).get("meetingid");
		assertEquals("calling", s.server.callState(mtgId, s.bob.username));
		helper.releaseCall(mtgId);

		s.become(s.bob);
		GlobalConfig.im_account = s.bob.imAccount;
		GlobalConfig.user_displayname = "Bob";
		helper.acceptCall(mtgId);
		waitFor(() -> "joined".equals(s.server.callState(mtgId, s.bob.username)));
		meeting.stop();
	}

	@Test
	public void rejectCancelBusyAndOvertimeEndTheCall() throws Exception {
		s.become(s.amy);
		MAVoipManager.voipCallingAdd(r, r, s.amy.username, "m3", s.amy.imAccount, "2", s.bob.imAccount, "1", "", null,
				null);
		assertEquals(4001, what());
		s.become(s.bob);
		MAVoipManager.voipCallingReject(r, r, s.bob.username, "m3");
		assertEquals(4003, what());
		s.become(s.amy);
		MAVoipManager.voipCallingCancel(r, r, s.amy.username, "m3");
		assertEquals(4006, what());

		MAVoipManager.voipCallingAdd(r, r, s.amy.username, "m4", s.amy.imAccount, "2", s.bob.imAccount, "1", "", null,
				null);
		assertEquals(4001, what());
		MAVoipManager.voipCallingCancel(r, r, s.amy.username, "m4");
		assertEquals(4005, what());
		s.become(s.bob);
		MAVoipManager.voipCallingJoin(r, r, s.bob.username, "m4");
		assertEquals(4010, what());

		s.become(s.amy);
		MAVoipManager.voipCallingAdd(r, r, s.amy.username, "m5", s.amy.imAccount, "3",
				s.bob.imAccount + "," + s.carol.imAccount, "1", "", null, null);
		assertEquals(4001, what());
		s.become(s.bob);
		MAVoipManager.voipCallingBusy(r, r, s.bob.username, "m5");
		assertEquals(4007, what());
		s.become(s.amy);
		MAVoipManager.voipCallingOvertime(r, r, s.amy.username, "m5");
		assertEquals(4007, what());
		assertEquals("ended", s.server.callState("m5", s.carol.username));
	}
}
