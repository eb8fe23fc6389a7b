package com.welmerex.mobileark.ui.activity.im.voip;

import static com.welmerex.mobileark.ui.activity.im.ImSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.widget.TextView;

import com.obralio.meeting.server.MeetingServer;
import com.welmerex.im.yuntx.voip.BaseVoIPHelper;
import com.welmerex.im.yuntx.voip.ObralioVoIPHelper;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.im.ImSession;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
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
}
