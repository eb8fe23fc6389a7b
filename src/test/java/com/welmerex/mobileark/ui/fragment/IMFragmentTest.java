/*
 * Robolectric tests that drive the messages tab through the ImSession rule, whose main activity
 * hosts the conversation list and whose group and say calls feed it chats and messages. Each test
 * seeds messages, polls with waitFor until the wanted rows appear, then reads or touches row views
 * found by their text. The helpers look the list up again on every call and scan only the children
 * laid out at that moment.
 */
package com.welmerex.mobileark.ui.fragment;

import static com.welmerex.mobileark.ui.activity.im.ImSession.waitFor;
import static com.welmerex.mobileark.ui.activity.im.ImSession.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.ui.activity.SearchAllActivity;
import com.welmerex.mobileark.ui.activity.im.ImSession;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The conversation list of the messages tab: one row a chat with its unread count; search; delete. */
@RunWith(RobolectricTestRunner.class)
public class IMFragmentTest {
	/**
	 * The rule gives each test a fresh session; im.main is the activity whose views every helper
	 * below searches.
	 */
	@Rule
	public ImSession im = new ImSession();

	private ListView list() {
		return (ListView) im.main.findViewById(R.id.immessagelist_listview);
	}

	/** The row of the chat with this name, as the list shows it now. */
	private View row(String name) {
		// Only children currently laid out are scanned, so a chat off screen returns null just
		// like a chat that does not exist yet; the waitFor conditions treat null as not yet shown.
		for (int i = 0; i < list().getChildCount(); i++) {
			if (withText(list().getChildAt(i), name) != null) {
				return list().getChildAt(i);
			}
		}
		return null;
	}

	private String unread(String name) {
		TextView unread = (TextView) row(name).findViewById(R.id.im_message_item_tv_unread);
		// A hidden badge reads as the empty string, not "0", which is why the tests compare with
		// "". The row must exist, or findViewById is called on null, so callers check row first
		// and rely on the short-circuit of &&.
		return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "";
	}

	@Test
	public void chatsShowTheirUnreadCountUntilOpened() throws Exception {
		// Two members post in Team and 1002 sends one message with 0 in place of a group, which
		// the test expects under the row named Bob. So Team should count 2 and show its latest
		// text, "lunch?", and Bob should count 1.
		long team = im.group("Team", 1002, 1001, 1003);
		im.say(1002, team, "hello team");
		im.say(1003, team, "lunch?");
		im.say(1002, 0, "psst");
		waitFor(() -> row("Team") != null && row("Bob") != null && "2".equals(unread("Team")));
		assertEquals("1", unread("Bob"));
		assertEquals("lunch?", ((TextView) row("Team").findViewById(R.id.im_message_item_tv_text)).getText().toString());

		View teamRow = row("Team");
		// The shadow only records the started intent, so the chat screen is built from it by hand
		// below.
		list().performItemClick(teamRow, list().getPositionForView(teamRow), 0);
		Intent open = Shadows.shadowOf(im.main).getNextStartedActivity();
		GoMessageChatActivityInfo info = (GoMessageChatActivityInfo) open.getSerializableExtra(MessageChatActivity.intentKey);
		assertTrue(info.isGroup());
		// The group id carried to the chat screen is "g" followed by the number group returned.
		assertEquals("g" + team, info.getGroupID());
		// Opening the chat with that same intent is what clears Team's badge; Bob still showing 1
		// proves that only the opened chat was marked read.
		Robolectric.buildActivity(MessageChatActivity.class, open).setup();
		waitFor(() -> "".equals(unread("Team")));
		assertEquals("1", unread("Bob"));
	}

	@Test
	public void searchFindsAGroupChatByItsWords() throws Exception {
		long team = im.group("Team", 1002, 1001);
		im.say(1002, team, "budget draft ready");
		waitFor(() -> row("Team") != null);
		im.main.findViewById(R.id.mobark_img_first).performClick();
		Intent search = Shadows.shadowOf(im.main).getNextStartedActivity();
		assertEquals(SearchAllActivity.class.getName(), search.getComponent().getClassName());
		SearchAllActivity screen = Robolectric.buildActivity(SearchAllActivity.class, search).setup().get();
		((EditText) screen.findViewById(R.id.search_input)).setText("draft");
		ListView results = (ListView) screen.findViewById(R.id.search_add_list);
		// Results arrive asynchronously; two entries are expected, and the second is the group
		// chat whose message holds the searched word.
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
		View chat = results.getAdapter().getView(1, null, results);
		assertEquals("Team", ((TextView) chat.findViewById(R.id.search_name)).getText().toString());
		assertEquals("budget draft ready", ((TextView) chat.findViewById(R.id.search_content)).getText().toString());
	}

	/**
	 * Builds a single-pointer event at x and the row's vertical middle, with equal down and event
	 * times, and sends it to the list rather than the row so the list's swipe handling sees it;
	 * recycle returns the event to the pool.
	 */
	private void touch(int action, float x, View row) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, row.getTop() + row.getHeight() / 2f, 0);
		list().dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void aTapOnAnotherRowOnlyClosesTheOpenOne() throws Exception {
		long team = im.group("Team", 1002, 1001);
		im.say(1002, team, "hello team");
		im.say(1002, 0, "psst");
		waitFor(() -> row("Team") != null && row("Bob") != null);
		View bob = row("Bob");
		// Starting 20 px from the right edge and dragging 400 px left in two moves should slide
		// Bob open, which a positive scrollX shows.
		float right = list().getWidth() - 20;
		touch(MotionEvent.ACTION_DOWN, right, bob);
		touch(MotionEvent.ACTION_MOVE, right - 100, bob);
		touch(MotionEvent.ACTION_MOVE, right - 400, bob);
		touch(MotionEvent.ACTION_UP, right - 400, bob);
		assertTrue(bob.getScrollX() > 0);
		// Drains any starts recorded so far, so the assertNull below sees only what the tap on
		// Team starts.
		while (Shadows.shadowOf(im.main).getNextStartedActivity() != null) {
		}
		View teamRow = row("Team");
		touch(MotionEvent.ACTION_DOWN, 50, teamRow);
		touch(MotionEvent.ACTION_UP, 50, teamRow);
		// The pause gives Bob's row time to slide back before its scroll is checked.
		ImSession.pause(500);
		assertEquals(0, bob.getScrollX());
		assertNull(Shadows.shadowOf(im.main).getNextStartedActivity());
	}

	@Test
	public void deletingAChatAsksAndRemovesItsMessages() throws Exception {
		im.say(1002, 0, "one");
		im.say(1002, 0, "two");
		waitFor(() -> row("Bob") != null);
		// The delete action asks first; the confirming item in the dialog is found by the string
		// R.string.delete.
		row("Bob").findViewById(R.id.im_message_item_tv_delete).performClick();
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		withText(sheet, im.main.getString(R.string.delete)).performClick();
		waitFor(() -> row("Bob") == null);
		// Both the stored messages of 1002 (first page of 20) and its session notice must be gone,
		// not just the row.
		assertTrue(YuntxMsgManger.getInstance(im.main).getPerSionMessageList("1002", 0, 20, 0).isEmpty());
		assertNull(YuntxMsgManger.getInstance(im.main).getSessionNoticeById("1002", 0));
	}
}
