/*
 * Fills NotifyDb, then checks that NoticeActivity lists notices with the later time first, and
 * that opening one shows its title and content in NoticeDetailActivity and leaves only the other
 * one unread. NoticePublishActivity refuses to send with a toast for a missing title, then
 * content, then recipients, stays open, and skips a picked file that does not exist. A pushed
 * system message becomes the "ark_sysmsg" session notice in the message store. The account is set
 * before each test.
 */
package com.welmerex.mobileark.ui.activity.im.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.ui.activity.im.ImSession;
import com.welmerex.mplus.R;
import com.welmerex.push.util.Notify;
import com.welmerex.push.util.PushBiz;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Notices: the list, newest first; a notice opened shows its text and is read; what publishing asks for. */
@RunWith(RobolectricTestRunner.class)
public class NoticeScreensTest {

	/**
	 * The summary repeats the content, the source is fixed to "HR", isUnRead "1" marks the notice
	 * unread and hasAttach "0" means no attachment; the time string decides the order of the list.
	 */
	private static NotifyEventInfo notice(String id, String title, String content, String time) {
		NotifyEventInfo info = new NotifyEventInfo();
		info.noticeuuid = id;
		info.title = title;
		info.summary = content;
		info.content = content;
		info.source = "HR";
		info.noticeTime = time;
		info.isUnRead = "1";
		info.hasAttach = "0";
		return info;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Before
	public void loggedIn() {
		// Runs before every test so the screens and stores have a current account.
		Global.getInstance().getPersonInfo().setAccount("amy");
	}

	@Test
	public void noticesAreListedNewestFirstAndReadOnceOpened() {
		// n1 has the earlier time and is inserted first, so n2 shown on top proves the list is
		// sorted by time, not by insertion.
		NotifyDb.getInstance().insertNotify(new ArrayList<NotifyEventInfo>(Arrays.asList(
				notice("n1", "Holiday", "Office closed on Monday", "2026-05-01 09:00:00"),
				notice("n2", "Fire drill", "Drill at 3pm today", "2026-06-02 10:30:00"))));
		NoticeActivity list = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView notices = (ListView) list.findViewById(R.id.notice_list);
		assertEquals(2, notices.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh row, so the check does not depend
		// on laid-out children.
		View newest = notices.getAdapter().getView(0, null, notices);
		assertEquals("Fire drill", text(newest, R.id.tv_mobark_activity_notice_list_item_title));
		assertEquals("Holiday", text(notices.getAdapter().getView(1, null, notices), R.id.tv_mobark_activity_notice_list_item_title));

		// Clicking position 0, the newest notice, starts the detail screen; its intent is then
		// used to build that screen.
		notices.performItemClick(notices.getChildAt(0), 0, 0);
		Intent open = Shadows.shadowOf(list).getNextStartedActivity();
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
		assertEquals("Fire drill", ((TextView) detail.findViewById(R.id.notice_detail_tv_title)).getText().toString());
		assertEquals("Drill at 3pm today", ((TextView) detail.findViewById(R.id.notice_detail_tv_content)).getText().toString());
		// Only n1 remains unread, because opening n2 marked it read.
		ArrayList<NotifyEventInfo> unread = NotifyDb.getInstance().queryUnreadNotify();
		assertEquals(1, unread.size());
		assertEquals("n1", unread.get(0).noticeuuid);
	}

	@Test
	public void publishingAsksForTitleTextAndRecipientsInTurn() {
		NoticePublishActivity publish = Robolectric.buildActivity(NoticePublishActivity.class,
				new Intent().putExtra("isto_notice", true)).setup().get();
		// mobark_img_first serves as the send button of this screen.
		View send = publish.findViewById(R.id.mobark_img_first);
		send.performClick();
		assertEquals(publish.getString(R.string.mobark_notice_publish_title_empty), ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.mobark_notice_publish_et_title)).setText("  ");
		send.performClick();
		assertEquals(publish.getString(R.string.mobark_notice_publish_title_empty), ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.mobark_notice_publish_et_title)).setText("Fire drill");
		send.performClick();
		assertEquals(publish.getString(R.string.mobark_notice_publish_content_empty), ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.mobark_notice_publish_et_content)).setText("Drill at 3pm");
		send.performClick();
		// Title and content are set, so recipients are what is reported; the screen stays open and
		// send stays enabled after each refusal.
		assertEquals(publish.getString(R.string.mobark_notice_publish_select_person_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		assertTrue(send.isEnabled());
	}

	@Test
	public void aPickedFileThatIsGoneIsLeftOutWithoutClosingTheScreen() {
		NoticePublishActivity publish = Robolectric.buildActivity(NoticePublishActivity.class,
				new Intent().putExtra("isto_notice", true)).setup().get();
		// A path in the cache directory that is never created.
		String gone = new File(publish.getCacheDir(), "minutes.txt").getPath();
		// Calls onActivityResult directly with the request code and a JSON array holding the one
		// missing path.
		publish.onActivityResult(NoticePublishActivity.REQUEST_SELECT_LOCAL_FILES, Activity.RESULT_OK, new Intent()
				.putExtra(NoticePublishActivity.RESULT_SELECT_LOCAL_FILES, new JSONArray().put(gone).toString()));
		// No progress bar and no finish: the missing file is left out before any upload starts.
		assertFalse(publish.isProgressBarShown());
		assertFalse(publish.isFinishing());
	}

	@Test
	public void aPushedSystemMessageGetsItsEntryInTheMessageList() throws Exception {
		// what the push receiver hands on once it has asked for the list's refresh
		PushBiz.showNotification(Notify.parse("{\"titlehead\":\"IT\",\"title\":\"Mail is down tonight\"}"),
				RuntimeEnvironment.getApplication());
		YuntxMsgManger messages = YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication());
		// Polls, because the entry is written asynchronously.
		ImSession.waitFor(() -> messages.getSessionNoticeById("ark_sysmsg", 0) != null);
		assertEquals("IT", messages.getSessionNoticeById("ark_sysmsg", 0).getText());
	}
}
