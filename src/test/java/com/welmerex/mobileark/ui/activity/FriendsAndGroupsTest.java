package com.welmerex.mobileark.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.mobileark.ui.ContactsFixture;
import com.welmerex.mos.MosTestSupport;
import com.welmerex.mos.contact.enterprise.FriendHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetMyFriendResponse.FriendInfo;
import com.welmerex.mos.server.MosServer.Member;
import com.welmerex.mplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/** Friends and groups through their screens, against the MOS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsAndGroupsTest {

	private MosTestSupport s;

	@Before
	public void setUp() throws Exception {
		ContactsFixture.signIn("im");
		s = new MosTestSupport();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/** Signs m in and syncs its friend groups and friends the way the app does on a friend event. */
	private void become(Member m) throws InterruptedException {
		s.become(m);
		ImFriendsManger.getInstance(s.app).getFriendAndFriendgroup();
		assertTrue(ContactsFixture.await(() -> FriendHelper.queryIMTypeInfos() != null
				&& !FriendHelper.queryIMTypeInfos().isEmpty()));
		ContactsFixture.idle(500);
	}

	private static EnterDetailInfo person(Member m) {
		EnterDetailInfo info = new EnterDetailInfo();
		info.mID = m.id;
		info.username = m.username;
		info.mName = m.name;
		info.im_account = m.imAccount;
		return info;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup()
				.get();
	}

	/** Taps the title's right button and waits for the screen to close with its result. */
	private static Intent submit(Activity screen) throws InterruptedException {
		screen.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(ContactsFixture.await(screen::isFinishing));
		return Shadows.shadowOf(screen).getResultIntent();
	}

	@Test
	public void aRequestWithItsVerificationIsAcceptedFromNewFriends() throws Exception {
		become(s.amy);
		FriendVerifyActivity verify = open(FriendVerifyActivity.class,
				new Intent().putExtra("personDetailInfo", person(s.bob)));
		((EditText) verify.findViewById(R.id.who_am_i)).setText("I am Amy");
		verify.findViewById(R.id.mobark_righttitle).performClick();
		Intent add = Shadows.shadowOf(verify).getNextStartedActivity();
		assertEquals("I am Amy", add.getStringExtra("checkmsg"));
		Intent sent = submit(open(AddFriendActivity.class, add));
		assertTrue(sent.getBooleanExtra("addok", false));
		Shadows.shadowOf(verify).receiveResult(add, Activity.RESULT_OK, sent);
		assertTrue(verify.isFinishing());

		become(s.bob);
		assertTrue(ContactsFixture.await(() -> FriendHelper.queryIMUndealFriendInfos() != null
				&& !FriendHelper.queryIMUndealFriendInfos().isEmpty()));
		SQLiteDatabase db = ContactsFixture.contactsDb();
		ContactsFixture.group(db, "d2", null, "R&D", "R&D", 2);
		ContactsFixture.member(db, s.amy.id, s.amy.username, s.amy.name, "wf", "", s.amy.imAccount, "d2");
		db.close();
		NewFriendActivity requests = open(NewFriendActivity.class, new Intent());
		ListView list = (ListView) requests.findViewById(R.id.new_friend_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("I am Amy", ((FriendInfo) list.getAdapter().getItem(0)).reqmsg);
		list.performItemClick(null, 0, 0);
		PersonalInfoActivity card = open(PersonalInfoActivity.class,
				Shadows.shadowOf(requests).getNextStartedActivity());
		card.findViewById(R.id.mobark_acc_friend).performClick();
		Intent accepted = submit(open(AddFriendActivity.class, Shadows.shadowOf(card).getNextStartedActivity()));
		assertEquals(1, accepted.getIntExtra("accorreject", 0));
		assertTrue(ContactsFixture.await(() -> FriendHelper.queryIMFriendInfos().size() == 1));
		assertEquals(s.amy.username, FriendHelper.queryIMFriendInfos().get(0).reqloginid);
	}
}
