/*
 * Runs IMGroupInfoActivity under the ImSession rule: account 1001 is logged in on the main screen,
 * and the other members act through the server's web API. openInfo waits until the group and its
 * three members are in the local database, then opens the group chat and taps its third title
 * button to reach the info screen. edit opens an editor from an entry, types into it, confirms,
 * and hands its result back by hand. Each test checks both the screen and the server, and the
 * leaving test also checks that the local group records are gone.
 */
package com.welmerex.mobileark.ui.activity.im;

import static com.welmerex.mobileark.ui.activity.im.ImSession.waitFor;
import static com.welmerex.mobileark.ui.activity.im.ImSession.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;

/** The group's info screen, opened from its chat: members, name, notice, files, pictures, leaving. */
@RunWith(RobolectricTestRunner.class)
public class IMGroupInfoActivityTest {
	/**
	 * The rule logs in before each test, and logs out and stops the server after it.
	 */
	@Rule
	public ImSession im = new ImSession();

	private IMGroupInfoActivity info;

	private void openInfo(long group) throws Exception {
		// Local groups are keyed by "g" plus the server's group number. The chat opens only once
		// that record exists with all 3 members counted.
		waitFor(() -> YuntxMsgManger.getInstance(im.main).getGroupByGroupId("g" + group) != null
				&& YuntxMsgManger.getInstance(im.main).getGroupByGroupId("g" + group).getCount() == 3);
		MessageChatActivity chat = Robolectric.buildActivity(MessageChatActivity.class,
				ImSession.chatIntent(true, "", "Team", "g" + group)).setup().get();
		chat.findViewById(R.id.mobark_img_third).performClick();
		info = Robolectric.buildActivity(IMGroupInfoActivity.class,
				Shadows.shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Taps the entry, fills in the screen it opens and hands its answer back. */
	private void edit(int entry, Class<? extends Activity> screen, int field, String text) {
		info.findViewById(entry).performClick();
		// The editor is built from the intent the entry started for result. The result code and
		// intent it set are then passed back to the info screen, as onActivityResult would.
		Intent asked = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
		Activity editor = Robolectric.buildActivity(screen, asked).setup().get();
		((EditText) editor.findViewById(field)).setText(text);
		editor.findViewById(R.id.mobark_righttitle).performClick();
		Shadows.shadowOf(info).receiveResult(asked, Shadows.shadowOf(editor).getResultCode(),
				Shadows.shadowOf(editor).getResultIntent());
	}

	private String text(int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	@Test
	public void theOwnerRenamesTheGroupAndSetsItsNotice() throws Exception {
		// 1001, the logged-in account, creates this group, so it is the owner.
		long team = im.group("Team", 1001, 1002, 1003);
		openInfo(team);
		Set<String> members = new TreeSet<String>();
		// Member accounts from the local database go into a TreeSet, so the order they are stored
		// in does not affect the check.
		for (YuntxGroupPersionInfo member : YuntxMsgManger.getInstance(info).getGroupPersionList("g" + team)) {
			members.add(member.getImaccount());
		}
		assertEquals("[1001, 1002, 1003]", members.toString());
		assertEquals("Team", text(R.id.mobileark_message_group_name));

		edit(R.id.mobileark_message_group_name, IMGroupInfoSetNameActivity.class, R.id.imgroup_setname_et, "Team B");
		// The rename is checked first on the server, through Bob's view of the group, and then on
		// the screen's label.
		waitFor(() -> im.call(1002, "/group/GetGroupInfo", "groupId:" + team).contains("\"name\":\"Team B\""));
		waitFor(() -> "Team B".equals(text(R.id.mobileark_message_group_name)));
		// the notice is changed in the same visit: the new name stays
		edit(R.id.group_chat_notice_lay, IMGroupNoticeActivity.class, R.id.imgroup_notice_et, "Friday 3pm");
		// The notice is changed after the rename, and the next line checks that the server still
		// holds the new name.
		waitFor(() -> im.call(1002, "/group/GetGroupInfo", "groupId:" + team).contains("Friday 3pm"));
		assertTrue(im.call(1002, "/group/GetGroupInfo", "groupId:" + team).contains("\"name\":\"Team B\""));
		waitFor(() -> "Friday 3pm".equals(text(R.id.group_chat_notice_content)));
		assertEquals("Team B", YuntxMsgManger.getInstance(info).getGroupByGroupId("g" + team).getName());
	}

	@Test
	public void filesAndPicturesSentToTheGroupAreListed() throws Exception {
		// Bob (1002) creates this group, so Amy is only a member.
		long team = im.group("Team", 1002, 1001, 1003);
		// One file message, one image message and one text message are sent. The file list and the
		// picture grid each show only their own kind, so each has 1 entry.
		im.send(1002, team, "file", "{\"fileid\":\"f1\",\"filesize\":8,\"filename\":\"plan.txt\",\"filemd5\":\"m\","
				+ "\"slicesize\":1048576,\"slicenum\":1}");
		im.send(1003, team, "image", "{\"hash\":\"h1\",\"filename\":\"photo.png\",\"filesize\":68,\"imageslices\":\"h1\","
				+ "\"firstimageslices\":\"\",\"emojicode\":\"\",\"width\":8,\"height\":8}");
		im.say(1003, team, "see above");
		// Waits for all 3 messages to reach Amy's local store before the lists are opened.
		waitFor(() -> YuntxMsgManger.getInstance(im.main).getGroupMessageList("g" + team, 0, 20, 0).size() == 3);
		openInfo(team);

		info.findViewById(R.id.group_chat_file_lay).performClick();
		Activity files = Robolectric.buildActivity(IMGroupFileActivity.class,
				Shadows.shadowOf(info).getNextStartedActivity()).setup().get();
		AbsListView fileList = (AbsListView) files.findViewById(R.id.imgroup_file_list);
		assertEquals(1, fileList.getAdapter().getCount());
		// getView with a null convertView inflates the row, so its name can be read without laying
		// out the list.
		assertEquals("plan.txt", ((TextView) fileList.getAdapter().getView(0, null, fileList)
				.findViewById(R.id.imgroup_file_item_tv_name)).getText().toString());

		info.findViewById(R.id.group_chat_image_lay).performClick();
		Activity pictures = Robolectric.buildActivity(IMGroupImageActivity.class,
				Shadows.shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals(1, ((AbsListView) pictures.findViewById(R.id.imgroup_image_grid)).getAdapter().getCount());
	}

	@Test
	public void aMemberLeavesTheGroup() throws Exception {
		// Bob owns this group, so Amy leaves as an ordinary member.
		long team = im.group("Team", 1002, 1001, 1003);
		openInfo(team);
		info.findViewById(R.id.mobileark_message_groupout).performClick();
		// The leave button opens a dialog, and its button is found by the im_dialog_ensure label
		// and pressed.
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), info.getString(R.string.im_dialog_ensure))
				.performClick();
		waitFor(() -> info.isFinishing());
		// The info screen finishes, and its result carries "todeleteandclose" set to true.
		assertTrue(Shadows.shadowOf(info).getResultIntent().getBooleanExtra("todeleteandclose", false));
		// 1001 no longer appears in the group info Bob gets from the server.
		assertFalse(im.call(1002, "/group/GetGroupInfo", "groupId:" + team).contains("1001"));
		// the others hear of it
		assertTrue(im.call(1002, "/msg/GetOfflineMsgs", "max_msgid:0").contains("Amy" + info.getString(R.string.im_groupmessage_exitgroup)));
		// The group must be gone from the message database and from IMUtil's group records.
		waitFor(() -> YuntxMsgManger.getInstance(im.main).getGroupByGroupId("g" + team) == null);
		assertNull(IMUtil.getIMGroupByIMGroupId(im.main, "g" + team));
	}
}
