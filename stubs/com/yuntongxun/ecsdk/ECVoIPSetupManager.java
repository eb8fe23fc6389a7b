// Stand-in for the Yuntongxun ECSDK (not served by any registry): com.yuntongxun.ecsdk.ECVoIPSetupManager.
// No audio or video flows through the stand-in: it keeps the speaker and mute switches the app sets,
// lists no camera and has no call statistics; ring tones, camera and video windows are accepted.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

public class ECVoIPSetupManager {

    public enum Rotate { ROTATE_AUTO }

    private volatile boolean loudSpeaker;
    private volatile boolean mute;

    ECVoIPSetupManager() {
    }

    public void setInComingRingUrl(boolean enabled, String url) {
    }

    public void setOutGoingRingUrl(boolean enabled, String url) {
    }

    public void setBusyRingTone(boolean enabled, String url) {
    }

    public void setVoIPCallUserInfo(VoIPCallUserInfo info) {
    }

    public boolean getLoudSpeakerStatus() {
        return loudSpeaker;
    }

    public void enableLoudSpeaker(boolean enable) {
        loudSpeaker = enable;
    }

    public boolean getMuteStatus() {
        return mute;
    }

    public void setMute(boolean enable) {
        mute = enable;
    }

    public void controlRemoteVideoEnable(boolean enable) {
    }

    /** No media, so no statistics: null. */
    public CallStatisticsInfo getCallStatistics(String callId, boolean isVideo) {
        return null;
    }

    public void setGlDisplayWindow(ECOpenGlView remoteView, ECOpenGlView localView) {
    }

    /** The stand-in captures no camera, so it lists none. */
    public CameraInfo[] getCameraInfos() {
        return new CameraInfo[0];
    }

    public void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean flipped) {
    }
}
