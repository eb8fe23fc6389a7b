/*
 * Feeds GetAppDownloadUrlRsp hand-built HTTP replies and checks how it reads them, without a
 * server. setUp gives Global the application context before each test. reply wraps a JSON string
 * as a 200 response for init to read, and parseAppDataInfo then copies the parsed fields onto an
 * AppDataInfo.
 */
package com.welmerex.mobileark.net.rsp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The download address answer: only result code "0" is success; the app to download takes the
 * name, type and version from it, and for an incremental update the patch address and the
 * "old#new" package digests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GetAppDownloadUrlRspTest {

	@Before
	public void setUp() {
		// Runs before each test so Global has a context before any response is parsed.
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	private static HttpResponse reply(String json) throws Exception {
		// The status is always 200 with a UTF-8 body, so only the JSON content decides the
		// outcome.
		BasicHttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		r.setEntity(new StringEntity(json, "UTF-8"));
		return r;
	}

	@Test
	public void fullPackage() throws Exception {
		GetAppDownloadUrlRsp rsp = new GetAppDownloadUrlRsp();
		rsp.init(reply("{\"resultcode\":\"0\",\"downloadurl\":\"/apps/a.apk\",\"applicationname\":\"Mail\","
				+ "\"apptype\":\"2\",\"latestversion\":\"2.0\",\"isdiffupgrade\":0}"));
		assertTrue(rsp.isOK());
		assertEquals(1028, rsp.getMsgno());
		assertEquals("/apps/a.apk", rsp.downloadurl);
		AppDataInfo item = new AppDataInfo();
		item.appid_ = "mail";
		rsp.parseAppDataInfo(item);
		// The reply carries no app id, so the value set before parsing is kept.
		assertEquals("mail", item.appid_);
		assertEquals("Mail", item.name_);
		assertEquals("2", item.apptype);
		assertEquals("2.0", item.serversion_);
		assertEquals("/apps/a.apk", item.downloadurl);
	}

	@Test
	public void incrementalUpdateTakesThePatch() throws Exception {
		GetAppDownloadUrlRsp rsp = new GetAppDownloadUrlRsp();
		rsp.init(reply("{\"resultcode\":\"0\",\"downloadurl\":\"/apps/a.apk\",\"apptype\":\"2\","
				+ "\"isdiffupgrade\":1,\"packageurl\":\"/apps/a.patch\",\"packageoldmd5\":\"o1\",\"packagemd5\":\"n2\"}"));
		AppDataInfo item = new AppDataInfo();
		rsp.parseAppDataInfo(item);
		// With isdiffupgrade 1 the patch address replaces downloadurl, and the two digests are
		// joined old first with '#': "o1" and "n2" give "o1#n2".
		assertEquals("/apps/a.patch", item.downloadurl);
		assertEquals("o1#n2", item.ServerAppHighVersionMd5);
	}

	@Test
	public void otherCodesFail() throws Exception {
		GetAppDownloadUrlRsp rsp = new GetAppDownloadUrlRsp();
		rsp.init(reply("{\"resultcode\":\"1\",\"resultmessage\":\"no right\",\"downloadurl\":\"/x\"}"));
		assertFalse(rsp.isOK());
		// Although the reply contains a downloadurl, a code other than "0" leaves the field null.
		assertNull(rsp.downloadurl);
		assertEquals("no right", rsp.getResultmessage());
		// The push variant reports its own message number, different from the 1028 above.
		assertEquals(1035, new GetAppDownloadUrlForPushRsp().getMsgno());
	}
}
