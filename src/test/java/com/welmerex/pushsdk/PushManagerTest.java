package com.welmerex.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.mos.MosTestSupport.Replies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Scanner;

/**
 * The push channel: the device registers over HTTP, then each line the TCP connection brings is
 * broadcast to the app's push receiver. The TCP address is taken with or without a scheme;
 * without a port there is none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushManagerTest {

	@Test
	public void tcpAddressForms() {
		InetSocketAddress a = PushManager.tcpAddress("tcp://127.0.0.1:9001");
		assertEquals(9001, a.getPort());
		assertEquals(9001, PushManager.tcpAddress("127.0.0.1:9001").getPort());
		assertNull(PushManager.tcpAddress("127.0.0.1"));
		assertNull(PushManager.tcpAddress(""));
	}

	@Test
	public void registersThenBroadcastsEachLine() throws Exception {
		final StringBuffer registered = new StringBuffer();
		HttpServer pns = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pns.createContext("/pns/register", ex -> {
			registered.append(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		pns.start();
		final StringBuffer hello = new StringBuffer();
		final ServerSocket tcp = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		Thread pusher = new Thread(() -> {
			try (Socket s = tcp.accept()) {
				hello.append(new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine());
				OutputStream out = s.getOutputStream();
				out.write("{\"title\":\"t\"}\n".getBytes("UTF-8"));
				out.flush();
				Thread.sleep(2000);
			} catch (Exception e) {
				// the test fails on the missing broadcast
			}
		});
		pusher.start();
		Application app = RuntimeEnvironment.getApplication();
		PushManager push = PushManager.getPushInstance();
		push.initPush(app, "http://127.0.0.1:" + pns.getAddress().getPort() + "/pns", "127.0.0.1:" + tcp.getLocalPort(),
				false, true, "esn-1", false, false);
		Replies r = new Replies();
		try {
			push.startPushService(app, r, null);
			assertEquals(0, r.await().what);
			assertTrue(registered.toString().contains("\"esn\":\"esn-1\""));
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			for (int i = 0; i < 500 && sent.isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
				sent = shadowOf(app).getBroadcastIntents();
			}
			assertEquals(1, sent.size());
			assertTrue(hello.toString().contains("\"esn\":\"esn-1\""));
			assertEquals(app.getPackageName() + MessageChannelEventBReceiver.ACTION_MESSAGE, sent.get(0).getAction());
			PushMessage message = (PushMessage) sent.get(0).getSerializableExtra(MessageChannelEventBReceiver.EXTRA_MESSAGE);
			assertEquals("{\"title\":\"t\"}", message.getMessageinfo());
		} finally {
			push.stopPushService(app);
			pns.stop(0);
			tcp.close();
		}
	}
}
