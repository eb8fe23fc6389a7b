/*
 * Drives the chat screen under Robolectric against the IM server that the ImSession rule runs. It
 * checks that what the screen sends turns up in account 1002's offline-message fetch, that
 * incoming messages become rows and stored records, and that the long-press menu's revoke, reply,
 * copy and forward entries act. Sending and receiving finish asynchronously, so each step is
 * confirmed by polling with waitFor rather than asserted at once. The helpers row, send, stored
 * and entry all read the chat field, so a screen must be built into it before they are used.
 */
package com.welmerex.mobileark.ui.activity.im;

import static com.welmerex.mobileark.ui.activity.im.ImSession.waitFor;
import static com.welmerex.mobileark.ui.activity.im.ImSession.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mediaselector.ui.WxAlbumActivity;
import com.welmerex.mediaselector.util.MediaCache;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** A chat with Bob: what is sent reaches his client, his answers show; the long-press menu acts. */
@RunWith(RobolectricTestRunner.class)
public class MessageChatActivityTest {
	/**
	 * JUnit only accepts public fields as rules; this one supplies the server and the call, say,
	 * send and group helpers that every test here uses.
	 */
	@Rule
	public ImSession im = new ImSession();

	/**
	 * Reassigned by every build, so after a second build the helpers act on the newest screen
	 * only.
	 */
	private MessageChatActivity chat;

	/**
	 * Builds the screen through create, start and resume for a one-to-one chat with account 1002;
	 * false marks it as not a group, and the last argument stays empty here while the group test
	 * fills it with its group id.
	 */
	private void openChatWithBob() {
		chat = Robolectric.buildActivity(MessageChatActivity.class, ImSession.chatIntent(false, "1002", "Bob", ""))
				.setup().get();
	}

	/**
	 * Returns the first view in the message list showing exactly this text, or null, so tests poll
	 * row(...) != null or == null to wait for a row to appear or vanish.
	 */
	private TextView row(String text) {
		return (TextView) withText(chat.findViewById(R.id.msg_chat_list), text);
	}

	/**
	 * Goes through the input box and the send button as a user would; delivery is asynchronous, so
	 * callers wait on the store or the server afterwards.
	 */
	private void send(String text) {
		((EditText) chat.findViewById(R.id.et_msg_input)).setText(text);
		chat.findViewById(R.id.btn_msg_send).performClick();
	}

	/** What Bob's client would fetch from the server. */
	private String bobsMessages() throws Exception {
		// Returns the raw JSON of account 1002's offline messages with max_msgid 0; tests match it
		// with contains, so they depend on its exact spelling, such as "content":"hi[微笑]".
		return im.call(1002, "/msg/GetOfflineMsgs", "max_msgid:0");
	}

	private List<YuntxBaseMsg> stored() {
		// First page of at most 20 stored one-to-one messages with 1002; index 0 holds the latest,
		// since after the reply at 105 it is the message from 1002.
		return YuntxMsgManger.getInstance(chat).getPerSionMessageList("1002", 0, 20, 0);
	}

	/** Long-presses the message: the entry of its menu with this text, or null when the menu lacks it. */
	private View entry(String message, int text) {
		// The long-press opens the message's popup; Robolectric records it, so
		// getLatestPopupWindow returns this menu.
		row(message).performLongClick();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View item = withText(popup.getContentView(), chat.getString(text));
		// A hidden entry counts as missing, which lets a null result prove an action is
		// unavailable; the popup is dismissed so the next long-press starts without it.
		if (item == null || item.getVisibility() != View.VISIBLE) {
			popup.dismiss();
			return null;
		}
		return item;
	}

	@Test
	public void textWithEmojiGoesOutAndTheAnswerComesIn() throws Exception {
		openChatWithBob();
		// The bracketed code is sent unchanged, as the server check on the next line shows, while
		// the row draws it as an image.
		send("hi[微笑]");
		waitFor(() -> bobsMessages().contains("\"content\":\"hi[微笑]\""));
		// State 0 is what these tests take as delivered; the voice test sees -1 for a refused
		// send.
		waitFor(() -> stored().size() == 1 && stored().get(0).getMessagestate() == 0);
		Spanned shown = (Spanned) row("hi[微笑]").getText();
		ImageSpan[] emoji = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, emoji.length);
		// The single ImageSpan starts at offset 2, right after the two letters of "hi", so only
		// the bracketed code is replaced.
		assertEquals(2, shown.getSpanStart(emoji[0]));

		// The 0 is the group slot that the group test fills with its group id, so this arrives as
		// a one-to-one message from 1002.
		im.say(1002, 0, "hey there");
		waitFor(() -> row("hey there") != null);
		assertEquals("1002", stored().get(0).getFrom());
	}

	@Test
	public void picturesFilesPlacesAndVoiceReachBob() throws Exception {
		openChatWithBob();
		File picture = new File(chat.getFilesDir(), "red.png");
		// The bytes are written to a real file so the album's result points at an existing picture
		// path.
		Files.write(picture.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGP4z8CAFWEXHbQSACj/P8Fu7N9hAAAAAElFTkSuQmCC"));
		File doc = new File(chat.getFilesDir(), "plan.txt");
		Files.write(doc.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
		// The voice file is put in 1002's audio directory, where the talk button's recorder
		// writes.
		File voice = new File(IMUtil.getAudioSavePath("1002"), "hello.amr");
		Files.write(voice.toPath(), "#!AMR\n voice".getBytes(StandardCharsets.UTF_8));

		// the album hands back what was ticked in it
		Intent album = ImSession.tapMore(chat, R.string.im_more_picture);
		MediaItem item = new MediaItem(MediaItem.TYPE.PIC);
		item.mediaPath = picture.getPath();
		// The item is added to MediaCache.tempSelectMedia before the album screen is built, and
		// the Button matched by exact class, not a subclass, is clicked to hand the selection
		// back.
		MediaCache.tempSelectMedia.add(item);
		Activity albumScreen = Robolectric.buildActivity(WxAlbumActivity.class, album).setup().get();
		ImSession.find(albumScreen.getWindow().getDecorView(), v -> v.getClass() == Button.class).performClick();
		waitFor(() -> bobsMessages().contains("\"mime\":\"image\""));

		Intent files = ImSession.tapMore(chat, R.string.im_more_file);
		// receiveResult runs the chat's result handling as if the file picker returned; the "file"
		// extra is a JSON array of paths.
		Shadows.shadowOf(chat).receiveResult(files, Activity.RESULT_OK,
				new Intent().putExtra("file", new JSONArray().put(doc.getPath()).toString()));
		Intent place = ImSession.tapMore(chat, R.string.im_more_location);
		Shadows.shadowOf(chat).receiveResult(place, Activity.RESULT_OK,
				new Intent().putExtra("lat", 31.24).putExtra("lng", 121.49).putExtra("address", "The Bund"));
		// the recorder hands its file over when the talk button is let go
		chat.onFinished(2.2f, voice.getPath());
		waitFor(() -> bobsMessages().contains("plan.txt") && bobsMessages().contains("The Bund")
				&& bobsMessages().contains("\"mime\":\"voice\""));
		// Four records: picture, file, place and voice; every one must end in state 0, and each
		// text labels its own failure.
		waitFor(() -> stored().size() == 4);
		for (YuntxBaseMsg m : stored()) {
			assertEquals(m.getText(), 0, m.getMessagestate());
		}
	}

	@Test
	public void bobsReadReplyMarksTheMessageRead() throws Exception {
		openChatWithBob();
		send("read me");
		waitFor(() -> stored().size() == 1 && stored().get(0).getMessagestate() == 0);
		// The read reply names the stored message's id; the test then waits for any visible
		// TextView in the list that shows the read string.
		im.send(1002, 0, "system_readreply", "{reader:\"1002\",msgid:\"" + stored().get(0).getMessageid() + "\"}");
		waitFor(() -> ImSession.find(chat.findViewById(R.id.msg_chat_list), v -> v.isShown() && v instanceof TextView
				&& chat.getString(R.string.im_message_read).equals(((TextView) v).getText().toString())) != null);
	}

	@Test
	public void aSentFileShowsSentWhenTheChatIsOpenedAgain() throws Exception {
		openChatWithBob();
		File doc = new File(chat.getFilesDir(), "plan.txt");
		Files.write(doc.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
		Shadows.shadowOf(chat).receiveResult(ImSession.tapMore(chat, R.string.im_more_file), Activity.RESULT_OK,
				new Intent().putExtra("file", new JSONArray().put(doc.getPath()).toString()));
		// Progress 100 marks the file upload complete; the screen is then built again to show the
		// sent state is read back from the store.
		waitFor(() -> bobsMessages().contains("plan.txt") && stored().get(0).getProgress() == 100f);
		openChatWithBob();
		waitFor(() -> row(chat.getString(R.string.im_chatmessage_filehassend)) != null);
	}

	@Test
	public void aVoiceMessageTheServerRefusedIsSentAgainFromItsMark() throws Exception {
		// Account 1004 is added to the server only at 181, so this first voice send ends stored
		// with state -1.
		chat = Robolectric.buildActivity(MessageChatActivity.class, ImSession.chatIntent(false, "1004", "Dan", ""))
				.setup().get();
		// where the talk button's recorder writes
		File voice = new File(IMUtil.getAudioSavePath("1004"), "ping.amr");
		Files.write(voice.toPath(), "#!AMR\n ping".getBytes(StandardCharsets.UTF_8));
		chat.onFinished(1.2f, voice.getPath());
		Callable<YuntxBaseMsg> toDan = () -> YuntxMsgManger.getInstance(chat).getPerSionMessageList("1004", 0, 20, 0).get(0);
		waitFor(() -> toDan.call().getMessagestate() == -1);
		// The same View is kept and clicked after the account exists, so the resend starts from
		// the failure mark itself.
		View mark = chat.findViewById(R.id.msg_chat_list).findViewById(R.id.iv_message_fail);
		waitFor(() -> mark.isShown());
		// Dan gets his account; the mark is tapped
		im.server.addUser(1004, "pw", "Dan");
		mark.performClick();
		waitFor(() -> toDan.call().getMessagestate() == 0);
		assertTrue(im.call(1004, "/msg/GetOfflineMsgs", "max_msgid:0").contains("\"mime\":\"voice\""));
		// Still one record: the resend updates the failed message instead of storing a second one.
		assertEquals(1, YuntxMsgManger.getInstance(chat).getPerSionMessageList("1004", 0, 20, 0).size());
	}

	@Test
	public void ownMessageIsRecalledOnBothSidesWithinTheTimeLimit() throws Exception {
		openChatWithBob();
		send("oops");
		waitFor(() -> stored().size() == 1 && stored().get(0).getMessagestate() == 0);
		// Sent a moment ago, the message is inside GlobalSet.REVOKE_MSG_TIME_LIMIT, so the revoke
		// entry must be there.
		entry("oops", R.string.im_popup_revoke).performClick();
		// The revoke reaches the peer as a "system_revise" message, and the row disappears
		// locally.
		waitFor(() -> row("oops") == null && bobsMessages().contains("system_revise"));

		send("late");
		waitFor(() -> stored().get(0).getMessagestate() == 0 && row("late") != null);
		// Idling the main looper for the limit plus 1000 ms puts the message past the revoke
		// window without real waiting.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(GlobalSet.REVOKE_MSG_TIME_LIMIT + 1000, TimeUnit.MILLISECONDS);
		assertNull(entry("late", R.string.im_popup_revoke));
		assertNotNull(entry("late", R.string.im_popup_copy));
	}

	@Test
	public void inAGroupAReplyQuotesTheMessageItAnswers() throws Exception {
		// A group with members 1002 and 1001; its id is used as "g" plus the number for the chat
		// and the group store.
		long team = im.group("Team", 1002, 1001);
		im.say(1002, team, "are you coming?");
		chat = Robolectric.buildActivity(MessageChatActivity.class, ImSession.chatIntent(true, "", "Team", "g" + team))
				.setup().get();
		waitFor(() -> row("are you coming?") != null);
		// The id of the question, which the reply must carry.
		String asked = YuntxMsgManger.getInstance(chat).getGroupMessageList("g" + team, 0, 20, 0).get(0).getMessageid();
		entry("are you coming?", R.string.im_popup_reply).performClick();
		waitFor(() -> chat.findViewById(R.id.replay_msg_text).isShown());
		send("yes");
		// 1002 is a group member, so its offline fetch also holds the group reply.
		waitFor(() -> bobsMessages().contains("\"content\":\"yes\""));
		assertTrue(bobsMessages().contains(asked));
	}

	@Test
	public void copyAndForwardTakeTheMessage() throws Exception {
		im.say(1002, 0, "meet at 3");
		openChatWithBob();
		waitFor(() -> row("meet at 3") != null);
		// In a chat of two the reply entry is absent or hidden, so entry returns null.
		assertNull("a chat of two has no reply", entry("meet at 3", R.string.im_popup_reply));
		entry("meet at 3", R.string.im_popup_copy).performClick();
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("meet at 3", clip.getText().toString());
		entry("meet at 3", R.string.im_popup_forward).performClick();
		// Forwarding starts StartGroupChatActivity for a result, with type "forward_to_im" and the
		// whole message in "forward_data".
		Intent forward = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(StartGroupChatActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("forward_to_im", forward.getStringExtra("type"));
		assertEquals("meet at 3", ((YuntxBaseMsg) forward.getSerializableExtra("forward_data")).getText());
	}
}
