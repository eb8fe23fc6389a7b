/*
 * Exercises the collection path from CollectNetManager and CollectIMTransformer through the test
 * gateway into CollectDb and CollectFileManager. Network answers come as messages on a main-looper
 * Handler that puts msg.obj into the one-slot answer array. await polls that slot, returns the
 * response and clears it, so each request must be awaited before the next is sent or one answer
 * would overwrite another. Starting the collection screen triggers the sync into CollectDb, which
 * the tests then poll.
 */
package com.welmerex.mobileark.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.collector.db.CollectDb;
import com.welmerex.mobileark.collector.http.CollectNetManager;
import com.welmerex.mobileark.collector.http.response.CollectAddResponse;
import com.welmerex.mobileark.collector.http.response.CollectDelResponse;
import com.welmerex.mobileark.collector.http.response.CollectSearchResponse;
import com.welmerex.mobileark.collector.model.CollectItem;
import com.welmerex.mobileark.collector.ui.MessageCollectActivity;
import com.welmerex.mobileark.collector.util.CollectFileManager;
import com.welmerex.mobileark.collector.util.CollectIMTransformer;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mplus.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Message collection: what the chat collects is kept by the server of the logged-in user; the
 * collection screen syncs it into the local store, search finds by text, an item deleted on the
 * server leaves the local store at the next sync, and a collected file is fetched to the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCollectTest extends BackendTestBase {

	/**
	 * One-slot box written by the handler on the main looper and read and cleared by await; null
	 * means no answer yet.
	 */
	private final Object[] answer = new Object[1];
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			answer[0] = msg.obj;
		}
	};

	/**
	 * Clearing the slot after reading lets the next request's answer be told apart from this one.
	 */
	private Object await() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		Object o = answer[0];
		answer[0] = null;
		return o;
	}

	/**
	 * Builds a txt item; the sender goes into both displayName and username, and the search test
	 * checks displayName comes back.
	 */
	private static CollectItem text(String content, String from) {
		CollectItem item = new CollectItem();
		item.type = "txt";
		item.content = content;
		item.displayName = from;
		item.username = from;
		return item;
	}

	@Test
	public void collectingAMessageFromASenderNotYetLookedUpGoesOn() throws Exception {
		assertTrue(login("amy", "pw1").isOK());
		YuntxBaseMsg msg = new YuntxBaseMsg();
		msg.setFrom("bob-im");
		msg.setTo("amy-im");
		msg.setText("see you at nine");
		msg.setMessagebodytype(1);
		CollectIMTransformer.doAdd(Robolectric.buildActivity(Activity.class).setup().get(), msg);
		// the online lookup finds no contact server here, so the job ends with its failure toast
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(context.getString(R.string.collect_add_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectListSearchAndDelete() throws Exception {
		assertTrue(login("amy", "pw1").isOK());
		// Each add is awaited before the next is sent, since both answers use the same slot.
		CollectNetManager.doAddCollect(text("budget for next year", "Bob"), handler);
		assertTrue(((CollectAddResponse) await()).isOk());
		// The gateway keeps these bytes under id f-77, which the file item's content names, so the
		// later download can fetch them.
		server.getGateway().putFile("f-77", "the plan".getBytes("UTF-8"));
		CollectItem file = text("f-77", "Eve");
		file.type = "file";
		file.title = "plan.txt";
		// fileSize 8 matches the eight bytes of "the plan".
		file.fileSize = "8";
		file.imData = "{\"filename\":\"plan.txt\"}";
		CollectNetManager.doAddCollect(file, handler);
		assertTrue(((CollectAddResponse) await()).isOk());

		ActivityController<MessageCollectActivity> screen = Robolectric.buildActivity(MessageCollectActivity.class)
				.setup();
		// Starting the screen syncs the server's two items into CollectDb.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CollectDb.getInstance().getAll().size() == 2;
			}
		});

		// Searching in upper case for text stored in lower case shows the search ignores case;
		// only the budget item matches, not the file item.
		CollectNetManager.doSearchCollect("BUDGET", 0, handler);
		CollectSearchResponse found = (CollectSearchResponse) await();
		assertEquals(1, found.getCollectList().size());
		CollectItem budget = found.getCollectList().get(0);
		assertEquals("budget for next year", budget.content);
		assertEquals("Bob", budget.displayName);

		CollectNetManager.doDelCollect(budget.id, handler);
		assertTrue(((CollectDelResponse) await()).isOk());
		// Pausing and resuming the screen runs another sync, which removes the item deleted on the
		// server from CollectDb.
		screen.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CollectDb.getInstance().getAll().size() == 1;
			}
		});
		CollectItem kept = CollectDb.getInstance().getAll().get(0);
		assertEquals("plan.txt", kept.title);

		// One-element array so the anonymous listener can set the flag the wait reads.
		final boolean[] fetched = new boolean[1];
		CollectFileManager.getInstance(context).doDownload(kept, new CollectFileManager.CollectDownloadListener() {
			public void onFailed() {
			}

			public void onFinish() {
				fetched[0] = true;
			}

			public void onProgress(int i) {
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fetched[0];
			}
		});
		// getFile names where doDownload saved the item; its bytes must be the gateway's "the
		// plan".
		File saved = CollectFileManager.getInstance(context).getFile(kept);
		assertEquals("the plan", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	@Test
	public void anotherAccountDoesNotSeeThePreviousAccountsCollection() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.addAccount("bob", "pw2", "Bob");
		assertTrue(login("amy", "pw1").isOK());
		CollectNetManager.doAddCollect(text("budget for next year", "Bob"), handler);
		assertTrue(((CollectAddResponse) await()).isOk());
		Robolectric.buildActivity(MessageCollectActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return holds("budget for next year");
			}
		});

		// Logging in as bob must leave nothing of amy's collection in the local store, without any
		// sync as bob.
		assertTrue(login("bob", "pw2").isOK());
		assertFalse(holds("budget for next year"));
	}

	/**
	 * Scans every stored item for an exact content match; calling equals on the argument tolerates
	 * items whose content is null.
	 */
	private static boolean holds(String content) {
		for (CollectItem item : CollectDb.getInstance().getAll()) {
			if (content.equals(item.content)) {
				return true;
			}
		}
		return false;
	}
}
