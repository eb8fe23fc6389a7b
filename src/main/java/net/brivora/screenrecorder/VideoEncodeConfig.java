/*
 * Holds one video encoder's settings and turns them into a MediaFormat for an encoder that is fed
 * frames through a Surface. The constructor sets every field once, and toFormat reads them to
 * build a new MediaFormat on each call.
 */
package net.brivora.screenrecorder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Settings of the screen's video encoder: frame size, bit rate (bits per second), frame rate,
 * key frame interval (seconds), codec (null: the first encoder of mimeType) and, optionally, the
 * profile and level.
 */
public class VideoEncodeConfig {
    public final int width;
    public final int height;
    public final int bitrate;
    public final int framerate;
    public final int iframeInterval;
    public final String codecName;
    public final String mimeType;
    /**
     * May be null. toFormat applies it only when both profile and level are non-zero.
     */
    public final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    public VideoEncodeConfig(int width, int height, int bitrate,
                             int framerate, int iframeInterval,
                             String codecName, String mimeType,
                             MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }

    /**
     * The encoder's format: input from a Surface, so the colour format is COLOR_FormatSurface.
     */
    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        // The interval is in seconds. Under MediaFormat's rules, 0 asks for every frame to be a
        // key frame.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        // Profile and level go in only as a pair. For example, a profile of 1 with a level of 0
        // leaves both keys unset, as does a null value.
        if (codecProfileLevel != null && codecProfileLevel.profile != 0 && codecProfileLevel.level != 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, codecProfileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, codecProfileLevel.level);
        }
        return format;
    }

    @Override
    public String toString() {
        // A null profile/level prints as nothing after the equals sign. Otherwise it prints as
        // profile-level, so profile 1 and level 2 print as 1-2.
        return "VideoEncodeConfig{" +
                "width=" + width +
                ", height=" + height +
                ", bitrate=" + bitrate +
                ", framerate=" + framerate +
                ", iframeInterval=" + iframeInterval +
                ", codecName='" + codecName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", codecProfileLevel=" + (codecProfileLevel == null ? "" : codecProfileLevel.profile + "-" + codecProfileLevel.level) +
                '}';
    }
}
