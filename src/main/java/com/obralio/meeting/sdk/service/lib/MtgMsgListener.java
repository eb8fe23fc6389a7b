package com.obralio.meeting.sdk.service.lib;

import com.obralio.meeting.sdk.mtg.MtgConfMode;
import com.obralio.meeting.sdk.mtg.MtgNetStatus;
import com.obralio.meeting.sdk.mtg.MtgUserInfo;
import com.obralio.meeting.sdk.service.MtgMicMsg;
import com.obralio.meeting.sdk.service.MtgVideoInfo;
import com.obralio.meeting.sdk.service.MtgVideoStatus;

/**
 * Meeting events dispatched by NativeFunc.callback. Each method runs only when its message type
 * arrives and a listener is set.
 */
public interface MtgMsgListener {
    /**
     * 会议入会结果回调
     * @param result 入会结果，解析失败时为 -1
     */
    void onMtgJoinResult(int result);

    /**
     * 服务器发过来的会议终端消息
     */
    void onMtgTerminal();

    /**
     * 自己的网络已经断开
     */
    void onNetBroken();

    /**
     * 会议准备完成（可以开始发起音视频）
     */
    void onMtgReady();

    /**
     * 其他人员入会
     * @param info
     */
    void onUserJoin(MtgUserInfo info);

    /**
     * 人员离开
     * @param info
     */
    void onUserLeave(MtgUserInfo info);

    /**
     * Called only when the frame bytes are non-null and the parsed info has both a user node id
     * and a device name.
     */
    void onReceiveVideoData(MtgVideoInfo info, byte[] data);

    /**
     * 返回会议模式
     * @param confMode
     */
    void onConfModeMsg(MtgConfMode confMode);

    /**
     * 人员请求或取消麦克风打开
     * @param micMsg
     */
    void onUserMicStatus(MtgMicMsg micMsg);

    /**
     * 返回本人的网络状态
     * @param netStatus
     */
    void onNetStatus(MtgNetStatus netStatus);

    /**
     * 用户打开视频或取消视频通知
     * @param videoStatus 视频状态
     */
    void onUserVideoStatus(MtgVideoStatus videoStatus);
}
