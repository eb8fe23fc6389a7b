/*
 * Checks the chat input bar: the actions of the "more" panel and the emoji keyboard. ImSession
 * supplies the JUnit rule, the chat intents, tapMore and pause. tapMore taps a labelled action and
 * returns the intent it started. The first test grants permissions and sets the modules and policy
 * flags before it opens a chat, and then checks every label against the activity it starts.
 */
package com.welmerex.mobileark.ui.widget.msg;

import static com.welmerex.mobileark.ui.activity.im.ImSession.tapMore;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;

import com.welmerex.mediaselector.ui.WxAlbumActivity;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.im.IMGroupAudioSelectActivity;
import com.welmerex.mobileark.ui.activity.im.ImSession;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoRecordActivity;
import com.welmerex.mobileark.ui.activity.im.voip.IMVoIPCallActivity;
import com.welmerex.mobileark.ui.activity.location.LocationActivity;
import com.welmerex.mobileark.ui.activity.mcm.IMTOEnterpriseDocActivity;
import com.welmerex.mobileark.ui.activity.selector.HomeActivity;
import com.welmerex.mplus.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The chat's input bar: each action of the "more" panel opens what its label says (the panel and
 * the chat screen build their lists apart, in the same order); the emoji keys add and delete whole
 * tokens.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgRelativeLayoutTest {
	@Rule
	public ImSession im = new ImSession();

	private static MessageChatActivity open(boolean group) {
		// Only the group form passes the group id g1, and only the one-to-one form passes the peer
		// id 1002.
		return Robolectric.buildActivity(MessageChatActivity.class, group ? ImSession.chatIntent(true, "", "Team", "g1")
				: ImSession.chatIntent(false, "1002", "Bob", "")).setup().get();
	}

	@Test
	public void eachMoreActionOpensWhatItsLabelSays() throws Exception {
		// Camera and microphone permissions are granted before the chat opens, together with the
		// modules and policy flags set below.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		GlobalSet.addModules(new JSONArray("[\"im\",\"content\"]"));
		GlobalSet.policy.privatemsg = "1";
		GlobalSet.policy.voicechat = "1";
		GlobalSet.policy.videochat = "1";
		GlobalSet.policy.encryptmsg = "1";
		GlobalSet.AV_URL = "127.0.0.1";
		MessageChatActivity bob = open(false);
		// Pairs each label resource with the activity it must start. File and encrypted file both
		// lead to HomeActivity, and both call kinds lead to IMVoIPCallActivity.
		Object[][] opens = { { R.string.im_more_picture, WxAlbumActivity.class },
				{ R.string.im_more_video, VideoRecordActivity.class }, { R.string.im_more_file, HomeActivity.class },
				{ R.string.im_more_encryptfile, HomeActivity.class },
				{ R.string.im_more_disk, IMTOEnterpriseDocActivity.class },
				{ R.string.im_more_location, LocationActivity.class },
				{ R.string.im_more_private, MessageChatActivity.class },
				{ R.string.im_more_voicecall, IMVoIPCallActivity.class },
				{ R.string.im_more_videocall, IMVoIPCallActivity.class } };
		for (Object[] action : opens) {
			// The label text serves as the assertion message, so a failure names the action that
			// went wrong.
			assertEquals(bob.getString((Integer) action[0]), ((Class<?>) action[1]).getName(),
					tapMore(bob, (Integer) action[0]).getComponent().getClassName());
		}
		// Voice and video calls open the same activity, so the video call is told apart by its
		// call_type extra, which must read VIDEO.
		assertEquals("VIDEO", tapMore(bob, R.string.im_more_videocall).getSerializableExtra("com.ccp.phone.call_type")
				.toString());
		// Group voice call is tapped in the group chat g1 and must open
		// IMGroupAudioSelectActivity.
		assertEquals(IMGroupAudioSelectActivity.class.getName(),
				tapMore(open(true), R.string.im_more_groupvoicecall).getComponent().getClassName());
	}

	@Test
	public void emojiKeysAddAndDeleteWholeTokens() throws Exception {
		MessageChatActivity chat = open(false);
		EditText input = (EditText) chat.findViewById(R.id.et_msg_input);
		// Opens the emoji pager, and the test then works on its first page: item 0 inserts a token
		// and the last item is the delete key.
		chat.findViewById(R.id.iv_msg_emoji).performClick();
		ImSession.pause(100);
		GridView page = (GridView) ((ViewPager) chat.findViewById(R.id.vp_msg_emoji)).getChildAt(0);
		input.setText("ab");
		// The cursor sits at the end, position 2, so the token is appended after ab.
		input.setSelection(2);
		page.performItemClick(null, 0, 0);
		Editable text = input.getText();
		assertEquals("ab[微笑]", text.toString());
		// The bracketed token is stored as text, and a single ImageSpan draws it.
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		int delete = page.getAdapter().getCount() - 1;
		// The first delete removes every character of the token at once and leaves ab. The second
		// delete then removes one plain character and leaves a.
		page.performItemClick(null, delete, delete);
		assertEquals("ab", input.getText().toString());
		page.performItemClick(null, delete, delete);
		assertEquals("a", input.getText().toString());
	}
}
