package com.welmerex.mobileark.ui.activity.im.voip;

import static com.welmerex.mobileark.ui.activity.im.ImSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.obralio.meeting.server.MeetingServer;
import com.welmerex.im.yuntx.voip.BaseVoIPHelper;
import com.welmerex.im.yuntx.voip.ObralioVoIPHelper;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.im.ImSession;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.server.MosServer;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A voice call from the chat: the call screen makes its meeting on the calls' server (the meeting
 * server stand-in, whose address the login answer hands out), joins it on the meeting engine, where
 * mute acts, and waits for Bob until hung up, which leaves the meeting; a call whose meeting cannot
 * be made ends by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class IMVoIPCallActivityTest {
	private MeetingServer meeting;

	@Rule
	public ImSession im = new ImSession(() -> {
		meeting = new MeetingServer();
		meeting.start();
		GlobalSet.policy.voicechat = "1";
		// what the login answer does with its "avurl"
		GlobalSet.AV_URL = meeting.getAddress();
		ActivityUtil.savePreference(Global.getInstance().getContext(), "key_voip_server_addr", GlobalSet.AV_URL);
		return null;
	});

	@After
	public void stopMeetings() {
		meeting.stop();
	}

	private IMVoIPCallActivity callBob() throws Exception {
		MessageChatActivity chat = Robolectric.buildActivity(MessageChatActivity.class,
				ImSession.chatIntent(false, "1002", "Bob", "")).setup().get();
		return Robolectric.buildActivity(IMVoIPCallActivity.class, ImSession.tapMore(chat, R.string.im_more_voicecall))
				.setup().get();
	}

	private static String text(IMVoIPCallActivity call, int id) {
		return ((TextView) call.findViewById(id)).getText().toString();
	}

	@Test
	public void aCallJoinsItsMeetingAndWaitsForBobUntilHungUpAndEndsWhenNoMeetingCanBeMade() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		IMVoIPCallActivity call = callBob();
		assertEquals("Bob", text(call, R.id.mobark_voip_tv_name));
		ImSession.pause(2000);
		assertFalse(call.isFinishing());
		assertEquals(call.getString(R.string.im_voip_wait), text(call, R.id.mobark_voip_tv_state));
		// mute is tapped until the meeting has joined and the engine reports the microphone closed
		waitFor(() -> BaseVoIPHelper.getInstance().getMuteStatus() || !call.findViewById(R.id.mobark_voip_tv_silence).performClick());
		call.findViewById(R.id.mobark_voip_tv_close).performClick();
		waitFor(() -> call.isFinishing());
		assertNull(ObralioVoIPHelper.meetingService);

		meeting.stop();
		IMVoIPCallActivity failed = callBob();
		waitFor(() -> failed.isFinishing());
	}

	/** A signed call of Bob's client to the MOS IM API, as MAVoipManager makes them. */
	private static void bobSends(MosServer mos, String method, String fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(mos.getBaseUrl() + "/imsg/api").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("method=" + method + "&appKey=mos&sign=" + Constants.SIGN_VALUE + "&username=bob%40ec&"
				+ fields).getBytes(StandardCharsets.UTF_8));
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":\"1\""));
	}

	@Test
	public void bobsCallRingsAmysAppThroughHerImAndEndsWhenHeCancels() throws Exception {
		MosServer mos = new MosServer();
		mos.addDept("d1", "", "Sales", false);
		mos.addMember("amy@ec", "a", "Amy", "d1").imAccount = "1001";
		mos.addMember("bob@ec", "b", "Bob", "d1").imAccount = "1002";
		mos.start();
		BaseVoIPHelper.getInstance().setBusy(false); // the call screens of the other test are gone
		bobSends(mos, Constants.METHOD_VOIP_CALLINGADD, "meetingid=m1&imaccount=1002&usercount=2&calleds=1001&meetingtype=1");
		Intent[] ringing = new Intent[1];
		waitFor(() -> (ringing[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& ringing[0].getBooleanExtra(IMVoIPCallActivity.EXTRA_INCOMING_CALL, false));
		IMVoIPCallActivity call = Robolectric.buildActivity(IMVoIPCallActivity.class, ringing[0]).setup().get();
		assertEquals("m1", ringing[0].getStringExtra(BaseVoIPHelper.CALLID));
		bobSends(mos, Constants.METHOD_VOIP_CALLINGCANCEL, "meetingid=m1");
		waitFor(() -> call.isFinishing());
		mos.stop();
	}
}
