/*
 * Drives the friend, friend-group and custom-group screens under Robolectric and checks what each
 * one sends, refuses or shows once the MosTestSupport server has answered. Before every test setUp
 * signs in through ContactsFixture and builds a fresh MosTestSupport, and tearDown stops it; tests
 * then act as one of its members via s.become, or via become, which also syncs friend groups and
 * waits for them. Screens are chained by taking the Intent a screen started, opening it with
 * ContactsFixture.open, and handing results back with receiveResult or callOnActivityResult.
 * Server replies arrive later, so checks poll with ContactsFixture.await.
 * StartGroupChatActivity.groupChatSelectPerson and IMGroupInfoActivity.detailInfos are statics
 * shared between screens and tests, so some tests clear or set them before use.
 */
package com.welmerex.mobileark.ui.activity;

import static com.welmerex.mobileark.ui.ContactsFixture.await;
import static com.welmerex.mobileark.ui.ContactsFixture.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.ContactsFixture;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.MosTestSupport;
import com.welmerex.mos.MosTestSupport.Replies;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.enterprise.FriendHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.AddCustomGroupResponse;
import com.welmerex.mos.contact.response.GetCustomGroupResponse.CustomGroupData;
import com.welmerex.mos.contact.response.GetMyFriendResponse.FriendInfo;
import com.welmerex.mos.server.MosServer.Member;
import com.welmerex.mplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** Friends, friend groups and custom groups through their screens, against the MOS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsAndGroupsTest {

	/**
	 * Built anew for each test; supplies the members amy and bob, the app context the managers
	 * need, and the become and stop calls.
	 */
	private MosTestSupport s;

	@Before
	public void setUp() throws Exception {
		ContactsFixture.signIn();
		s = new MosTestSupport();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/** Signs m in and syncs its friend groups and friends the way the app does on a friend event. */
	private void become(Member m) throws InterruptedException {
		s.become(m);
		// The sync runs asynchronously. The wait below holds until FriendHelper's friend-group
		// list is non-null and non-empty, so a screen opened straight after become already finds
		// groups.
		ImFriendsManger.getInstance(s.app).getFriendAndFriendgroup();
		assertTrue(await(() -> FriendHelper.queryIMTypeInfos() != null && !FriendHelper.queryIMTypeInfos().isEmpty()));
	}

	/**
	 * Only id, username, name and IM account are filled in. Screens read this object from the
	 * "personDetailInfo" extra, and it is also what gets placed in groupChatSelectPerson.
	 */
	private static EnterDetailInfo person(Member m) {
		EnterDetailInfo info = new EnterDetailInfo();
		info.mID = m.id;
		info.username = m.username;
		info.mName = m.name;
		info.im_account = m.imAccount;
		return info;
	}

	/** Taps the title's right button and waits for the screen to close with its result. */
	private static Intent submit(Activity screen) throws InterruptedException {
		screen.findViewById(R.id.mobark_righttitle).performClick();
		// The screen finishes only after the server has answered. Waiting for that makes
		// getResultIntent return the result the screen set, not null.
		assertTrue(await(screen::isFinishing));
		return Shadows.shadowOf(screen).getResultIntent();
	}

	/** Types a name into the screen's "add group" dialog and confirms; the dialog it showed. */
	private static Dialog addGroup(Activity screen, String name) {
		screen.findViewById(R.id.add_group_img).performClick();
		// The click shows the dialog, so the latest dialog is the one just opened. It is returned
		// so a caller can check it is still showing after a refused name.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.mobark_dialog_edit)).setText(name);
		dialog.findViewById(R.id.mobark_dialog_positive).performClick();
		return dialog;
	}

	@Test
	public void aRequestWithItsVerificationIsAcceptedFromNewFriends() throws Exception {
		become(s.amy);
		FriendVerifyActivity verify = open(FriendVerifyActivity.class, new Intent().putExtra("personDetailInfo", person(s.bob)));
		EditText message = (EditText) verify.findViewById(R.id.who_am_i);
		message.setText("I am Amy from R&D dep"); // 21 characters are refused
		verify.findViewById(R.id.mobark_righttitle).performClick();
		// A message that is too long starts no screen and only shows the max-length toast.
		assertNull(Shadows.shadowOf(verify).getNextStartedActivity());
		assertEquals(verify.getString(R.string.mobark_add_friend_verify_max_num), ShadowToast.getTextOfLatestToast());
		message.setText("I am Amy");
		verify.findViewById(R.id.mobark_righttitle).performClick();
		// The accepted message goes on to AddFriendActivity as the "checkmsg" extra, and that
		// screen sends the request.
		Intent add = Shadows.shadowOf(verify).getNextStartedActivity();
		assertEquals("I am Amy", add.getStringExtra("checkmsg"));
		Intent sent = submit(open(AddFriendActivity.class, add));
		// Handing AddFriendActivity's result back to the verify screen is what makes it finish.
		Shadows.shadowOf(verify).receiveResult(add, Activity.RESULT_OK, sent);
		assertTrue(verify.isFinishing());

		// Switching to Bob. His undealt requests come from the server, so the wait holds until at
		// least one has been stored.
		become(s.bob);
		assertTrue(await(() -> FriendHelper.queryIMUndealFriendInfos() != null
				&& !FriendHelper.queryIMUndealFriendInfos().isEmpty()));
		// Writes department d2 and Amy as its member into the contacts database. The handle is
		// closed before any screen opens the database.
		SQLiteDatabase db = ContactsFixture.contactsDb();
		ContactsFixture.group(db, "d2", null, "R&D", "R&D", 2);
		ContactsFixture.member(db, s.amy.id, s.amy.username, s.amy.name, "wf", "", s.amy.imAccount, "d2");
		db.close();
		NewFriendActivity requests = open(NewFriendActivity.class, new Intent());
		ListView list = (ListView) requests.findViewById(R.id.new_friend_list);
		// The list's first item is Amy's request, carrying the message she typed.
		assertEquals("I am Amy", ((FriendInfo) list.getAdapter().getItem(0)).reqmsg);
		list.performItemClick(null, 0, 0);
		PersonalInfoActivity card = open(PersonalInfoActivity.class, Shadows.shadowOf(requests).getNextStartedActivity());
		card.findViewById(R.id.mobark_acc_friend).performClick();
		Intent accepted = submit(open(AddFriendActivity.class, Shadows.shadowOf(card).getNextStartedActivity()));
		// In the accept result, accorreject is 1. After the server answers, Bob's friend list
		// holds exactly one entry, and its reqloginid is Amy's username.
		assertEquals(1, accepted.getIntExtra("accorreject", 0));
		assertTrue(await(() -> FriendHelper.queryIMFriendInfos().size() == 1));
		assertEquals(s.amy.username, FriendHelper.queryIMFriendInfos().get(0).reqloginid);
	}

	@Test
	public void aFoundPersonsCardOffersToAddTheFriend() throws Exception {
		// Here only s.become is called, not become, so friend groups are not synced; the card does
		// not need them.
		s.become(s.amy);
		SQLiteDatabase db = ContactsFixture.contactsDb();
		ContactsFixture.group(db, "d2", null, "R&D", "R&D", 2);
		ContactsFixture.member(db, s.bob.id, s.bob.username, s.bob.name, "bl", "", s.bob.imAccount, "d2");
		db.close();
		PersonalInfoActivity card = open(PersonalInfoActivity.class, new Intent().putExtra("personDetailInfo", person(s.bob))
				.putExtra("isFriend", true).putExtra("isfriendsearch", true));
		assertTrue(card.findViewById(R.id.mobark_add_friend).isShown());
		card.findViewById(R.id.mobark_add_friend).performClick();
		assertEquals(FriendVerifyActivity.class.getName(),
				Shadows.shadowOf(card).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFriendGroupNameWithASpecialCharacterIsRefusedAndAPlainOneMade() throws Exception {
		become(s.amy);
		GroupManageActivity manage = open(GroupManageActivity.class, new Intent());
		ListView list = (ListView) manage.findViewById(R.id.mobark_group_manage_list);
		int before = list.getAdapter().getCount();
		// A refused name leaves the dialog open. The toast is the refusal text with the offending
		// character appended, here "!".
		assertTrue(addGroup(manage, "Mates!").isShowing());
		assertEquals(manage.getString(R.string.mobark_group_name_not_special_char) + "!", ShadowToast.getTextOfLatestToast());
		addGroup(manage, "Mates");
		// before was read before any add, so the count grows by exactly one once the server has
		// created "Mates".
		assertTrue(await(() -> list.getAdapter().getCount() == before + 1));
	}

	@Test
	public void customGroupNameRulesThenCreatedRenamedAndDeleted() throws Exception {
		s.become(s.amy);
		CustomGroupManageActivity manage = open(CustomGroupManageActivity.class,
				new Intent().putExtra("grouplist", new ArrayList<CustomGroupData>()));
		ListView list = (ListView) manage.findViewById(R.id.mobark_group_manage_list);
		assertTrue(addGroup(manage, "Team#1").isShowing());
		assertEquals(manage.getString(R.string.mobark_group_name_not_special_char) + "#", ShadowToast.getTextOfLatestToast());
		addGroup(manage, "Project team"); // the name field takes ten characters at most
		assertTrue(await(() -> list.getAdapter().getCount() == 1));
		// "Project team" is 12 characters. The field keeps the first ten, so "Project te" is
		// stored.
		assertEquals("Project te", ((CustomGroupData) list.getAdapter().getItem(0)).cgroupname);

		// Tapping a row opens the rename dialog, which the latest-dialog lookup then finds.
		list.performItemClick(null, 0, 0);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.mobark_dialog_edit)).setText("Crew");
		rename.findViewById(R.id.mobark_dialog_positive).performClick();
		assertTrue(await(() -> "Crew".equals(((CustomGroupData) list.getAdapter().getItem(0)).cgroupname)));

		// The row is built with getView, its close layout is clicked, and then the same view is
		// bound again to position 0 before its delete layout is clicked. Both clicks therefore act
		// on one row view bound to the only group.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.drag_item_close_layout).performClick();
		list.getAdapter().getView(0, row, list).findViewById(R.id.drag_item_delete_layout).performClick();
		assertTrue(await(() -> list.getAdapter().getCount() == 0));
	}

	@Test
	public void aCustomGroupDraggedDownOneRowIsReturnedThere() throws Exception {
		s.become(s.amy);
		ArrayList<CustomGroupData> groups = new ArrayList<CustomGroupData>();
		for (String name : new String[] { "Crew", "Mates", "Board" }) {
			CustomGroupData group = new CustomGroupData();
			group.cgroupid = name;
			group.cgroupname = name;
			groups.add(group);
		}
		CustomGroupManageActivity manage = open(CustomGroupManageActivity.class, new Intent().putExtra("grouplist", groups));
		ListView list = (ListView) manage.findViewById(R.id.mobark_group_manage_list);
		// Measuring and laying out the list gives it child views with real positions. Without
		// this, getChildAt would have no rows to return.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		// A long press on row 0 starts dragging "Crew".
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		View second = list.getChildAt(1);
		// The ACTION_UP lands at the vertical middle of row 1. That drops "Crew" into index 1:
		// Crew, Mates, Board becomes Mates, Crew, Board.
		MotionEvent drop = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, second.getTop() + second.getHeight() / 2f, 0);
		list.onTouchEvent(drop);
		// Back returns the reordered list as the "grouplist" extra of the result.
		manage.onBackPressed();
		ArrayList<CustomGroupData> back = (ArrayList<CustomGroupData>) Shadows.shadowOf(manage).getResultIntent()
				.getSerializableExtra("grouplist");
		assertEquals(3, back.size());
		assertEquals("Mates", back.get(0).cgroupname);
		assertEquals("Crew", back.get(1).cgroupname);
		assertEquals("Board", back.get(2).cgroupname);
	}

	@Test
	public void aCustomGroupsCountFollowsAPickMadeOnADepartmentsPage() throws Exception {
		s.become(s.amy);
		ContactFrameworkManager contacts = ContactFrameworkManager.getContactInstance();
		Replies r = new Replies();
		contacts.customGroupsAdd(r, s.amy.username, "Crew", "1");
		// r.await returns the reply whose obj is the add response. The group id the server
		// assigned is taken from it.
		String id = ((AddCustomGroupResponse) r.await().obj).mCustomGroupData.cgroupid;
		ExpandableListView list = (ExpandableListView) open(CustomCommonGroupActivity.class, new Intent())
				.findViewById(R.id.custom_group_list);
		assertTrue(await(() -> list.getExpandableListAdapter().getGroupCount() == 1));
		// the department's page adds Bob, then hands the pick back to the picker's first page (result 4)
		contacts.customGroupsMemberHandle(s.amy.username, Collections.singletonList(person(s.bob)), r, id, "2");
		r.await();
		StartGroupChatActivity picker = open(StartGroupChatActivity.class,
				new Intent().putExtra("type", "contactFre").putExtra("customgroupid", id));
		// Request code 1 with result code 4 is the hand-back the comment above describes.
		// Afterwards the group header's count text should show 1, for Bob.
		Shadows.shadowOf(picker).callOnActivityResult(1, 4, new Intent().putExtra("customgroupid", id));
		assertTrue(await(() -> "1".equals(ContactsFixture.text(
				list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.custom_group_count))));
	}

	@Test
	public void editingAGroupNotOpenedYetPicksWithItsMembersTicked() throws Exception {
		s.become(s.amy);
		ContactFrameworkManager contacts = ContactFrameworkManager.getContactInstance();
		Replies r = new Replies();
		contacts.customGroupsAdd(r, s.amy.username, "Crew", "1");
		String id = ((AddCustomGroupResponse) r.await().obj).mCustomGroupData.cgroupid;
		contacts.customGroupsMemberHandle(s.amy.username, Collections.singletonList(person(s.bob)), r, id, "2");
		r.await();
		CustomCommonGroupActivity groups = open(CustomCommonGroupActivity.class, new Intent());
		ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.custom_group_list);
		assertTrue(await(() -> list.getExpandableListAdapter().getGroupCount() == 1));
		// The group has not been expanded. Tapping edit has to fetch its members first, and the
		// picker starts only after that fetch, which is what the wait below detects.
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.custom_group_edit).performClick();
		assertTrue(await(() -> Shadows.shadowOf(groups).peekNextStartedActivity() != null));
		// The picker's static selection holds exactly Bob, the one member added to the group.
		assertEquals(1, StartGroupChatActivity.groupChatSelectPerson.size());
		assertEquals(s.bob.username, StartGroupChatActivity.groupChatSelectPerson.get(0).username);
	}

	@Test
	public void thePickerFillsACustomGroupAndRefusesAnEmptyGroupChat() throws Exception {
		s.become(s.amy);
		CustomCommonGroupActivity groups = open(CustomCommonGroupActivity.class, new Intent());
		// The title's right button opens CustomGroupManageActivity; its Intent is kept so its
		// result can be handed back.
		groups.findViewById(R.id.mobark_righttitle).performClick();
		Intent manageIntent = Shadows.shadowOf(groups).getNextStartedActivity();
		CustomGroupManageActivity manage = open(CustomGroupManageActivity.class, manageIntent);
		addGroup(manage, "Crew");
		ListView managed = (ListView) manage.findViewById(R.id.mobark_group_manage_list);
		assertTrue(await(() -> managed.getAdapter().getCount() == 1));
		manage.onBackPressed();
		// Handing the manage screen's result back puts the new group in the list below.
		Shadows.shadowOf(groups).receiveResult(manageIntent, Activity.RESULT_OK, Shadows.shadowOf(manage).getResultIntent());

		ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.custom_group_list);
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.custom_group_edit).performClick();
		Intent pick = Shadows.shadowOf(groups).getNextStartedActivity();
		assertEquals("contactFre", pick.getStringExtra("type"));
		// Cleared so the no-extras picker opened next starts with nothing selected, whatever
		// earlier screens left there.
		StartGroupChatActivity.groupChatSelectPerson.clear();
		StartGroupChatActivity chat = open(StartGroupChatActivity.class, new Intent());
		chat.findViewById(R.id.add_member_counter_button).performClick(); // a group chat needs somebody
		assertEquals(chat.getString(R.string.contact_not_add_contact), ShadowToast.getTextOfLatestToast());
		assertTrue(!chat.isFinishing());
		StartGroupChatActivity picker = open(StartGroupChatActivity.class, pick);
		ContactsFixture.idle(500);
		StartGroupChatActivity.groupChatSelectPerson.add(person(s.bob)); // Bob ticked in the picker
		picker.findViewById(R.id.add_member_counter_button).performClick();
		assertTrue(await(picker::isFinishing));

		// A newly opened screen reloads the groups from the server. Expanding group 0 then shows
		// Bob as its one member, which proves the picker saved him.
		ExpandableListView shown = (ExpandableListView) open(CustomCommonGroupActivity.class, new Intent())
				.findViewById(R.id.custom_group_list);
		assertTrue(await(() -> shown.getExpandableListAdapter().getGroupCount() == 1));
		shown.performItemClick(null, 0, 0);
		assertTrue(await(() -> shown.isGroupExpanded(0)));
		View member = shown.getExpandableListAdapter().getChildView(0, 0, true, null, shown);
		assertEquals("Bob Li", ((TextView) member.findViewById(R.id.contact_name)).getText().toString());
	}

	@Test
	public void aPersonFoundByNameShowsTheDepartmentInAGroupsMemberList() throws Exception {
		s.become(s.amy);
		StartGroupChatActivity picker = open(StartGroupChatActivity.class, new Intent());
		EditText input = (EditText) picker.findViewById(R.id.search_groupchat_select_input);
		input.setText("Bob");
		// IME_ACTION_SEND starts the search for "Bob", and the results fill search_add_list once
		// the server answers.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		ListView found = (ListView) picker.findViewById(R.id.search_add_list);
		assertTrue(await(() -> found.getAdapter() != null && !found.getAdapter().isEmpty()));
		IMGroupMemberInfo bob = new IMGroupMemberInfo();
		bob.info = (EnterDetailInfo) found.getAdapter().getItem(0);
		// GroupSelectPersonOptionActivity reads its members from this static, so it is set before
		// the screen opens.
		IMGroupInfoActivity.detailInfos = new ArrayList<IMGroupMemberInfo>(Collections.singletonList(bob));
		RecyclerView members = (RecyclerView) open(GroupSelectPersonOptionActivity.class, new Intent())
				.findViewById(R.id.group_chat_select_list);
		ContactsFixture.row(members, 0); // the letter B
		// Row 0 is the letter header, so Bob's row is row 1, and it shows his department path.
		assertEquals("总部/研发部", ContactsFixture.text(ContactsFixture.row(members, 1), R.id.contact_department));
	}

	/** Amy's forward picker, a chat with Bob among her recent conversations; its tree once built. */
	private ExpandableListView forwardPicker() throws InterruptedException {
		s.become(s.amy);
		// Stores a conversation with Bob through YuntxMsgManger, so the picker's
		// latest-conversation group lists him.
		YuntxNoticeMsg chat = new YuntxNoticeMsg();
		chat.setSessionid(s.bob.imAccount);
		chat.setSessionname(s.bob.name);
		YuntxMsgManger.getInstance(s.app).updateNoticeMessage(chat, false, 0, null, 0);
		GlobalConfig.groupname = "研发部"; // as her contact login leaves it
		StartGroupChatActivity.groupChatSelectPerson.clear();
		ExpandableListView tree = (ExpandableListView) open(StartGroupChatActivity.class,
				new Intent().putExtra("type", "forward_to_im")).findViewById(R.id.mobark_content_list);
		// The picker builds its tree asynchronously, so the wait is for the adapter to exist.
		assertTrue(await(() -> tree.getExpandableListAdapter() != null));
		return tree;
	}

	/** Taps the row of the group of this name (child -1) or of its child. */
	private static void tap(ExpandableListView tree, String group, int child) {
		// Searches the groups by name with no upper bound, so the name must be present in the
		// tree.
		int g = 0;
		while (!group.equals(((OrgLinearBean) tree.getExpandableListAdapter().getGroup(g)).name)) {
			g++;
		}
		// performItemClick takes a flat list position, so the packed group or child position is
		// converted first. A child of -1 selects the group row itself.
		tree.performItemClick(null, tree.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(g)
				: ExpandableListView.getPackedPositionForChild(g, child)), 0);
	}

	@Test
	public void aRecentConversationIsPickedToForwardTo() throws Exception {
		ExpandableListView tree = forwardPicker();
		// Child 0 of the latest-conversation group is Bob's chat. Tapping it puts him first in
		// groupChatSelectPerson.
		tap(tree, tree.getContext().getString(R.string.contact_latest_conversation), 0);
		assertEquals(s.bob.imAccount, StartGroupChatActivity.groupChatSelectPerson.get(0).im_account);
	}

	@Test
	public void theForwardPickerOpensMyDepartmentAndItsPage() throws Exception {
		ExpandableListView tree = forwardPicker();
		String mine = tree.getContext().getString(R.string.my_department_text);
		// The first tap expands the department group. The second tap opens its first child, which
		// starts a page whose "group_item" carries Amy's department id.
		tap(tree, mine, -1);
		tap(tree, mine, 0);
		Intent page = Shadows.shadowOf((Activity) tree.getContext()).getNextStartedActivity();
		assertEquals(s.amy.deptId, ((OrgLinearChildBean) page.getSerializableExtra("group_item")).contactid);
	}
}
