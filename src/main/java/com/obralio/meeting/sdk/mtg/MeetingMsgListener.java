/*
 * Callback contract through which meeting events reach the app. It covers readiness, participants
 * joining and leaving, remote mic and camera changes, decoded video frames as Android Bitmaps,
 * conference mode, network quality and loss, remote termination and rejoin results. Leave and mic
 * events identify a participant only by a node ID string. Video events use UserVideoInfo, which
 * pairs a node ID with a camera name.
 */
package com.obralio.meeting.sdk.mtg;

import android.graphics.Bitmap;

public interface MeetingMsgListener {

    /**
     * SDK内部ready之后回调,此时调用加入会议某些sdk内部还未准备完成
     */
    void onMtgReady();

    /**
     * Join delivers the full MtgUserInfo, while leave and mic events carry only the node ID
     * string.
     */
    public void onUserJoin(MtgUserInfo userInfo);

    /**
     * 参会人员有删除时的事件
     */
    public void onUserLeave(String strNodeID);

    /**
     * 远端的用户开启麦克风事件
     */
    public void onOpenMic(String strNodeID);

    /**
     * 远端的用户关闭麦克风事件
     */
    public void onCloseMic(String strNodeID);

    /**
     * 远端的用户打开视频事件
     */
    public void onOpenVideo(MtgUserInfo.UserVideoStatus userInfo);

    /**
     * 远端的用户关闭视频事件
     */
    public void onCloseVideo(MtgUserInfo.UserVideoStatus userVideoStatus);

    /**
     * 会议模式
     */
    public void onConfModeMsg(MtgConfMode mtgConfMode);

    /**
     * 接收到其他用户的视频数据
     *
     */
    public void onReceiveVideoData(MtgUserInfo.UserVideoInfo userVideoInfo, Bitmap bitmap);

    /**
     * 代表会议已经被远端题掉
     */
    public void onMtgTerminal();

    /**
     * 网络状态发生变化
     */
    public void onNetStatus(MtgNetStatus mtgNetStatus);

    /**
     * 代表网络中断，这时候无法做任何操作
     */
    public void onNetBroken();

    /**
     * 重新加入会议的结果
     *
     * @param result 结果
     */
    public void onMtgJoinResult(int result);
}
