package com.welmerex.imsdk.network;

/**
 * Events of the IM connection, delivered on the thread that called IMCommService.init.
 */
public interface IMCommEventListener {
    // 开始连接IM服务器
    public void IMComm_onConnecting();

    // 连接结果: false 为连接或握手失败
    public void IMComm_onConnectResult(boolean success);

    // 已建立的连接断开
    public void IMComm_onConnectionClosed();

    // 登录结果, 200 为成功
    public void IMComm_onLoginResult(int result, String message);

    // 账号在别处登录被踢下线
    public void IMComm_onKickOff(String reason);

    // 收到推送的消息
    public void IMComm_onNormalMessage(IMCommNormalMessage msg);

    // 群成员变化
    public void IMComm_onGroupMemberChanged(long groupid);

    // 联系人在线状态变化
    public void IMComm_onOnlineStatusChanged();

    // whoRead 已读了消息 msgids
    public void IMComm_onMsgReaded(int whoRead, long[] msgids);

    // who 的输入状态
    public void IMComm_onInputStatusChanged(int who, int status);

    // 本人其他终端状态: pc 在线, 移动端在线, 移动端消息转发
    public void IMComm_onSeltOtherStatus(int pc, int mobile, int mobileforward);

    // 心跳应答
    public void IMComm_onHeartbeat();
}
