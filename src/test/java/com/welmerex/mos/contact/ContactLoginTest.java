package com.welmerex.mos.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.MosTestSupport;
import com.welmerex.mos.MosTestSupport.Replies;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.enterprise.FriendHelper;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.server.BackendServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

/**
 * The contact login (ActivityUtil.executeLogInThread) against the MOS stand-in: code "1" takes
 * the user's data, "4" (data unchanged) turns the update off (arg2 2), "3" wipes the local contact
 * data; a token stands for the password; a refused login reaches the handler as 1001; the back
 * end's log-in session, and the one the contact login answers, are taken for the member.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactLoginTest {

	private MosTestSupport s;

	@Before
	public void setUp() throws Exception {
		s = new MosTestSupport();
		s.become(s.amy);
	}

	@After
	public void tearDown() {
		s.stop();
		GlobalSet.secrettoken = "";
	}

	private Message login(String password, String token) throws Exception {
		Replies r = new Replies();
		ActivityUtil.executeLogInThread(s.app, s.amy.username, password, r, token);
		return r.await();
	}

	@Test
	public void loginTakesTheUserAndSkipsTheUpdateWhileDataStayTheSame() throws Exception {
		Message first = login("amy-pass", null);
		assertEquals(Constants.LOGIN_OK, first.what);
		assertEquals(1, first.arg2);
		assertEquals(s.amy.id, GlobalConfig.memeberId);
		assertEquals(s.amy.imAccount, GlobalConfig.im_account);
		assertEquals("王芳", GlobalConfig.user_displayname);

		assertEquals(2, login("amy-pass", null).arg2);
		s.server.addMember("dan@" + MosTestSupport.ECID, "x", "Dan", "d2");
		assertEquals(1, login("amy-pass", null).arg2);
	}

	@Test
	public void theBackEndsSessionAndTheContactLoginsOwnAreTaken() throws Exception {
		BackendServer backend = new BackendServer(MosTestSupport.ECID);
		backend.addAccount("amy", "amy-pass", "王芳");
		backend.start();
		try {
			// the back end's LOGIN, over the platform's default trust
			HttpsURLConnection c = (HttpsURLConnection) new URL(backend.getUrl() + "/client").openConnection();
			c.setRequestProperty("cmd", "LOGIN");
			c.setDoOutput(true);
			c.getOutputStream().write(new JSONObject().put("loginname", "amy").put("password", "amy-pass")
					.put("ecid", MosTestSupport.ECID).toString().getBytes(StandardCharsets.UTF_8));
			GlobalSet.SESSIONID = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
					.getString("sessionid");
			assertEquals(Constants.LOGIN_OK, login("amy-pass", null).what);
			Replies r = new Replies();
			FriendHelper.getFriendType(r, s.amy.username, 0);
			assertEquals(1095, r.await().what);
			GlobalSet.SESSIONID = GlobalConfig.mSessionId;
			FriendHelper.getFriendType(r, s.amy.username, 0);
			assertEquals(1095, r.await().what);
		} finally {
			backend.stop();
		}
	}

	@Test
	public void tokenStandsForThePasswordAndAWrongPasswordFails() throws Exception {
		assertEquals(Constants.LOGIN_OK, login(null, s.server.issueToken(s.amy.username)).what);
		Message refused = login("guess", null);
		assertEquals(Constants.LOGIN_ERROR, refused.what);
		assertEquals("wrong password", refused.obj);
		assertFalse(s.server.received("mapps.userservice.login").containsKey("token"));
	}

	@Test
	public void rebuiltDataWipeTheLocalContactsAtTheNextSync() throws Exception {
		Replies r = new Replies();
		ContactFrameworkManager contacts = ContactFrameworkManager.getContactInstance();
		contacts.tosyncdata(r, true);
		assertEquals(1, r.await().arg2);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(MemberHelper.getDBPath() + GlobalConfig.mDataFileName, null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("CREATE TABLE org_member_expend (member_id,attribute_key,attribute_value,attribute_remark)");
		db.execSQL("INSERT INTO org_member_expend VALUES (?,'room','301','')", new Object[] { s.amy.id });
		db.close();
		assertEquals(1, contacts.getMemberExpendByMemberID(s.amy.id).size());

		s.server.resetContactData(s.amy.username);
		contacts.tosyncdata(r, true);
		Message done = r.await();
		assertEquals(ContactFrameworkManager.SYNC_RESULT, done.what);
		assertEquals(1, done.arg2);
		assertTrue(contacts.getMemberExpendByMemberID(s.amy.id).isEmpty());
	}

	@Test
	public void aSyncWhoseUpdateCheckFailsIsNoSuccess() throws Exception {
		Replies r = new Replies();
		ContactFrameworkManager contacts = ContactFrameworkManager.getContactInstance();
		contacts.tosyncdata(r, true);
		assertEquals(1, r.await().arg2);
		Calendar synced = contacts.getLastSyncTime();
		s.server.stop();
		contacts.tosyncdata(r, false);
		assertEquals(-1, r.await().arg2);
		assertSame(synced, contacts.getLastSyncTime());
	}
}
