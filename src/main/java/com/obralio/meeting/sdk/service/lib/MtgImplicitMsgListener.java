package com.obralio.meeting.sdk.service.lib;

/**
 * Listener for changes to the device's own camera state.
 */
public interface MtgImplicitMsgListener {
    /**
     * 自身摄像头状态改变
     * @param camIndex 摄像头索引
     * @param actType 状态改变
     */
    void onActLocalCamera(int actType, int camIndex);
}
