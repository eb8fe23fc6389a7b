/*
 * Tests the requests for the account's own settings against the test server. Fields are set on the
 * server's account object before login and read back through the responses. The password tests log
 * in again afterwards to show which password the server now accepts. The reset takes three steps,
 * each feeding the next: request a code, check it to get a reload id, then send the new password
 * with that id.
 */
package com.welmerex.mobileark.net.event.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.CheckIdentifyCodeEvent;
import com.welmerex.mobileark.net.event.GetIdentifyCodeEvent;
import com.welmerex.mobileark.net.event.ReloadPasswdReq;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.CheckIdentifyCodeResponse;
import com.welmerex.mobileark.net.rsp.GetIdentifyCodeResponse;
import com.welmerex.mobileark.net.rsp.more.GetUserInfoRsp;
import com.welmerex.mobileark.net.rsp.more.GetVcardInfoRsp;
import com.welmerex.mobileark.net.rsp.more.ModifyFaviconRsp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's own settings on the server: the user info of the logged-in account, a password
 * change, taken only with the right old password, after which only the new one logs in, a
 * forgotten password reset with the code texted to the account's phone, the photo and the vCard.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest extends BackendTestBase {

	@Test
	public void userInfoOfTheLoggedInAccount() throws Exception {
		// These are set before login so that the user info returned reflects them.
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
		// The refusal carries the server's own message text, compared exactly.
		assertEquals("原密码错误", refused.getResultmessage());

		BaseJsonResponseMsg changed = new BaseJsonResponseMsg();
		send(new ModifyPasswdEvent("pw1", "pw2"), changed);
		assertTrue(changed.isOK());
		// After the change the old password fails and only the new one logs in.
		assertFalse(login("amy", "pw1").isOK());
		assertTrue(login("amy", "pw2").isOK());
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
		// The account's phone must match the number in the code request.
		amy.telephone = "13800000001";
		GetIdentifyCodeEvent get = new GetIdentifyCodeEvent();
		get.setLoginId("amy");
		get.setPhoneNumber("13800000001");
		get.setType("forget_pwd");
		GetIdentifyCodeResponse sent = new GetIdentifyCodeResponse();
		send(get, sent);
		assertEquals("amy", sent.getLoginId());
		// The code is read from the test server's record of what it texted, standing in for the
		// user reading the message.
		String code = server.getPersonal().sentCode("13800000001");

		CheckIdentifyCodeResponse wrong = new CheckIdentifyCodeResponse();
		// The wrong code is sure to differ from the real one: 111111 if the real code happens to
		// be 000000, otherwise 000000.
		send(check(code.equals("000000") ? "111111" : "000000"), wrong);
		assertFalse(wrong.isOK());
		CheckIdentifyCodeResponse right = new CheckIdentifyCodeResponse();
		send(check(code), right);
		ReloadPasswdReq reload = new ReloadPasswdReq();
		reload.setmNewpasswd("pw9");
		// The reload id returned by a correct check authorises the reset; the new password then
		// works at login.
		reload.setmReloadid(right.getReloadid());
		BaseJsonResponseMsg reset = new BaseJsonResponseMsg();
		send(reload, reset);
		assertTrue(reset.isOK());
		assertTrue(login("amy", "pw9").isOK());
	}

	private static CheckIdentifyCodeEvent check(String code) {
		CheckIdentifyCodeEvent e = new CheckIdentifyCodeEvent();
		e.setLoginId("amy");
		e.setPhoneNumber("13800000001");
		e.setType("forget_pwd");
		e.setIdentityCode(code);
		return e;
	}

	@Test
	public void photoIsUploadedAndItsAddressKept() throws Exception {
		assertTrue(login("amy", "pw1").isOK());
		File photo = File.createTempFile("face", ".jpg");
		// The file starts with the JPEG marker bytes FF D8 FF and is accepted. Afterwards the
		// client holds the same photo address the server recorded on the account.
		Files.write(photo.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, 1, 2 });
		ModifyFaviconEvent upload = new ModifyFaviconEvent();
		upload.iconpath = photo.getPath();
		ModifyFaviconRsp rsp = new ModifyFaviconRsp();
		send(upload, rsp);
		assertTrue(rsp.isOK());
		assertEquals(amy.faviconurl, GlobalSet.faviconurl);

		// The same event is sent again after the file is overwritten with text, and this upload is
		// refused.
		Files.write(photo.toPath(), "not a picture".getBytes());
		ModifyFaviconRsp refused = new ModifyFaviconRsp();
		send(upload, refused);
		assertFalse(refused.isOK());
	}

	@Test
	public void vcardOfTheAccount() throws Exception {
		amy.telephone = "13800000001";
		assertTrue(login("amy", "pw1").isOK());
		GetVcardInfoRsp rsp = new GetVcardInfoRsp();
		send(new GetVcardInfoEvent(), rsp);
		// vCard lines end with newlines, so the full-name line is matched with a newline on each
		// side.
		assertTrue(rsp.getVcardInfo().startsWith("BEGIN:VCARD") && rsp.getVcardInfo().contains("\nFN:Amy\n"));
		assertTrue(rsp.getVcardInfo().contains("TEL;TYPE=CELL:13800000001"));
	}
}
