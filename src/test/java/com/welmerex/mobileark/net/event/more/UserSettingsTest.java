package com.welmerex.mobileark.net.event.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.more.GetUserInfoRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's own settings on the server: the user info of the logged-in account, and a password
 * change, taken only with the right old password, after which only the new one logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest extends BackendTestBase {

	@Test
	public void userInfoOfTheLoggedInAccount() throws Exception {
		amy.department = "Sales";
		amy.email = "amy@example.com";
		assertTrue(login("amy", "pw1").isOK());
		GetUserInfoRsp rsp = new GetUserInfoRsp();
		send(new GetUserInfoEvent(), rsp);
		assertEquals("Amy", rsp.getUserInfo().getUsername());
		assertEquals("Sales", rsp.getUserInfo().getDepartment());
		assertEquals("amy@example.com", rsp.getUserInfo().getEmail());
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		assertTrue(login("amy", "pw1").isOK());
		BaseJsonResponseMsg refused = new BaseJsonResponseMsg();
		send(new ModifyPasswdEvent("nope", "pw2"), refused);
		assertFalse(refused.isOK());
		assertEquals("原密码错误", refused.getResultmessage());

		BaseJsonResponseMsg changed = new BaseJsonResponseMsg();
		send(new ModifyPasswdEvent("pw1", "pw2"), changed);
		assertTrue(changed.isOK());
		assertFalse(login("amy", "pw1").isOK());
		assertTrue(login("amy", "pw2").isOK());
	}
}
