package com.welmerex.mobileark.ui.widget.msg;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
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
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's input bar: each action of the "more" panel does what its label says (the panel and the
 * chat screen build their lists apart, in the same order); the emoji keys add and delete whole tokens.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgRelativeLayoutTest {
	@Rule
	public ImSession im = new ImSession();

	@Before
	public void everythingGranted() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		GlobalSet.addModules(new JSONArray("[\"im\",\"content\"]"));
		GlobalSet.policy.privatemsg = "1";
		GlobalSet.policy.voicechat = "1";
		GlobalSet.policy.videochat = "1";
		GlobalSet.policy.encryptmsg = "1";
		// the address of the calls' server that the login answer hands out
		GlobalSet.AV_URL = "127.0.0.1";
	}

	/** Label of each panel action, in panel order, with the screen its tap opens (null: none). */
	private static Map<String, Intent> tapEach(MessageChatActivity chat) throws Exception {
		Map<String, Intent> opened = new LinkedHashMap<String, Intent>();
		chat.findViewById(R.id.iv_msg_more).performClick();
		ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_msg_more);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			ImSession.pause(100);
			List<GridView> grids = new ArrayList<GridView>();
			for (int i = 0; i < pager.getChildCount(); i++) {
				grids.add((GridView) pager.getChildAt(i));
			}
			grids.sort((a, b) -> a.getLeft() - b.getLeft());
			GridView grid = grids.get(page);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				while (Shadows.shadowOf(chat).getNextStartedActivity() != null) {
				}
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				opened.put(((More) grid.getAdapter().getItem(i)).getName(), Shadows.shadowOf(chat).getNextStartedActivity());
			}
		}
		return opened;
	}

	private static String screen(Intent intent) {
		return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void eachMoreActionOpensWhatItsLabelSays() throws Exception {
		MessageChatActivity bob = Robolectric.buildActivity(MessageChatActivity.class,
				ImSession.chatIntent(false, "1002", "Bob", "")).setup().get();
		Map<String, Intent> opened = tapEach(bob);
		opened.remove(bob.getString(R.string.im_more_camera));
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put(bob.getString(R.string.im_more_picture), WxAlbumActivity.class.getSimpleName());
		expected.put(bob.getString(R.string.im_more_video), VideoRecordActivity.class.getSimpleName());
		expected.put(bob.getString(R.string.im_more_file), HomeActivity.class.getSimpleName());
		expected.put(bob.getString(R.string.im_more_encryptfile), HomeActivity.class.getSimpleName());
		expected.put(bob.getString(R.string.im_more_disk), IMTOEnterpriseDocActivity.class.getSimpleName());
		expected.put(bob.getString(R.string.im_more_location), LocationActivity.class.getSimpleName());
		expected.put(bob.getString(R.string.im_more_private), MessageChatActivity.class.getSimpleName());
		expected.put(bob.getString(R.string.im_more_voicecall), IMVoIPCallActivity.class.getSimpleName());
		expected.put(bob.getString(R.string.im_more_videocall), IMVoIPCallActivity.class.getSimpleName());
		Map<String, String> got = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Intent> e : opened.entrySet()) {
			got.put(e.getKey(), screen(e.getValue()));
		}
		assertEquals(expected, got);
		assertEquals("VIDEO", opened.get(bob.getString(R.string.im_more_videocall))
				.getSerializableExtra("com.ccp.phone.call_type").toString());

		MessageChatActivity team = Robolectric.buildActivity(MessageChatActivity.class,
				ImSession.chatIntent(true, "", "Team", "g1")).setup().get();
		Map<String, Intent> groupOpened = tapEach(team);
		assertEquals(IMGroupAudioSelectActivity.class.getSimpleName(),
				screen(groupOpened.get(team.getString(R.string.im_more_groupvoicecall))));
		assertEquals(8, groupOpened.size());
	}

	@Test
	public void emojiKeysAddAndDeleteWholeTokens() throws Exception {
		MessageChatActivity chat = Robolectric.buildActivity(MessageChatActivity.class,
				ImSession.chatIntent(false, "1002", "Bob", "")).setup().get();
		EditText input = (EditText) chat.findViewById(R.id.et_msg_input);
		chat.findViewById(R.id.iv_msg_emoji).performClick();
		ImSession.pause(100);
		ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_msg_emoji);
		GridView page = (GridView) pager.getChildAt(0);
		input.setText("ab");
		input.setSelection(2);
		page.performItemClick(null, 0, 0);
		Editable text = input.getText();
		assertEquals("ab[微笑]", text.toString());
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		int delete = page.getAdapter().getCount() - 1;
		page.performItemClick(null, delete, delete);
		assertEquals("ab", input.getText().toString());
		page.performItemClick(null, delete, delete);
		assertEquals("a", input.getText().toString());
	}
}
