/*
 * Checks PushMsgManager's stored notices in one pass. It clears the store, inserts two parsed
 * notices, then follows the unread count, the order of getAllMsg, marking all as read, and
 * deleting one and then all. deleteAllMsg runs first because the manager comes from getInstance
 * and may already hold messages.
 */
package com.welmerex.push.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.push.util.Notify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Stored system messages: unread until the list is shown, newest first, deleted one by one or all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushMsgManagerTest {

	@Test
	public void unreadCountFollowsReadState() {
		PushMsgManager manager = PushMsgManager.getInstance(RuntimeEnvironment.getApplication());
		manager.deleteAllMsg();
		assertFalse(manager.hasUnRead());
		manager.insert(Notify.parse("{\"title\":\"first\",\"titlehead\":\"h\"}"));
		manager.insert(Notify.parse("{\"title\":\"second\",\"titlehead\":\"h\"}"));
		assertEquals(2, manager.getUnReadMsgCount());

		List<Notify> all = manager.getAllMsg();
		// The notice inserted later comes first in the list.
		assertEquals("second", all.get(0).getTitle());
		manager.setAllRead();
		assertEquals(0, manager.getUnReadMsgCount());

		// Deletes by the Notify object taken from the list, which leaves only the first notice
		// inserted.
		manager.deleteMsg(all.get(0));
		assertEquals(1, manager.getAllMsg().size());
		assertEquals("first", manager.getAllMsg().get(0).getTitle());
		manager.deleteAllMsg();
		assertTrue(manager.getAllMsg().isEmpty());
	}
}
