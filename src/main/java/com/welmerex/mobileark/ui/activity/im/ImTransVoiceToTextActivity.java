/*
 * Shows the text of a voice message, either one passed in as "result" or one obtained by running
 * the platform SpeechRecognizer on the message's .wav file. recognize checks the file and the
 * recogniser, opens the file as a descriptor, and passes it to the recogniser as its audio source.
 * The listener shows the first result and writes it back to the message through the store.
 * onDestroy releases the recogniser and the descriptor, which must stay open while recognition
 * runs.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Text of a voice message. Opened with "result", it shows that earlier transcription. Opened
 * with "mItem" and "voiceName" (the .amr file, already converted by the chat to a 16 kHz mono
 * .wav beside it), it hands the .wav to the system speech recogniser, shows the text and keeps it
 * with the message (its thumbnail path), so the next time it is shown at once.
 */
public class ImTransVoiceToTextActivity extends BaseActivity {

	private TextView resultTV;
	private ProgressBar progressBar;
	/**
	 * Created only when recognition starts; null on the "result" path and on every early failure.
	 */
	private SpeechRecognizer mRecognizer;
	/**
	 * Held in a field because the recogniser reads from it after startListening returns; it is
	 * closed only in onDestroy.
	 */
	private ParcelFileDescriptor mAudio;
	/**
	 * Stays null when the screen is opened with "result", and the listener that updates it is
	 * never registered then.
	 */
	private YuntxBaseMsg mItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_voicetotext_title));
		Intent intent = getIntent();
		String result = intent.getStringExtra("result");
		// A stored transcription is shown directly, and no recogniser or file is touched.
		if (result != null) {
			showText(result);
			return;
		}
		mItem = (YuntxBaseMsg) intent.getSerializableExtra("mItem");
		String voiceName = intent.getStringExtra("voiceName");
		if (mItem == null || TextUtils.isEmpty(voiceName)) {
			showText(getString(R.string.im_voicetotext_failed));
			return;
		}
		// Every ".amr" in the path is replaced, e.g. "/voice/v1.amr" becomes "/voice/v1.wav"; a
		// name without ".amr" is passed unchanged and then fails the exists check unless that file
		// is there.
		recognize(new File(voiceName.replace(".amr", ".wav")));
	}

	@Override
	public void initHandler(Message msg) {
		// the recogniser answers through its listener
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_im_voicetotext);
		resultTV = (TextView) findViewById(R.id.im_voicetotext_tv_result);
		progressBar = (ProgressBar) findViewById(R.id.im_voicetotext_pb);
	}

	private void showText(String text) {
		progressBar.setVisibility(View.GONE);
		resultTV.setText(text);
	}

	private void recognize(File wav) {
		// A missing .wav or a device without a recognition service ends here with the failure text
		// and no spinner.
		if (!wav.exists() || !SpeechRecognizer.isRecognitionAvailable(this)) {
			showText(getString(R.string.im_voicetotext_failed));
			return;
		}
		try {
			mAudio = ParcelFileDescriptor.open(wav, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (Exception e) {
			showText(getString(R.string.im_voicetotext_failed));
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		resultTV.setText(R.string.im_voicetotext_working);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// The extras describe the raw audio so the recogniser can read the descriptor instead of
		// the microphone: 16-bit PCM, 16000 Hz, 1 channel, matching the .wav format named in the
		// class comment.
		intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, mAudio);
		intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
		intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, 16000);
		intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1);
		mRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		mRecognizer.setRecognitionListener(new RecognitionListener() {
			@Override
			public void onResults(Bundle results) {
				ArrayList<String> texts = results
						.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
				// Only the first, most likely alternative is used; a null, empty or blank first
				// result counts as a failure and nothing is stored.
				if (texts == null || texts.isEmpty() || TextUtils.isEmpty(texts.get(0))) {
					showText(getString(R.string.im_voicetotext_failed));
					return;
				}
				String text = texts.get(0);
				showText(text);
				mItem.setThumbnaillocalpath(text);
				// Writes the changed message back to the local store, so the transcription
				// outlives this screen.
				YuntxMsgManger.getInstance(ImTransVoiceToTextActivity.this)
						.updatePersionImageRecMsg(mItem, mItem.isGroup(), true, 0, null);
			}

			@Override
			public void onError(int error) {
				// Any recogniser error code shows the same failure text, and nothing is written to
				// the message.
				showText(getString(R.string.im_voicetotext_failed));
			}

			@Override
			public void onReadyForSpeech(Bundle params) {
			}

			@Override
			public void onBeginningOfSpeech() {
			}

			@Override
			public void onRmsChanged(float rmsdB) {
			}

			@Override
			public void onBufferReceived(byte[] buffer) {
			}

			@Override
			public void onEndOfSpeech() {
			}

			@Override
			public void onPartialResults(Bundle partialResults) {
			}

			@Override
			public void onEvent(int eventType, Bundle params) {
			}
		});
		mRecognizer.startListening(intent);
	}

	@Override
	protected void onDestroy() {
		// The recogniser is destroyed before the descriptor it reads from is closed; either may be
		// null when the screen ended on an early path.
		if (mRecognizer != null) {
			mRecognizer.destroy();
		}
		if (mAudio != null) {
			try {
				mAudio.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}
