package com.welmerex.common.components.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

/**
 * Hold-to-talk voice recording into an AMR file in the given folder. While recording, the
 * listener hears the voice level (0 to 6) and the seconds so far every 200 ms; the recording
 * ends with touchUp (file kept, onFinished), touchCancel (file deleted) or by itself after 60
 * seconds (as touchUp). Listener calls come on the main thread.
 */
public class AudioRecord {
	private static final String TAG = "AudioRecord";

	public static final int MAX_SECONDS = 60;
	private static final int UPDATE_INTERVAL = 200;
	private static final int LEVEL_MAX = 6;

	public interface AudioListener {
		/**
		 * @param voice the voice level, 0 (silence) to 6 (loudest)
		 * @param time seconds recorded so far
		 */
		public void voice_change(int voice, float time);

		public void onFinished(float seconds, String filePath);
	}

	private final String mFolder;
	private final AudioListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaRecorder mRecorder;
	private String mFilePath;
	private long mStartTime;

	private final Runnable mUpdate = new Runnable() {
		@Override
		public void run() {
			if (mRecorder == null) {
				return;
			}
			float seconds = elapsedSeconds();
			if (seconds >= MAX_SECONDS) {
				touchUp();
				return;
			}
			mListener.voice_change(level(mRecorder.getMaxAmplitude()), seconds);
			mHandler.postDelayed(this, UPDATE_INTERVAL);
		}
	};

	public AudioRecord(String folder, AudioListener listener) {
		mFolder = folder;
		mListener = listener;
	}

	/**
	 * Starts recording into a new file named by the current time.
	 */
	public void touchDown() {
		File dir = new File(mFolder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mFilePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mFilePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e(TAG, "start recording failed", e);
			recorder.release();
			new File(mFilePath).delete();
			return;
		}
		mRecorder = recorder;
		mStartTime = SystemClock.elapsedRealtime();
		mHandler.postDelayed(mUpdate, UPDATE_INTERVAL);
	}

	/**
	 * Ends the recording and hands the file on; nothing when not recording.
	 */
	public void touchUp() {
		if (mRecorder == null) {
			return;
		}
		float seconds = elapsedSeconds();
		if (stop()) {
			mListener.onFinished(seconds, mFilePath);
		} else {
			new File(mFilePath).delete();
		}
	}

	/**
	 * Ends the recording and deletes its file; nothing when not recording.
	 */
	public void touchCancel() {
		if (mRecorder == null) {
			return;
		}
		stop();
		new File(mFilePath).delete();
	}

	/**
	 * Returns false when the recorder had not written a valid file.
	 */
	private boolean stop() {
		mHandler.removeCallbacks(mUpdate);
		MediaRecorder recorder = mRecorder;
		mRecorder = null;
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			Log.e(TAG, "stop recording failed", e);
			ok = false;
		}
		recorder.release();
		return ok;
	}

	private float elapsedSeconds() {
		return (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
	}

	/**
	 * Amplitude 0..32767 as 0..6: its level in dB (20·log10, at most about 90) in steps of 15.
	 */
	static int level(int amplitude) {
		if (amplitude <= 1) {
			return 0;
		}
		int level = (int) (20 * Math.log10(amplitude) / 15);
		return Math.min(level, LEVEL_MAX);
	}
}
