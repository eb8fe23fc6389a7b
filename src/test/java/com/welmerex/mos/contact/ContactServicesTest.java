package com.welmerex.mos.contact;

import static com.welmerex.mobileark.ui.ContactsFixture.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.google.gson.JsonObject;
import com.welmerex.im.ImTestKit;
import com.welmerex.im.fhim.FhGroupManger;
import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.im.fhim.FhImloginUtil;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.server.ImServer;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.MosTestSupport;
import com.welmerex.mos.MosTestSupport.Replies;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.enterprise.FriendHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.AddCustomGroupResponse;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse.TypeInfo;
import com.welmerex.mos.contact.response.GetCustomGroupResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse.FriendInfo;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse.GroupOrMemberData;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mos.im.request.ImSetPcOffline;
import com.welmerex.mos.im.response.ImSetPcOfflineResPonse;
import com.welmerex.util.YuntxImUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The contact jobs of ContactFrameworkManager, FriendHelper and the IM settings against the MOS
 * stand-in, each answering its handler with the codes of mos.connect.Constants.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactServicesTest {

	private MosTestSupport s;
	private ContactFrameworkManager contacts;
	private final Replies r = new Replies();

	@Before
	public void setUp() throws Exception {
		s = new MosTestSupport();
		s.become(s.amy);
		contacts = ContactFrameworkManager.getContactInstance();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private Message answer(int what) throws Exception {
		Message m = r.await();
		assertEquals(String.valueOf(m.obj), what, m.what);
		return m;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void organisationTreeAndMemberInfo() throws Exception {
		contacts.getOnlineGroupOrMember(r, s.amy.username, null, 0, 0);
		List<GroupOrMemberData> top = (List<GroupOrMemberData>) answer(Constants.ONLINE_GET_OK).obj;
		assertEquals("总部", top.get(0).displayname);
		contacts.getOnlineGroupOrMember(r, s.amy.username, "d2", 0, 0);
		List<GroupOrMemberData> dept = (List<GroupOrMemberData>) answer(Constants.ONLINE_GET_OK).obj;
		assertEquals("2", dept.get(1).type);
		assertEquals(s.bob.imAccount, dept.get(1).im_account);

		contacts.getOnlineMember(r, s.amy.username, s.bob.id, null);
		assertEquals("Bob Li", ((EnterDetailInfo) answer(Constants.ONLINEVIEW_GET_OK).obj).mName);
		assertEquals(s.bob.id, contacts.getMemberByIMAccount(s.bob.imAccount).mID);

		HashMap<String, String> mine = new HashMap<String, String>();
		mine.put("mobile", "13900000000");
		ActivityUtil.UpdateMyInfo(s.app, mine, r);
		answer(Constants.UPDATE_MYINFO_OK);
		contacts.getOnlineMember(r, s.amy.username, s.amy.id, null);
		assertEquals("13900000000", ((EnterDetailInfo) answer(Constants.ONLINEVIEW_GET_OK).obj).mMobile);
	}

	@Test
	public void theSyncWritesTheSeenDepartmentsTheirPeopleTheCardFieldsAndTheFriendGroups() throws Exception {
		s.bob.title = "组长";
		contacts.tosyncdata(r, true);
		assertEquals(1, answer(ContactFrameworkManager.SYNC_RESULT).arg2);
		assertEquals("总部", contacts.getChildGroupsByGroupID(null).get(0).mName);
		assertEquals(1, contacts.getChildGroupsByGroupID("d1").size()); // the board is hidden from amy
		EnterDetailInfo bob = contacts.getChildMembersByGroupID("d2").get(1);
		assertEquals(s.bob.mail, bob.valueMap.get("mail"));
		assertEquals("组长", bob.valueMap.get("title"));
		assertEquals("mail", contacts.getAllFieldattrs().get(2).fieldcode);
		assertTrue(await(() -> !contacts.queryIMTypeInfos().isEmpty()));
	}

	@Test
	public void hiddenDepartmentAndBarredFieldAreRefused() throws Exception {
		contacts.getOnlineGroupOrMember(r, s.amy.username, "d3", 0, 0);
		assertEquals(Constants.ONLINE_GET_ERROR_NOPRIVILEGE, answer(Constants.ONLINE_GET_ERROR).arg1);
		HashMap<String, String> mine = new HashMap<String, String>();
		mine.put("title", "CEO");
		s.server.setSysParam("contact.memberselfupdatefields", "mobile");
		ActivityUtil.UpdateMyInfo(s.app, mine, r);
		answer(Constants.UPDATE_MYINFO_ERROR);
	}

	@Test
	public void friendRequestAcceptedMovedAndDeleted() throws Exception {
		FriendHelper.addorDelFriend(r, s.amy.username, s.bob.username, null, null, "0", "你好", s.amy.imAccount);
		answer(1099);
		s.become(s.bob);
		FriendHelper.getMyFriends(r, s.bob.username, "0");
		answer(1097);
		FriendInfo request = FriendHelper.queryIMUndealFriendInfos().get(0);
		assertEquals("你好", request.reqmsg);
		FriendHelper.accorRejectFriend(r, s.bob.username, s.amy.username, request.friendid, null, request.reqmsg, "1");
		answer(1101);

		s.become(s.amy);
		FriendHelper.getMyFriends(r, s.amy.username, "0");
		answer(1097);
		FriendInfo friend = contacts.queryIMFriendInfos().get(0);
		assertEquals(s.bob.username, friend.reqloginid);
		assertEquals("Bob Li", friend.reqname);

		TypeInfo colleagues = new TypeInfo();
		colleagues.typename = "同事";
		FriendHelper.handleFriendType(r, s.amy.username, colleagues, "1");
		TypeInfo created = (TypeInfo) answer(1093).obj;
		FriendHelper.changetypeFriend(r, s.amy.username, friend.friendid, created.typeid, friend.typeid);
		answer(1103);
		assertEquals(1, contacts.queryIMFriendInfos(created.typeid).size());
		FriendHelper.handleFriendType(r, s.amy.username, created, "3");
		answer(1093);
		assertEquals(1, contacts.queryIMFriendInfos(s.amy.username).size());

		ImFriendsManger.getInstance(s.app).deletFriend(r, s.bob.username, null); // the card's friend menu
		answer(1099);
		assertTrue(contacts.queryIMFriendInfos().isEmpty());
		s.become(s.bob);
		FriendHelper.getMyFriends(r, s.bob.username, "0");
		answer(1097);
		assertTrue(contacts.queryIMFriendInfos().isEmpty());
	}

	@Test
	public void aFriendRequestAndItsAcceptanceReachTheOtherUsersIm() throws Exception {
		ImServer im = new ImServer();
		try {
			s.amy.imAccount = s.amy.id;
			s.bob.imAccount = s.bob.id;
			im.addUser(Integer.parseInt(s.amy.id), "a-sec", s.amy.name);
			im.addUser(Integer.parseInt(s.bob.id), "b-sec", s.bob.name);
			ImTestKit.Peer amysPhone = new ImTestKit.Peer(im.getPort(), Integer.parseInt(s.amy.id), "a-sec", 1);
			ImTestKit.Peer bobsPhone = new ImTestKit.Peer(im.getPort(), Integer.parseInt(s.bob.id), "b-sec", 1);
			ImTestKit.waitFor(() -> im.isOnline(Integer.parseInt(s.amy.id)) && im.isOnline(Integer.parseInt(s.bob.id)));
			FriendHelper.addorDelFriend(r, s.amy.username, s.bob.username, null, null, "0", "你好", s.amy.imAccount);
			answer(1099);
			JsonObject request = bobsPhone.next(3);
			assertTrue(YuntxImUtil.jsonisfriend(request.get("userdata").getAsString()));
			assertEquals("你好", request.get("content").getAsString());

			s.become(s.bob);
			FriendHelper.getMyFriends(r, s.bob.username, "0");
			FriendInfo pending = ((GetMyFriendResponse) answer(1097).obj).undeallist.get(0);
			FriendHelper.accorRejectFriend(r, s.bob.username, s.amy.username, pending.friendid, null, pending.reqmsg, "1");
			answer(1101);
			assertTrue(YuntxImUtil.jsonisacceptfriend(amysPhone.next(3).get("userdata").getAsString()));
		} finally {
			im.stop();
		}
	}

	@Test
	public void acceptingOnlineWithNoStoredRequestAddsTheFriend() throws Exception {
		FriendHelper.addorDelFriend(r, s.amy.username, s.bob.username, null, null, "0", "你好", s.amy.imAccount);
		FriendInfo sent = (FriendInfo) answer(1099).obj;
		s.become(s.bob);
		GlobalConfig.mdatatypeisonline = true; // bob accepts without having synced the request
		FriendHelper.accorRejectFriend(r, s.bob.username, s.amy.username, sent.friendid, null, "你好", "1");
		answer(1101);
		assertEquals(s.amy.username, FriendHelper.queryIMFriendInfos().get(0).reqloginid);
	}

	/** Amy asks Bob to be friends, and Bob's sync brings him her request. */
	private FriendInfo amysRequestAsBobSyncsIt() throws Exception {
		FriendHelper.addorDelFriend(r, s.amy.username, s.bob.username, null, null, "0", "", null);
		answer(1099);
		s.become(s.bob);
		FriendHelper.getMyFriends(r, s.bob.username, "0");
		answer(1097);
		return FriendHelper.queryIMUndealFriendInfos().get(0);
	}

	@Test
	public void addingAFriendKeepsAnUnsyncedDeletionForTheNextSync() throws Exception {
		FriendInfo request = amysRequestAsBobSyncsIt();
		FriendHelper.accorRejectFriend(r, s.bob.username, s.amy.username, request.friendid, null, null, "1");
		answer(1101);
		s.become(s.amy);
		FriendHelper.getMyFriends(r, s.amy.username, "0");
		answer(1097);
		assertEquals(1, contacts.queryIMFriendInfos().size());
		s.become(s.bob);
		FriendHelper.addorDelFriend(r, s.bob.username, s.amy.username, request.friendid, null, "2", "", null);
		answer(1099);
		s.become(s.amy); // amy adds carol before she syncs bob's deletion
		FriendHelper.addorDelFriend(r, s.amy.username, s.carol.username, null, null, "0", "", null);
		answer(1099);
		FriendHelper.getMyFriends(r, s.amy.username, "0");
		answer(1097);
		assertTrue(contacts.queryIMFriendInfos().isEmpty());
	}

	@Test
	public void acceptingAWithdrawnRequestFailsAndDropsIt() throws Exception {
		FriendInfo request = amysRequestAsBobSyncsIt();
		s.become(s.amy);
		FriendHelper.addorDelFriend(r, s.amy.username, s.bob.username, null, null, "2", "", null);
		answer(1099);
		s.become(s.bob);
		FriendHelper.accorRejectFriend(r, s.bob.username, s.amy.username, request.friendid, null, null, "1");
		assertEquals("the request was withdrawn", answer(1102).obj);
		assertTrue(FriendHelper.queryIMUndealFriendInfos().isEmpty());
	}

	@Test
	public void customGroupCreatedFilledRenamedAndDeleted() throws Exception {
		contacts.customGroupsAdd(r, s.amy.username, "项目组", "1");
		String id = ((AddCustomGroupResponse) answer(1118).obj).mCustomGroupData.cgroupid;
		EnterDetailInfo bob = new EnterDetailInfo();
		bob.username = s.bob.username;
		contacts.customGroupsMemberHandle(s.amy.username, Collections.singletonList(bob), r, id, "2");
		assertEquals("2", answer(1124).getData().getString("type"));
		contacts.getCustomGroupsMembersInside(r, s.amy.username, id);
		GetCustomGroupResponse inside = (GetCustomGroupResponse) answer(1130).obj;
		assertEquals("Bob Li", inside.getCgroups().get(0).members.get(0).display_name);

		contacts.customGroupsModify(r, s.amy.username, id, "项目二组");
		answer(1122);
		contacts.customGroupsAdd(r, s.amy.username, "项目二组", "1");
		assertEquals("custom group 项目二组 exists", answer(1119).obj);
		contacts.getCustomGroups(r, s.amy.username, "1");
		GetCustomGroupResponse list = (GetCustomGroupResponse) answer(1134).obj;
		assertEquals("项目二组", list.getCgroups().get(0).cgroupname);
		assertEquals(1, list.getCgroups().get(0).mcount);
		contacts.customGroupsDelete(r, s.amy.username, id);
		answer(1120);
		contacts.getCustomGroups(r, s.amy.username, "1");
		assertTrue(((GetCustomGroupResponse) answer(1134).obj).getCgroups().isEmpty());
	}

	@Test
	public void frequentContactsAddedSyncedAndRemoved() throws Exception {
		ArrayList<EnterDetailInfo> picked = new ArrayList<EnterDetailInfo>();
		picked.add(new EnterDetailInfo());
		picked.get(0).mID = "404";
		contacts.addFrequentcontact(s.amy.username, picked, r);
		assertEquals("unknown member 404", answer(1057).obj);
		picked.get(0).mID = s.bob.id;
		contacts.addFrequentcontact(s.amy.username, picked, r);
		answer(1056);
		contacts.sycFrequentcontact(s.amy.username, r);
		answer(1054);
		assertEquals("Bob Li", contacts.getAllIMFrequentcontactsMembers().get(0).mName);
		contacts.deleteFrequentcontact(s.amy.username, picked, r);
		answer(1058);
		assertTrue(contacts.getAllIMFrequentcontactsMembers().isEmpty());
	}

	@Test
	public void theFrequentContactsPickedWithoutAGroupAreAddedAndRemoved() throws Exception {
		EnterDetailInfo bob = new EnterDetailInfo();
		bob.username = s.bob.username;
		contacts.customGroupsMemberHandle(s.amy.username, Collections.singletonList(bob), r, null, "2");
		answer(1124);
		contacts.sycFrequentcontact(s.amy.username, r);
		answer(1054);
		assertEquals("Bob Li", contacts.getAllIMFrequentcontactsMembers().get(0).mName);
		contacts.customGroupsMemberHandle(s.amy.username, Collections.singletonList(bob), r, null, "3");
		answer(1124);
		contacts.sycFrequentcontact(s.amy.username, r);
		answer(1054);
		assertTrue(contacts.getAllIMFrequentcontactsMembers().isEmpty());
	}

	@Test
	public void changedPhotoIsReadAgainAndServed() throws Exception {
		byte[] jpeg = { (byte) 0xff, (byte) 0xd8, 1, 2, 3 };
		s.server.setPhoto(s.amy.username, jpeg);
		contacts.updatePhoto(s.amy.username, r);
		String path = (String) answer(Constants.UPDATEPHOTO_OK).obj;
		InputStream in = new URL(Constants.PHOTOMOSURL + path.replace(".jpg", "_min.jpg")).openStream();
		byte[] got = new byte[jpeg.length];
		assertEquals(jpeg.length, in.read(got));
		in.close();
		assertArrayEquals(jpeg, got);
	}

	@Test
	public void doNotDisturbAndPcOffline() throws Exception {
		FhGroupManger.getInstance().changePersionDisaturb(s.bob.imAccount, 1, r);
		answer(1082);
		// 1082 is sent before the flag is recorded, so the flag is waited for.
		await(() -> FhimMessageListener.imPersionDisturbMap.get(s.bob.imAccount) != null);
		assertEquals("1", FhimMessageListener.imPersionDisturbMap.get(s.bob.imAccount));
		FhimMessageListener.imPersionDisturbMap.clear();
		FhImloginUtil.getInstance().getIMPersionDisturb();
		await(() -> FhimMessageListener.imPersionDisturbMap.get(s.bob.imAccount) != null);
		assertEquals("1", FhimMessageListener.imPersionDisturbMap.get(s.bob.imAccount));

		s.server.setPcOnline(s.amy.username, true);
		DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null, "json", false);
		assertEquals("1", client.execute(new ImSetPcOffline()).getCode());
		assertTrue(!s.server.isPcOnline(s.amy.username));
		ImSetPcOfflineResPonse again = client.execute(new ImSetPcOffline());
		assertEquals("no PC online", again.getMessage());
	}
}
