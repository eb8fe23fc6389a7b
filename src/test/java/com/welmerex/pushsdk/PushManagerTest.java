package com.welmerex.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;

/**
 * The push server's TCP address is taken with or without a scheme; without a port there is none.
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
}
