package com.welmerex.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Voice recording and playback for H5 apps. A recording is named by a local id (its start time
 * in milliseconds), which the page uses to play, pause or upload it.
 */
public class AudioRecoderUtil {

	public interface OnPlayFinishListener {
		void onFinish();
	}

	private static AudioRecoderUtil sInstance;

	private MediaRecorder mRecorder;
	private long mRecordingId = -1;
	private final Map<String, MediaPlayer> mPlayers = new HashMap<String, MediaPlayer>();

	public static synchronized AudioRecoderUtil getInstance() {
		if (sInstance == null) {
			sInstance = new AudioRecoderUtil();
		}
		return sInstance;
	}

	/** The file of the recording localId. */
	public String getFilePathByFileId(String localId) {
		return Utils.getSysDirectory("html") + "/voice/" + localId + ".amr";
	}

	public synchronized void startRecord() {
		stopRecord();
		mRecordingId = System.currentTimeMillis();
		File file = new File(getFilePathByFileId(mRecordingId + ""));
		file.getParentFile().mkdirs();
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(file.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			mRecordingId = -1;
		}
	}

	/** Ends the recording; its local id, or -1 when none was going. */
	public synchronized long stopRecord() {
		if (mRecorder == null) {
			return -1;
		}
		long id = mRecordingId;
		try {
			mRecorder.stop();
		} catch (Exception e) {
			id = -1;
		}
		release();
		mRecordingId = -1;
		return id;
	}

	private void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** Plays the recording (again from where it was paused); listener hears when it ends. */
	public synchronized void startPlay(final String localId, final OnPlayFinishListener listener) {
		MediaPlayer player = mPlayers.get(localId);
		if (player != null) {
			player.start();
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(getFilePathByFileId(localId));
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay(localId);
					if (listener != null) {
						listener.onFinish();
					}
				}
			});
			player.prepare();
			player.start();
			mPlayers.put(localId, player);
		} catch (Exception e) {
			e.printStackTrace();
			if (player != null) {
				player.release();
			}
		}
	}

	public synchronized void pausePlay(String localId) {
		MediaPlayer player = mPlayers.get(localId);
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public synchronized void stopPlay(String localId) {
		MediaPlayer player = mPlayers.remove(localId);
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				// already stopped
			}
			player.release();
		}
	}
}
