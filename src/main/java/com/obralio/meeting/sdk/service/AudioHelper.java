/*
 * Wraps Android's AudioManager to route call audio between speakerphone and earpiece and to mute
 * or restore output. mIsSpeakerOn records the route this object last set, and SwitchAudioOutput
 * reads it to skip redundant changes. muteSpeaker saves the music-stream volume before zeroing it
 * and silencing the ringer, and unmuteSpeaker restores that saved level once. Every method except
 * isSpeakerMuted logs and swallows exceptions from AudioManager.
 */
package com.obralio.meeting.sdk.service;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * 音频控制
 */
public class AudioHelper {

    private static final String TAG = AudioHelper.class.getSimpleName();

    private AudioManager mAudioManager;
    /**
     * Starts true without querying the device, so it reflects the real route only after
     * openSpeaker or openEarpiece succeeds.
     */
    private boolean mIsSpeakerOn = true;
    /**
     * Music volume saved by muteSpeaker, or -1 while none is saved.
     */
    private int mCurrentVolume = -1;

    public AudioHelper(Context context) {
        super();
        try {
            // If this throws, the exception is only logged and mAudioManager stays null.
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    public boolean isSpeakerMode() {
        return mIsSpeakerOn;
    }

    /**
     * Does nothing when mode already matches; otherwise it flips the current route, e.g. speaker
     * on with mode false opens the earpiece.
     */
    public void SwitchAudioOutput(boolean mode) {
        if (mIsSpeakerOn == mode) {
            return;
        }
        try {
            if (mIsSpeakerOn) {
                openEarpiece();
            } else {
                openSpeaker();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void openSpeaker() {
        Log.i(TAG, "openSpeaker");
        try {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setSpeakerphoneOn(true);
            // Set only after both calls succeed, so a failure leaves the previous route recorded.
            mIsSpeakerOn = true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    public void openEarpiece() {
        Log.i(TAG, "openEarpiece");
        try {
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            mIsSpeakerOn = false;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    public void muteSpeaker() {
        try {
            // Saved so unmuteSpeaker can restore it. A second mute keeps the level saved by the
            // first.
            if (mCurrentVolume < 0) {
                mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            // Flag 0 shows no UI here; the ADJUST_SAME call below then shows the volume panel
            // without changing the level.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void unmuteSpeaker() {
        try {
            // The ringer returns to normal unconditionally, even if it was vibrate before muting.
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            if (mCurrentVolume >= 0) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
                // Cleared so the next mute saves a fresh level.
                mCurrentVolume = -1;
            }
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public boolean isSpeakerMuted() {
        // Vibrate also counts as muted; this reads the ringer mode, not the music volume that
        // muteSpeaker zeroes.
        int status = mAudioManager.getRingerMode();
        return status == AudioManager.RINGER_MODE_VIBRATE || status == AudioManager.RINGER_MODE_SILENT;
    }
}
