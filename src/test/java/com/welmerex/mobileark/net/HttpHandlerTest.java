package com.welmerex.mobileark.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.app.GetExmobiAppNumEvent;
import com.welmerex.mobileark.net.event.more.GetUserInfoEvent;
import com.welmerex.mobileark.net.event.more.LogoutReqEvent;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.more.GetUserInfoRsp;
import com.welmerex.mobileark.net.rsp.more.LogoutRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests go to https://ip:port of the server settings (certificate unchecked) with the session
 * of the log in. Logging out ends that session; a request with an ended session, or before any
 * log in, stops with the error that sends the user back to log in; a server that cannot be
 * reached, or answers with an error status, gives the matching error number.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest extends BackendTestBase {

	/** The error number a user-info request stops with. */
	private static int userInfoError() {
		try {
			send(new GetUserInfoEvent(), new GetUserInfoRsp());
		} catch (CusHttpException e) {
			return e.getExNo();
		}
		fail("no CusHttpException");
		return 0;
	}

	@Test
	public void logoutEndsTheSessionAndLaterCallsAskToLogInAgain() throws Exception {
		assertTrue(login("amy", "pw1").isOK());
		String session = GlobalSet.SESSIONID;
		assertTrue(server.isLoggedIn(session));

		LogoutRsp rsp = new LogoutRsp();
		send(new LogoutReqEvent(), rsp);
		assertTrue(rsp.isOK());
		assertFalse(server.isLoggedIn(session));

		assertEquals(900, userInfoError());
	}

	@Test
	public void noCallBeforeALogIn() {
		assertEquals(800, userInfoError());
	}

	@Test
	public void unreachableServerAndErrorStatus() throws Exception {
		assertTrue(login("amy", "pw1").isOK());
		GetExmobiAppNumEvent missing = new GetExmobiAppNumEvent();
		missing.bcsUrl = server.getUrl() + "/clientdownload?no/such/file";
		BaseJsonResponseMsg rsp = new BaseJsonResponseMsg();
		send(missing, rsp);
		assertEquals(1003, rsp.getInteralErrorNo());

		server.stop();
		rsp = new BaseJsonResponseMsg();
		send(new GetUserInfoEvent(), rsp);
		assertEquals(1001, rsp.getInteralErrorNo());
		server.start();
	}
}
