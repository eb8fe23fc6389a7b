package com.welmerex.im.yuntx;

/**
 * Process-wide IM connection state, set by FhimMessageListener and FhImloginUtil and read by the
 * senders and the message list.
 */
public class YuntxConstant {

    // IM登录成功
    public static boolean isLogSuc = false;

    // IM登录失败
    public static boolean isLoinedFailed = false;

    // 账号在其他地方登录
    public static boolean isLogedOutByOther = false;

    // 网络断开
    public static boolean isnetbroken = false;

    // 正在连接IM服务器
    public static boolean isImConnecting = false;

    // 正在收取离线消息
    public static boolean isLoadOffMessage = false;

    // 是否需要显示“连接中”
    public static boolean isNeedShowConnect = false;

    // 是否需要显示“收取中”
    public static boolean isNeedShowLoadMessage = false;

    // 连续连接失败次数
    public static int imFailedNumber = 0;
}
