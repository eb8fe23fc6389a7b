/*
 * Sends a voice message to Bob, then opens the voice-to-text screen from the message's long-press
 * menu. Robolectric shadows provide the device pieces: an AMR track, a decoder that copies input
 * to output, and a recogniser service the SpeechRecognizer can bind. The test checks the resampled
 * WAV file's size, delivers a recognition result by hand, and checks that the text is kept on the
 * message and passed as "result" on the next visit.
 */
package com.welmerex.mobileark.ui.activity.im;

import static com.welmerex.mobileark.ui.activity.im.ImSession.waitFor;
import static com.welmerex.mobileark.ui.activity.im.ImSession.withText;
import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Voice to text: a voice message is turned into 16 kHz speech for the recogniser; its text is kept. */
@RunWith(RobolectricTestRunner.class)
public class ImTransVoiceToTextActivityTest {
	/**
	 * ImSession logs account 1001 in before each test; the chat here is with 1002.
	 */
	@Rule
	public ImSession im = new ImSession();

	private MessageChatActivity chat;

	/** Long-presses the voice message and taps "to text"; the screen that opens. */
	private Intent toText() throws Exception {
		// Drains earlier started intents so the one caught afterwards comes from this tap. The
		// popup is read from the shadow application, and its "to text" item is found by its label.
		while (Shadows.shadowOf(chat).getNextStartedActivity() != null) {
		}
		chat.findViewById(R.id.msg_chat_list).findViewById(R.id.ll_message_audio).performLongClick();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		withText(popup.getContentView(), chat.getString(R.string.im_popup_totext)).performClick();
		Intent[] opened = new Intent[1];
		// The screen starts asynchronously, so the intent is caught inside waitFor through a
		// one-element array, which the lambda may assign to.
		waitFor(() -> (opened[0] = Shadows.shadowOf(chat).getNextStartedActivity()) != null);
		return opened[0];
	}

	@Test
	public void aVoiceMessageIsTranscribedOnceAndItsTextKept() throws Exception {
		// Turns on the policy flag for voice to text; ImSession.after resets the policy.
		GlobalSet.policy.voicetotext = "1";
		// the device: an AMR decoder (8 kHz, mono) and a speech recogniser
		File voice = new File(IMUtil.getAudioSavePath("1002"), "hi.amr");
		// The file and the extractor's track hold the same 1600 bytes, read as 16-bit PCM: 800
		// samples at 8 kHz, mono.
		byte[] pcm = new byte[1600];
		Arrays.fill(pcm, (byte) 7);
		Files.write(voice.toPath(), pcm);
		MediaFormat amr = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(voice.getPath()), amr, pcm);
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB,
				new ShadowMediaCodec.CodecConfig(400, 400, (in, out) -> out.put(in)));
		// Registers a service answering RecognitionService.SERVICE_INTERFACE, so the app finds a
		// speech recogniser on the device.
		ComponentName recogniser = new ComponentName("com.example.speech", "com.example.speech.Service");
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(recogniser);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addIntentFilterForService(recogniser, new IntentFilter(RecognitionService.SERVICE_INTERFACE));

		chat = Robolectric.buildActivity(MessageChatActivity.class, ImSession.chatIntent(false, "1002", "Bob", ""))
				.setup().get();
		// onFinished hands the chat a finished 1.2 s recording at this path. The test then waits
		// until the newest message to 1002 has state 0 before using its menu.
		chat.onFinished(1.2f, voice.getPath());
		waitFor(() -> YuntxMsgManger.getInstance(chat).getPerSionMessageList("1002", 0, 20, 0).get(0).getMessagestate() == 0);
		// Opening the screen writes a .wav beside the .amr. The 800 samples doubled to 1600, at 2
		// bytes each, plus the 44-byte header give 3244 bytes.
		ImTransVoiceToTextActivity screen = Robolectric.buildActivity(ImTransVoiceToTextActivity.class, toText())
				.setup().get();
		// 800 samples at 8 kHz become 1600 at 16 kHz, after the 44-byte header
		assertEquals(44 + 1600 * 2, new File(voice.getPath().replace(".amr", ".wav")).length());
		Bundle heard = new Bundle();
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("see you at noon")));
		// The latest SpeechRecognizer receives a bundle with one RESULTS_RECOGNITION entry, and
		// the screen must show that text.
		Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
		TextView result = (TextView) screen.findViewById(R.id.im_voicetotext_tv_result);
		assertEquals("see you at noon", result.getText().toString());
		// The recognised text is stored in the message's thumbnaillocalpath field.
		YuntxBaseMsg kept = YuntxMsgManger.getInstance(chat).getPerSionMessageList("1002", 0, 20, 0).get(0);
		assertEquals("see you at noon", kept.getThumbnaillocalpath());

		// the next time the kept text is shown at once
		chat = Robolectric.buildActivity(MessageChatActivity.class, ImSession.chatIntent(false, "1002", "Bob", ""))
				.setup().get();
		// In a new chat screen, the "to text" tap passes the kept text in the started intent's
		// "result" extra.
		assertEquals("see you at noon", toText().getStringExtra("result"));
	}
}
