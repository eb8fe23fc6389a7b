package com.welmerex.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.EmpProposalReportEvent;
import com.welmerex.mobileark.net.event.GetProposalListEvent;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.GetProposalListRsp;
import com.welmerex.mos.MosTestSupport.Replies;
import com.welmerex.push.db.PushMsgManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetSocketAddress;

/**
 * The push channel: with the addresses the log in hands out the device registers over HTTP, then
 * each line the TCP connection brings goes to the app's push receiver: an administrator's system
 * message into the system message list, a feedback answer as a notification. The TCP address is
 * taken with or without a scheme; without a port there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest extends BackendTestBase {

	@Test
	public void tcpAddressForms() {
		InetSocketAddress a = PushManager.tcpAddress("tcp://127.0.0.1:9001");
		assertEquals(9001, a.getPort());
		assertEquals(9001, PushManager.tcpAddress("127.0.0.1:9001").getPort());
		assertNull(PushManager.tcpAddress("127.0.0.1"));
		assertNull(PushManager.tcpAddress(""));
	}

	@Test
	public void administratorsMessageAndFeedbackAnswerArriveThroughThePushServer() throws Exception {
		assertTrue(login("amy", "pw1").isOK());
		EmpProposalReportEvent feedback = new EmpProposalReportEvent();
		feedback.message = "The app is slow";
		send(feedback, new BaseJsonResponseMsg());
		GetProposalListRsp mine = new GetProposalListRsp();
		send(new GetProposalListEvent(), mine);
		PushManager push = PushManager.getPushInstance();
		// what the main screen does with the log-in answer's addresses
		push.initPush(context, GlobalSet.PNS_URL, GlobalSet.PNSTCP_URL, false, true, AppConstant.ESN, false, false);
		Replies r = new Replies();
		try {
			push.startPushService(context, r, null);
			assertEquals(0, r.await().what);
			waitFor(() -> server.getPushServer().isConnected(AppConstant.ESN));
			assertEquals(1, server.getBulletins().sendSystemMessage("amy", "IT", "Mail is down tonight"));
			PushMsgManager messages = PushMsgManager.getInstance(context);
			waitFor(() -> !messages.getAllMsg().isEmpty());
			assertEquals("Mail is down tonight", messages.getAllMsg().get(0).getTitle());

			server.getPersonal().replyProposal(mine.getPorposals().get(0).getPorposalid(), "Admin", "Fixed in 2.1");
			ShadowNotificationManager nm = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
			waitFor(() -> nm.size() == 2);
		} finally {
			push.stopPushService(context);
		}
	}
}
