/*
 * Immutable value that ScreenRecorder reads to create, configure and log its audio encoder and to
 * size its microphone capture.
 */
package net.brivora.screenrecorder;

import android.media.MediaFormat;

/**
 * Settings of the sound encoder: codec (null: the first encoder of mimeType), bit rate (bits per
 * second), sample rate (Hz), channel count and AAC profile.
 */
public class AudioEncodeConfig {
    public final String codecName;
    public final String mimeType;
    public final int bitRate;
    public final int sampleRate;
    public final int channelCount;
    public final int profile;

    public AudioEncodeConfig(String codecName, String mimeType,
                             int bitRate, int sampleRate, int channelCount, int profile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
    }

    /**
     * Builds the encoder format from mimeType, sampleRate and channelCount and adds profile and
     * bitRate; ScreenRecorder configures its audio encoder with it, while the same sample rate and
     * channel count set the microphone's capture.
     */
    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }

    /**
     * Lists every field; ScreenRecorder prints it in its verbose start log, where a null config
     * prints as null.
     */
    @Override
    public String toString() {
        return "AudioEncodeConfig{" +
                "codecName='" + codecName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", bitRate=" + bitRate +
                ", sampleRate=" + sampleRate +
                ", channelCount=" + channelCount +
                ", profile=" + profile +
                '}';
    }
}
