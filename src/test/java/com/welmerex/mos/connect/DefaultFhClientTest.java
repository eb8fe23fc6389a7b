package com.welmerex.mos.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.MosTestSupport;
import com.welmerex.mos.MosTestSupport.Replies;
import com.welmerex.mos.contact.enterprise.FriendHelper;
import com.welmerex.mos.contact.request.GetFriendtypeRequest;
import com.welmerex.mos.contact.response.GetFriendtypeResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * DefaultFhClient's rules against the MOS stand-in: the gateway session it adds decides whether
 * the server takes a call, a refusal or a transport failure reaches the caller's handler as its
 * error code, empty parameters are not sent, and file replies are saved to the request's path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultFhClientTest {

	private MosTestSupport s;
	private final Replies r = new Replies();

	@Before
	public void setUp() throws Exception {
		s = new MosTestSupport();
		s.become(s.amy);
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void refusedSessionAndTransportFailureReachTheHandler() throws Exception {
		GlobalSet.SESSIONID = "forged";
		FriendHelper.getFriendType(r, s.amy.username, 0);
		assertEquals("session refused", r.await().obj);
		GlobalSet.SESSIONID = "";
		FriendHelper.getFriendType(r, s.amy.username, 0);
		assertEquals("no session", r.await().obj);

		Constants.MOSURL = s.server.getBaseUrl() + "/mos/none";
		GetFriendtypeResponse rsp = new DefaultFhClient(Constants.MOSURL, null, null, "json", false)
				.execute(new GetFriendtypeRequest());
		assertEquals("-1", rsp.getErrorCode());
		assertFalse(rsp.isSuccess());
		FriendHelper.getFriendType(r, s.amy.username, 0);
		android.os.Message failed = r.await();
		assertEquals(1096, failed.what);
		assertEquals(rsp.getMsg(), failed.obj);
		assertEquals("IO异常", rsp.getMsg());
	}

	@Test
	public void emptyParametersAreNotSent() throws Exception {
		FriendHelper.addorDelFriend(r, s.amy.username, s.bob.username, null, null, "0", "", null);
		assertEquals(1099, r.await().what);
		Map<String, String> sent = s.server.received("mapps.contact.myfriend.addordel");
		assertEquals(s.bob.username, sent.get("accloginid"));
		assertEquals(GlobalSet.SESSIONID, sent.get("mpsession"));
		assertFalse(sent.containsKey("friendid"));
		assertFalse(sent.containsKey("typeid"));
		assertFalse(sent.containsKey("reqmsg"));
	}

	@Test
	public void fileReplyIsSavedToTheRequestPath() throws Exception {
		byte[] logo = { (byte) 0x89, 'P', 'N', 'G', 0, 7 };
		s.server.setLogo(logo);
		ActivityUtil.getOrgLogo(s.app, r);
		String path = null;
		for (int i = 0; i < 1000 && path == null; i++) {
			Thread.sleep(10);
			path = ActivityUtil.getPreference(s.app, "organizationlogo", null, false);
		}
		assertNotNull(path);
		assertTrue(path.endsWith("AllUsers/logo.jpg"));
		assertArrayEquals(logo, Files.readAllBytes(new File(path).toPath()));
	}
}
