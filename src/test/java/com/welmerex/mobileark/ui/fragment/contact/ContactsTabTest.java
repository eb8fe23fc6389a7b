package com.welmerex.mobileark.ui.fragment.contact;

import static com.welmerex.mobileark.ui.ContactsFixture.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.ui.ContactsFixture;
import com.welmerex.mobileark.ui.activity.ContactCommonActivity;
import com.welmerex.mobileark.ui.activity.ContactGroupActivity;
import com.welmerex.mobileark.ui.activity.ContactsHomeActivity;
import com.welmerex.mobileark.ui.activity.MyFriendActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The contacts tab over the local contacts database: the department tree, its entries, a person's card. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

	@Before
	public void setUp() throws Exception {
		ContactsFixture.signIn();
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

	private static Activity entry(Activity from, int entry, Class<? extends Activity> expected) {
		from.findViewById(entry).performClick();
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return open(expected, next);
	}

	@Test
	public void departmentsOpenToTheirPeopleAndAPersonOpensTheCard() {
		ContactsHomeActivity home = open(ContactsHomeActivity.class, new Intent());
		ContactsFixture.idle(500);
		ListView tree = (ListView) home.findViewById(R.id.id_stickynavlayout_innerscrollview);
		assertEquals("2", ((TextView) home.findViewById(R.id.company_num)).getText().toString());
		assertEquals(1, tree.getAdapter().getCount());
		assertEquals("Acme", name(tree, 0));
		tree.performItemClick(null, 0, 0);
		// the department's own people come first, then its departments
		assertEquals(3, tree.getAdapter().getCount());
		assertEquals("Amy", name(tree, 1));
		assertEquals("Sales", name(tree, 2));
		tree.performItemClick(null, 2, 2);
		assertEquals("Bob Li", name(tree, 3));
		tree.performItemClick(null, 3, 3);
		Intent card = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("bob", ((EnterDetailInfo) card.getSerializableExtra("personDetailInfo")).username);
	}

	@Test
	public void frequentContactsFriendsAndGroupsOpenFromTheTab() {
		SQLiteDatabase db = ContactsFixture.contactsDb();
		db.execSQL("CREATE TABLE im_member_frequentcontacts (record_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "member_id TEXT,display_name TEXT,jianpin TEXT,photo TEXT,full_name TEXT)");
		db.execSQL("INSERT INTO im_member_frequentcontacts (member_id,display_name,jianpin) VALUES ('11','Bob Li','bl')");
		db.execSQL("CREATE TABLE friend_group (typeid TEXT PRIMARY KEY,typename TEXT,deletable TEXT,sequ INTEGER)");
		db.execSQL("CREATE TABLE friend_friend (friendid TEXT PRIMARY KEY,reqloginid TEXT,reqmemberid TEXT,"
				+ "reqname TEXT,reqjianpin TEXT,reqphoto TEXT,reqimaccount TEXT,accloginid TEXT,typeid TEXT,"
				+ "modifiedtime INTEGER,onlinestatus INTEGER DEFAULT 1,reqmail TEXT,reqmobile TEXT)");
		db.execSQL("INSERT INTO friend_group VALUES ('t1','Colleagues','0',1)");
		db.execSQL("INSERT INTO friend_friend (friendid,reqloginid,reqname,typeid,modifiedtime) VALUES ('f1','bob','Bob Li','t1',1)");
		db.close();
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
	public void aPersonsCardShowsNameAndDepartment() {
		EnterDetailInfo bob = new EnterDetailInfo();
		bob.mID = "11";
		PersonalInfoActivity card = open(PersonalInfoActivity.class, new Intent().putExtra("personDetailInfo", bob));
		ContactsFixture.idle(200);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(card.isFinishing());
		assertEquals("Bob Li(bob)", ((TextView) card.findViewById(R.id.name)).getText().toString());
		assertEquals("Acme/Sales", ((TextView) card.findViewById(R.id.department)).getText().toString());
	}
}
