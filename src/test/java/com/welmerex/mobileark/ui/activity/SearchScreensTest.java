/*
 * Exercises the search activities against local data seeded in setUp: a contacts database with one
 * group and five members, a discussion group and two chat messages in the IM store, and one
 * notice. search() types into the input, lets the triggered search run, and returns the result
 * list. Its rows are SearchItem objects with a data type number, which rowOf and rowCount use to
 * find rows. Tests then click a row and build the next activity from the intent it started,
 * following the flow from the all-results list to a more list or a chat's messages.
 */
package com.welmerex.mobileark.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.ui.ContactsFixture;
import com.welmerex.mobileark.ui.adapter.item.SearchItem;
import com.welmerex.mplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** Search over the local data: people, groups, chat messages and notices, and their "more" lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

	@Before
	public void setUp() throws Exception {
		ContactsFixture.signIn();
		SQLiteDatabase db = ContactsFixture.contactsDb();
		// Group 1 is the parent of every member added below, since each member's last argument is
		// this group id.
		ContactsFixture.group(db, "1", null, "Acme", "Acme", 4);
		// Four of the five names contain li (Bob Li and the three Li entries), which is why the
		// full people list later counts four; Zoe matches nothing.
		String[][] people = { { "11", "bob", "Bob Li", "bl" }, { "12", "lei", "Li Lei", "ll" },
				{ "13", "na", "Li Na", "ln" }, { "14", "ming", "Li Ming", "lm" }, { "15", "zoe", "Zoe", "z" } };
		for (String[] p : people) {
			// Each phone is 13 followed by the member id, and each IM account is im- plus the
			// login. Bob's IM account, im-bob, is therefore the session the chat messages below
			// use.
			ContactsFixture.member(db, p[0], p[1], p[2], p[3], "13" + p[0], "im-" + p[1], "1");
		}
		db.close();
		YuntxMsgManger im = YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication());
		YuntxGroupInfo team = new YuntxGroupInfo();
		team.setGroupid("g1");
		// Named Li team, so it is the one group a search for li lists; the contacts group Acme
		// does not contain li.
		team.setName("Li team");
		team.setIsdiscuss("1");
		im.saveOrChangeGroup(team);
		// Two messages in session im-bob, both containing li and budget, with timestamps 1 ms
		// apart; they make one chat with two hits.
		for (int i = 0; i < 2; i++) {
			YuntxBaseMsg msg = new YuntxBaseMsg();
			msg.setMessageid("m" + i);
			msg.setSessionid("im-bob");
			msg.setFrom("im-bob");
			msg.setText("ask li about budget " + i);
			msg.setMessagebodytype(1);
			msg.setTimestamp(1700000000000L + i);
			im.saveYuntxPersionMsg(msg, 0, null);
		}
		NotifyEventInfo notice = new NotifyEventInfo();
		notice.noticeuuid = "n1";
		notice.title = "Budget notice";
		notice.content = "the budget is due";
		notice.noticeTime = "2024-01-01 10:00:00";
		notice.isUnRead = "1";
		ArrayList<NotifyEventInfo> notices = new ArrayList<NotifyEventInfo>();
		notices.add(notice);
		NotifyDb.getInstance().insertNotify(notices);
	}

	private static ListView search(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.search_input)).setText(text);
		// The search is triggered by the text change, so the helper is given 1000 before the list
		// is read, to let that search complete.
		ContactsFixture.idle(1000);
		return (ListView) activity.findViewById(R.id.search_add_list);
	}

	private static int rowOf(ListView list, int dataType) {
		// Returns the first row of the given data type, or -1 if there is none. Callers asserting
		// row > 0 rule out both -1 and the first row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((SearchItem) list.getAdapter().getItem(i)).getDataType() == dataType) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void searchAllListsPeopleGroupsAndChatsAndMoreOpensAllPeople() {
		SearchAllActivity all = Robolectric.buildActivity(SearchAllActivity.class).setup().get();
		ListView list = search(all, "li");
		// people: title, three people, "more"; groups: title, the group; chats: title, the chat
		assertEquals(9, list.getAdapter().getCount());
		assertTrue(rowOf(list, 2) > 0);
		int more = rowOf(list, 1);
		// A null view with the position and id is enough to drive the list's item click listener.
		list.performItemClick(null, more, more);
		Intent next = Shadows.shadowOf(all).getNextStartedActivity();
		// The more row opens SearchActivity with type contact. Built from that intent, it lists
		// all four li matches, where the all-results list showed three.
		assertEquals("contact", next.getStringExtra("type"));
		SearchActivity people = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		ContactsFixture.idle(500);
		ListView found = (ListView) people.findViewById(R.id.search_add_xlist);
		assertEquals(4, rowCount(found, 0));
	}

	@Test
	public void foundPeopleAreShownAndAMissShowsNoResult() {
		SearchAllActivity all = Robolectric.buildActivity(SearchAllActivity.class).setup().get();
		assertTrue(search(all, "li").isShown());
		// The same activity is searched again, so a miss must hide the list that the hit had shown
		// and show the no-result layout.
		assertFalse(search(all, "zzz").isShown());
		assertTrue(all.findViewById(R.id.no_search_result_lay).isShown());
	}

	@Test
	public void aPersonWithoutShortPinyinIsListedWithTheMatchHighlighted() {
		SQLiteDatabase db = ContactsFixture.contactsDb();
		// Tom Wu gets an empty short pinyin. The match wu sits at characters 4 to 6 of "Tom Wu"
		// (T=0, space=3, W=4), which is the span range checked below.
		ContactsFixture.member(db, "16", "wu", "Tom Wu", "", "1316", "im-wu", "1");
		db.close();
		SearchAllActivity all = Robolectric.buildActivity(SearchAllActivity.class).setup().get();
		ListView list = search(all, "wu");
		int row = rowOf(list, 0);
		assertTrue(row > 0);
		TextView name = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.search_name);
		assertEquals(1, ((Spanned) name.getText()).getSpans(4, 6, ForegroundColorSpan.class).length);
	}

	private static int rowCount(ListView list, int dataType) {
		android.widget.ListAdapter adapter = list.getAdapter();
		// A list with header or footer views wraps its adapter, so the wrapped adapter is used and
		// only SearchItem rows are counted.
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			n += ((SearchItem) adapter.getItem(i)).getDataType() == dataType ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aChatWithSeveralHitsOpensItsMessagesAndNoticesAreFound() {
		SearchAllActivity all = Robolectric.buildActivity(SearchAllActivity.class).setup().get();
		ListView list = search(all, "budget");
		// Exactly one row of data type 8 is expected among the budget results.
		assertEquals(1, rowCount(list, 8));
		int chat = rowOf(list, 6);
		list.performItemClick(null, chat, chat);
		Intent next = Shadows.shadowOf(all).getNextStartedActivity();
		// The chat row opens SearchChatMoreActivity, which lists both of bob's messages.
		assertEquals(SearchChatMoreActivity.class.getName(), next.getComponent().getClassName());
		SearchChatMoreActivity more = Robolectric.buildActivity(SearchChatMoreActivity.class, next).setup().get();
		ContactsFixture.idle(500);
		ListView messages = (ListView) more.findViewById(R.id.search_add_list);
		assertEquals(2, messages.getAdapter().getCount());
	}

	@Test
	public void aChatWithSomeoneNotInTheContactsDoesNotShiftWhichChatOpens() {
		YuntxBaseMsg msg = new YuntxBaseMsg();
		msg.setMessageid("m9");
		msg.setSessionid("im-ghost");
		msg.setFrom("im-ghost");
		// Also matches "budget 1", but im-ghost belongs to no contact row.
		msg.setText("the budget 1 draft");
		msg.setMessagebodytype(1);
		msg.setTimestamp(1700000000009L);
		YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication()).saveYuntxPersionMsg(msg, 0, null);
		// Opened directly as a chat search for "budget 1", which matches bob's second message and
		// the ghost's. Clicking the first chat row must still pass bob's session in the notice
		// extra.
		SearchActivity chats = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("type", "chat").putExtra("searchData", "budget 1")).setup().get();
		ContactsFixture.idle(500);
		ListView list = (ListView) chats.findViewById(R.id.search_add_list);
		int chat = rowOf(list, 6);
		list.performItemClick(null, chat, chat);
		Intent next = Shadows.shadowOf(chats).getNextStartedActivity();
		assertEquals("im-bob", ((YuntxBaseMsg) next.getSerializableExtra("notice")).getSessionid());
	}
}
