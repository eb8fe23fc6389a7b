/*
 * Runs the contacts tab under Robolectric against a contacts database that setUp seeds before each
 * test: a root department with one sub-department and one person in each. Most tests open
 * ContactsHomeActivity through ContactsFixture.open, wait briefly, and then read row text from
 * adapters instead of laid-out views. The entry helper clicks a tab entry, checks which activity
 * the click starts and opens that activity from the captured intent, which is how the
 * frequent-contacts, friends, groups and my-department screens are reached. Two tests set
 * GlobalConfig.mdatatypeisonline and read data served by MosTestSupport, which their finally
 * blocks stop.
 */
package com.welmerex.mobileark.ui.fragment.contact;

import static com.welmerex.mobileark.ui.ContactsFixture.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.ui.ContactsFixture;
import com.welmerex.mobileark.ui.activity.ContactCommonActivity;
import com.welmerex.mobileark.ui.activity.ContactGroupActivity;
import com.welmerex.mobileark.ui.activity.ContactsHomeActivity;
import com.welmerex.mobileark.ui.activity.MyDepartmentActivity;
import com.welmerex.mobileark.ui.activity.MyFriendActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.adapter.ContactsLinearAdapter;
import com.welmerex.mobileark.ui.adapter.IMGroupContactInfoAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.MosTestSupport;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The contacts tab over the local contacts database (online: the MOS stand-in): the department tree, its
 * entries, a person's card, the rows of the pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

	@Before
	public void setUp() throws Exception {
		ContactsFixture.signIn();
		SQLiteDatabase db = ContactsFixture.contactsDb();
		// Acme has id 1 and no parent, and Sales has id 2 with parent 1. The path argument, such
		// as Acme/Sales, is the text the department fields show later. Acme's last argument, 2,
		// matches the company_num the home screen shows.
		ContactsFixture.group(db, "1", null, "Acme", "Acme", 2);
		ContactsFixture.group(db, "2", "1", "Sales", "Acme/Sales", 1);
		// Amy sits directly in Acme and Bob in Sales, so opening Acme shows one person and one
		// department. Later tests find Bob by id 11, by login bob and by IM account im-bob.
		ContactsFixture.member(db, "10", "amy", "Amy", "amy", "139", "im-amy", "1");
		ContactsFixture.member(db, "11", "bob", "Bob Li", "bl", "138", "im-bob", "2");
		db.close();
	}

	/**
	 * Builds a fresh row from the adapter with no convertView and reads its tree_node_name label.
	 * The check therefore does not depend on the ListView having laid out or scrolled to that row.
	 */
	private static String name(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tree_node_name)).getText()
				.toString();
	}

	/**
	 * Opens the target from the exact intent the click started, so any extras the tab put into it
	 * reach the new activity.
	 */
	private static Activity entry(Activity from, int entry, Class<? extends Activity> expected) {
		from.findViewById(entry).performClick();
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return open(expected, next);
	}

	@Test
	public void theContactsScreenTurnedShowsOneList() {
		// The controller's recreate destroys the activity and builds it again, as a rotation
		// would. After that, center_frame must hold exactly one child and not a second copy of the
		// content restored from saved state.
		ActivityController<ContactsHomeActivity> turned = Robolectric.buildActivity(ContactsHomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactsHomeActivity.class)).setup();
		turned.recreate();
		ContactsFixture.idle(500);
		assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.center_frame)).getChildCount());
	}

	@Test
	public void departmentsOpenToTheirPeopleAndAPersonOpensTheCard() {
		ContactsHomeActivity home = open(ContactsHomeActivity.class, new Intent());
		ContactsFixture.idle(500);
		ListView tree = (ListView) home.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// The tree starts collapsed, with only the root row, while the company count already shows
		// the seeded 2.
		assertEquals("2", ((TextView) home.findViewById(R.id.company_num)).getText().toString());
		assertEquals(1, tree.getAdapter().getCount());
		assertEquals("Acme", name(tree, 0));
		// Clicking the root expands it in place: the count goes from 1 to 3, with Amy at row 1 and
		// Sales at row 2.
		tree.performItemClick(null, 0, 0);
		// the department's own people come first, then its departments
		assertEquals(3, tree.getAdapter().getCount());
		assertEquals("Amy", name(tree, 1));
		assertEquals("Sales", name(tree, 2));
		// Expanding Sales at row 2 inserts Bob directly after it at row 3. Clicking that person
		// row starts PersonalInfoActivity instead of expanding anything.
		tree.performItemClick(null, 2, 2);
		assertEquals("Bob Li", name(tree, 3));
		tree.performItemClick(null, 3, 3);
		Intent card = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), card.getComponent().getClassName());
		// The card gets the whole EnterDetailInfo as a serializable extra named personDetailInfo,
		// and its username is the login seeded for member 11.
		assertEquals("bob", ((EnterDetailInfo) card.getSerializableExtra("personDetailInfo")).username);
	}

	@Test
	public void frequentContactsFriendsAndGroupsOpenFromTheTab() {
		// The frequent-contacts, friend-group and friend tables are created only for this test,
		// and each gets a single row that leads to Bob.
		SQLiteDatabase db = ContactsFixture.contactsDb();
		db.execSQL("CREATE TABLE im_member_frequentcontacts (record_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "member_id TEXT,display_name TEXT,jianpin TEXT,photo TEXT,full_name TEXT)");
		db.execSQL("INSERT INTO im_member_frequentcontacts (member_id,display_name,jianpin) VALUES ('11','Bob Li','bl')");
		db.execSQL("CREATE TABLE friend_group (typeid TEXT PRIMARY KEY,typename TEXT,deletable TEXT,sequ INTEGER)");
		db.execSQL("CREATE TABLE friend_friend (friendid TEXT PRIMARY KEY,reqloginid TEXT,reqmemberid TEXT,"
				+ "reqname TEXT,reqjianpin TEXT,reqphoto TEXT,reqimaccount TEXT,accloginid TEXT,typeid TEXT,"
				+ "modifiedtime INTEGER,onlinestatus INTEGER DEFAULT 1,reqmail TEXT,reqmobile TEXT)");
		// Friend f1 belongs to group t1, so the friends list's first group has exactly one child.
		db.execSQL("INSERT INTO friend_group VALUES ('t1','Colleagues','0',1)");
		db.execSQL("INSERT INTO friend_friend (friendid,reqloginid,reqname,typeid,modifiedtime) VALUES ('f1','bob','Bob Li','t1',1)");
		db.close();
		// The group chat is stored through YuntxMsgManger, not through SQL. The groups screen must
		// show it by name as the first child of its first group.
		YuntxGroupInfo team = new YuntxGroupInfo();
		team.setGroupid("g1");
		team.setName("Team");
		team.setIsdiscuss("1");
		YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication()).saveOrChangeGroup(team);
		ContactsHomeActivity home = open(ContactsHomeActivity.class, new Intent());
		ContactsFixture.idle(500);

		ListView common = (ListView) entry(home, R.id.my_contact_common_layout, ContactCommonActivity.class)
				.findViewById(R.id.common_cantact_listview);
		assertEquals(1, common.getAdapter().getCount());
		// Common-contacts items are EnterDetailInfo objects, and the only one must carry Bob's
		// display name.
		assertEquals("Bob Li", ((EnterDetailInfo) common.getAdapter().getItem(0)).mName);
		ExpandableListView friends = (ExpandableListView) entry(home, R.id.my_friend_layout, MyFriendActivity.class)
				.findViewById(R.id.my_friend_list);
		assertEquals(1, friends.getExpandableListAdapter().getChildrenCount(0));
		ExpandableListView groups = (ExpandableListView) entry(home, R.id.my_group_layout, ContactGroupActivity.class)
				.findViewById(R.id.cantact_group_listview);
		TextView group = (TextView) groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups)
				.findViewById(R.id.contact_name);
		assertEquals("Team", group.getText().toString());
	}

	@Test
	public void aGroupChatMemberRowShowsTheDepartmentOfTheMember() {
		IMGroupMemberInfo bob = new IMGroupMemberInfo();
		// The member's info is looked up by IM account im-bob, so the department on the row comes
		// from the seeded Sales group's full path, Acme/Sales.
		bob.info = ContactFrameworkManager.getContactInstance().getMemberByIMAccount("im-bob");
		ContactsHomeActivity home = open(ContactsHomeActivity.class, new Intent());
		IMGroupContactInfoAdapter adapter = new IMGroupContactInfoAdapter(home, -1, -1);
		adapter.setPersonData(new ArrayList<IMGroupMemberInfo>(Collections.singletonList(bob)));
		RecyclerView list = new RecyclerView(home);
		list.setAdapter(adapter);
		// The person row is read at the adapter's last position instead of 0. That position stays
		// correct whatever rows the adapter puts ahead of its single member.
		View row = ContactsFixture.row(list, adapter.getItemCount() - 1);
		assertEquals("Acme/Sales", ContactsFixture.text(row, R.id.contact_department));
	}

	@Test
	public void aPersonRowOfThePickerShowsTheInitials() {
		ContactsLinearAdapter adapter = new ContactsLinearAdapter(open(ContactsHomeActivity.class, new Intent()));
		// Builds one frequent-contacts group holding one child with type "2". getChildView then
		// runs with no convertView and a bare FrameLayout parent.
		OrgLinearBean frequent = new OrgLinearBean();
		OrgLinearChildBean bob = new OrgLinearChildBean();
		bob.type = "2";
		bob.contactid = "11";
		bob.displayname = "Bob Li";
		bob.jianpin = "bl";
		frequent.childList.add(bob);
		adapter.setOrgDatas(new ArrayList<OrgLinearBean>(Collections.singletonList(frequent)));
		View row = adapter.getChildView(0, 0, false, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("Bob Li", ContactsFixture.text(row, R.id.my_department_text));
		// contact_header is the view where the test expects the initials, and it must be visible
		// next to the display name.
		assertTrue(row.findViewById(R.id.contact_header).getVisibility() == View.VISIBLE);
	}

	@Test
	public void onlineTheFirstTapOnADepartmentOpensIt() throws Exception {
		MosTestSupport s = new MosTestSupport();
		try {
			s.become(s.amy);
			// Switches the tab to online data and marks the contact framework and MainActivity as
			// ready. The finally block clears contactIsOk again so that later tests do not inherit
			// it.
			GlobalConfig.mdatatypeisonline = true;
			ContactFrameworkManager.getContactInstance().setLoginstatus(ContactFrameworkManager.STATUS_OK);
			MainActivity.contactIsOk = true;
			ListView tree = (ListView) open(ContactsHomeActivity.class, new Intent())
					.findViewById(R.id.id_stickynavlayout_innerscrollview);
			ContactsFixture.idle(200);
			// The tree fills asynchronously, so await polls until the adapter exists and holds the
			// single root row. A single click must then expand it to two rows, with no second tap.
			assertTrue(ContactsFixture.await(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 1));
			tree.performItemClick(null, 0, 0);
			assertTrue(ContactsFixture.await(() -> tree.getAdapter().getCount() == 2));
			// This child department comes from the served data, not from the departments seeded in
			// setUp.
			assertEquals("研发部", name(tree, 1));
		} finally {
			MainActivity.contactIsOk = false;
			s.stop();
		}
	}

	@Test
	public void onlineMyDepartmentListsThePeopleOfTheUsersDepartment() throws Exception {
		MosTestSupport s = new MosTestSupport();
		try {
			s.become(s.amy);
			GlobalConfig.mdatatypeisonline = true;
			GlobalConfig.groupId = "d2"; // as the contact login answers it
			// groupId decides which department the my-department screen lists. The served
			// department holds two people, and Bob comes second.
			ListView people = (ListView) entry(open(ContactsHomeActivity.class, new Intent()), R.id.my_department_layout,
					MyDepartmentActivity.class).findViewById(R.id.contact_simple_list);
			assertTrue(ContactsFixture.await(() -> people.getAdapter().getCount() == 2));
			assertEquals("Bob Li", ((EnterDetailInfo) people.getAdapter().getItem(1)).mName);
		} finally {
			s.stop();
		}
	}

	@Test
	public void aPersonsCardShowsNameAndDepartment() {
		// Only mID is set, so the card must fill in the rest for member 11 itself. It shows the
		// display name with the login in brackets and the Sales path, raises no dialog and stays
		// open.
		EnterDetailInfo bob = new EnterDetailInfo();
		bob.mID = "11";
		PersonalInfoActivity card = open(PersonalInfoActivity.class, new Intent().putExtra("personDetailInfo", bob));
		ContactsFixture.idle(200);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(card.isFinishing());
		assertEquals("Bob Li(bob)", ((TextView) card.findViewById(R.id.name)).getText().toString());
		assertEquals("Acme/Sales", ((TextView) card.findViewById(R.id.department)).getText().toString());
		// isShown is false whenever the view or any parent is hidden, so this holds no matter
		// which of them hides the add-friend button.
		assertFalse(card.findViewById(R.id.mobark_add_friend).isShown());
	}
}
