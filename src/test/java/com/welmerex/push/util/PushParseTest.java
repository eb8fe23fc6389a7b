/*
 * Checks that Notify.parse and PushAppInstall.parse turn JSON payloads into objects, and that each
 * returns null for input it does not accept.
 */
package com.welmerex.push.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Payloads of pushed messages: notices and install orders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushParseTest {

	@Test
	public void noticeNeedsJsonObject() {
		// Both null and text that is not a JSON object give null rather than an exception.
		assertNull(Notify.parse(null));
		assertNull(Notify.parse("not json"));
		Notify notify = Notify.parse("{\"title\":\"t\",\"titlehead\":\"h\"}");
		assertEquals("t", notify.getTitle());
		assertEquals("h", notify.getTitleHead());
		// A payload with a title and a titlehead is typed NOTIFY.
		assertEquals(Notify.NOTIFY_TYPE.NOTIFY, notify.getNotifyType());
	}

	@Test
	public void installOrderNeedsAppIdAndTellsUninstall() {
		// A payload without an appid gives no install order.
		assertNull(PushAppInstall.parse("{\"title\":\"x\"}"));
		PushAppInstall install = PushAppInstall.parse("{\"appid\":\"a1\",\"apptype\":\"1\",\"appversion\":\"2\"}");
		assertTrue(install.isInstall());
		assertEquals("a1", install.getAppid());
		// The action "uninstall" makes the order an uninstall; the payload above, without an
		// action, counts as an install.
		PushAppInstall remove = PushAppInstall.parse("{\"appid\":\"a1\",\"action\":\"uninstall\"}");
		assertTrue(remove.isUnInstall());
		assertFalse(remove.isInstall());
	}
}
