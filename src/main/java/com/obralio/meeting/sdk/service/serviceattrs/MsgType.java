/*
 * Integer message codes shared by the Java side and the native library. The leading hex digit
 * groups them. Codes in the 0x1000 range name actions such as joining, sending chat or ejecting a
 * user. Codes in the 0x2000 range name events such as join results, user arrivals or network loss.
 * Codes in the 0x3000 range name presentation and whiteboard events. NativeFunc.callback switches
 * only on codes from the 0x2000 range. Constants used together as switch labels must stay
 * distinct, or that switch will not compile.
 */
package com.obralio.meeting.sdk.service.serviceattrs;

public final class MsgType {
    public static final int MCMSG_JOIN_CONF     = 0x1001;// 加入会议
    public static final int MCMSG_LEAVE_CONF    = 0x1002;// 离开会议

    public static final int MCMSG_JOIN_RESULT   = 0x2001;// 加入会议结果
    public static final int MCMSG_RECV_CHAT_MSG = 0x2002;// 收到聊天消息
    /**
     * This is an action code from the 0x1000 range, even though it sits among the received-message
     * codes.
     */
    public static final int MCMSG_SEND_CHAT_MSG = 0x1006;
    public static final int MCMSG_RECV_SHARED_DATA=0x2004;// 共享数据
    public static final int MCMSG_SHARE_INFO=0x2005;// 共享屏幕信息
    public static final int MCMSG_VA_STATUS=0x2006;// 收到音视频状态改变消息
    public static final int MCMSG_CONF_TERMINATE=0x2007;// 会议终止
    public static final int MCMSG_HOST_INFO=0x2008;//  主持人信息
    public static final int MCMSG_PRESENTER_INFO=0x2009;// 主讲人信息

    public static final int MCMSG_PS_START=0x3001;// 演示服务器启动
    public static final int MCMSG_PS_NEWDOC=0x3002;// 打开文档
    public static final int MCMSG_PS_DELDOC=0x3003;// 删除文档
    public static final int MCMSG_PS_LASERPOINT_SHOW=0x3004;// 显示激光笔
    public static final int MCMSG_PS_LASERPOINT_HIDE=0x3005;// 隐藏激光笔
    public static final int MCMSG_PS_LASERPOINT_MOVE=0x3006;// 移动激光笔
    public static final int MCMSG_PS_DRAW=0x3007;// 画图通知
    public static final int MCMSG_PS_REDRAW=0x3008;//画板重绘消息
    public static final int MCMSG_TAG_START=0x300D;// 类型标注开始 
    public static final int MCMSG_TAG_END=0x300E;//类型标注结束

    public static final int  MCMSG_SET_PRES=0x1010;
    public static final int  MCMSG_ACTION_VIDEO = 0x1012;
    public static final int MCMSG_ACTION_MIC=0x1014;

    public static final int MSG_NOTIFYVIDEOINFO=0x1018;


    public static final int  MCMSG_USER_JOIN=0x2012;// 入会
    public static final int  MCMSG_USER_LEAVE=0x2013;// 离会
    public static final int  MCMSG_NET_BROKEN=0x2014;// 网络断开
    public static final int  MCMSG_STOP_SHARING=0x2018;//结束共享
    public static final int  MCMSG_ME_EJECTED=0x2019;// 我被踢下会
    /**
     * Declared out of numeric order. Its value falls between MCMSG_NET_BROKEN and
     * MCMSG_STATUS_CHANGE.
     */
    public static final int  MCMSG_VEDIO_DATA=0x2015;
    public static final int  MCMSG_SET_HOST=0x1021;

    public static final int  MCMSG_MIC_STATUS=0x2020;// 麦克风状态
    public static final int  MCMSG_SET_RAISEHAND=0x1020;
    public static final int  MCMSG_USER_EJECT=0x1013;//踢除选定的用户

    public static final int  MCMSG_TERMINAL_CONF=0x1022;// 终止会议
    public static final int  MCMSG_SET_VIDEO_STATUS=0x1023;// 设置自己的视频状态

    public static final int  MCMSG_SET_VIDEO_PROPERTY=0x1025;// 设置视频属性
    public static final int  MCMSG_STATUS_CHANGE=0x2016;// 视频状态发生改变
    public static final int  MCMSG_CONF_MODE=0x2021;// 会议模式
    /**
     * Lies outside the sequence of the other 0x20xx codes, so new codes added after 0x2028 do not
     * collide with it.
     */
    public static final int  MCMSG_VNET_READY=0x20FF;// 会议准备就绪
    public static final int MCMSG_NET_STATUS=0x2028;// 网络状态
	
}
