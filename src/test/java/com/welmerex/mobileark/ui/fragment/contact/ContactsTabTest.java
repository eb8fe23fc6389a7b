package com.welmerex.mobileark.ui.fragment.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.ContactsFixture;
import com.welmerex.mobileark.ui.activity.ContactsHomeActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The contacts tab's enterprise tree, read from the local contacts database, and a person's card. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

	@Before
	public void setUp() {
		ContactsFixture.signIn("im");
		SQLiteDatabase db = ContactsFixture.contactsDb();
		ContactsFixture.group(db, "1", null, "Acme", "Acme", 2);
		ContactsFixture.group(db, "2", "1", "Sales", "Acme/Sales", 1);
		ContactsFixture.member(db, "10", "amy", "Amy", "amy", "139", "im-amy", "1");
		ContactsFixture.member(db, "11", "bob", "Bob Li", "bl", "138", "im-bob", "2");
		db.close();
	}

	private static String name(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tree_node_name)).getText()
				.toString();
	}

	@Test
	public void departmentsOpenToTheirPeopleAndAPersonOpensTheCard() {
		ContactsHomeActivity home = Robolectric.buildActivity(ContactsHomeActivity.class).setup().get();
		ContactsFixture.idle(500);
		ListView tree = (ListView) home.findViewById(R.id.id_stickynavlayout_innerscrollview);
		assertEquals("2", ((TextView) home.findViewById(R.id.company_num)).getText().toString());
		assertEquals(1, tree.getAdapter().getCount());
		assertEquals("Acme", name(tree, 0));

		tree.performItemClick(null, 0, 0);
		assertEquals(3, tree.getAdapter().getCount());
		// the department's own people come first, then its departments
		assertEquals("Amy", name(tree, 1));
		assertEquals("Sales", name(tree, 2));

		tree.performItemClick(null, 2, 2);
		assertEquals(4, tree.getAdapter().getCount());
		assertEquals("Bob Li", name(tree, 3));

		tree.performItemClick(null, 3, 3);
		Intent card = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("bob", ((EnterDetailInfo) card.getSerializableExtra("personDetailInfo")).username);
	}

	private static android.app.Activity open(android.app.Activity from, int entry, Class<?> expected) {
		from.findViewById(entry).performClick();
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity((Class<? extends android.app.Activity>) expected, next).setup().get();
	}

	@Test
	public void frequentContactsFriendsAndGroupsOpenFromTheTab() {
		SQLiteDatabase db = ContactsFixture.contactsDb();
		db.execSQL("CREATE TABLE im_member_frequentcontacts (record_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "member_id TEXT,display_name TEXT,jianpin TEXT,photo TEXT,full_name TEXT)");
		db.execSQL("INSERT INTO im_member_frequentcontacts (member_id,display_name,jianpin,full_name)"
				+ " VALUES ('11','Bob Li','bl','Acme/Sales')");
		db.execSQL("CREATE TABLE friend_group (typeid TEXT PRIMARY KEY,typename TEXT,deletable TEXT,sequ INTEGER)");
		db.execSQL("CREATE TABLE friend_friend (friendid TEXT PRIMARY KEY,reqloginid TEXT,reqmemberid TEXT,"
				+ "reqname TEXT,reqjianpin TEXT,reqphoto TEXT,reqimaccount TEXT,accloginid TEXT,typeid TEXT,"
				+ "modifiedtime INTEGER,onlinestatus INTEGER DEFAULT 1,reqmail TEXT,reqmobile TEXT)");
		db.execSQL("INSERT INTO friend_group VALUES ('t1','Colleagues','0',1)");
		db.execSQL("INSERT INTO friend_friend (friendid,reqloginid,reqname,typeid,modifiedtime,onlinestatus)"
				+ " VALUES ('f1','bob','Bob Li','t1',1,2)");
		db.close();
		com.welmerex.im.iminfo.YuntxGroupInfo team = new com.welmerex.im.iminfo.YuntxGroupInfo();
		team.setGroupid("g1");
		team.setName("Team");
		team.setIsdiscuss("1");
		team.setCount(3);
		com.welmerex.im.imdb.YuntxMsgManger.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
				.saveOrChangeGroup(team);

		ContactsHomeActivity home = Robolectric.buildActivity(ContactsHomeActivity.class).setup().get();
		ContactsFixture.idle(500);

		android.app.Activity frequent = open(home, R.id.my_contact_common_layout,
				com.welmerex.mobileark.ui.activity.ContactCommonActivity.class);
		ListView common = (ListView) frequent.findViewById(R.id.common_cantact_listview);
		assertEquals(1, common.getAdapter().getCount());
		assertEquals("Bob Li", ((EnterDetailInfo) common.getAdapter().getItem(0)).mName);

		android.app.Activity friends = open(home, R.id.my_friend_layout,
				com.welmerex.mobileark.ui.activity.MyFriendActivity.class);
		android.widget.ExpandableListAdapter byType = ((android.widget.ExpandableListView) friends
				.findViewById(R.id.my_friend_list)).getExpandableListAdapter();
		assertEquals(1, byType.getGroupCount());
		assertEquals(1, byType.getChildrenCount(0));

		android.app.Activity groups = open(home, R.id.my_group_layout,
				com.welmerex.mobileark.ui.activity.ContactGroupActivity.class);
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) groups
				.findViewById(R.id.cantact_group_listview);
		android.view.View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("Team", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
	}

	@Test
	public void aPersonsCardShowsNameAndDepartment() {
		EnterDetailInfo bob = new EnterDetailInfo();
		bob.mID = "11";
		Intent intent = new Intent().putExtra("personDetailInfo", bob);
		PersonalInfoActivity card = Robolectric.buildActivity(PersonalInfoActivity.class,
				intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), PersonalInfoActivity.class))
				.setup().get();
		ContactsFixture.idle(200);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("Bob Li(bob)", ((TextView) card.findViewById(R.id.name)).getText().toString());
		assertEquals("Acme/Sales", ((TextView) card.findViewById(R.id.department)).getText().toString());
		assertTrue(!card.isFinishing());
	}
}
