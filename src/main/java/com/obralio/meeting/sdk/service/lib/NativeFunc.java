/*
 * Loads the native conferencing library once, when the class is first used, and turns its messages
 * into calls on one MtgMsgListener. callback takes a message code from MsgType, an XML string and
 * an optional byte payload. For most codes it parses the XML into a model object and passes it on.
 * Until SetMeetingMsgListener is called, or after it is given null, messages are still parsed but
 * nobody receives them. mcInit, mcFinish, handleMsg and handleLocalVideoData are native entry
 * points whose behaviour lives in the library.
 */
package com.obralio.meeting.sdk.service.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obralio.meeting.sdk.common.XmlResultParser;
import com.obralio.meeting.sdk.mtg.MtgConfMode;
import com.obralio.meeting.sdk.mtg.MtgNetStatus;
import com.obralio.meeting.sdk.mtg.MtgUserInfo;
import com.obralio.meeting.sdk.service.MtgJoinResult;
import com.obralio.meeting.sdk.service.MtgMicMsg;
import com.obralio.meeting.sdk.service.MtgVideoInfo;
import com.obralio.meeting.sdk.service.MtgVideoStatus;
import com.obralio.meeting.sdk.service.serviceattrs.MsgType;

import java.lang.reflect.Method;

public class NativeFunc {
    private static final String TAG = NativeFunc.class.getSimpleName();
    static {
        // The library is first loaded through a loader class looked up by name with reflection. If
        // that class or its static loadLibrary(String) method is missing, or the call fails, the
        // exception is logged and the plain System.loadLibrary is used instead.
        try {
            Class<?> clz = Class.forName("com.tencent.bugly.beta.Beta");
            Method method = clz.getMethod("loadLibrary", String.class);
            method.invoke(null, "xwconf");
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
            System.loadLibrary("xwconf");
        }
    }

    private Context mContext = null;

    /**
     * Only one listener is held, and each branch of callback checks it for null before calling it.
     */
    private MtgMsgListener mtgMsgListener;

    public NativeFunc(Context context) {
        mContext = context;
    }

    public native int mcInit(int iType, String[] strServIP, String strConfigXML);

    public native int mcFinish();

    public static native int handleMsg(int MsgType, String MsgContent);

    public static native int handleLocalVideoData(byte[] data, long length, long format, String outPath);

    /**
     * Replaces any earlier listener. Messages that arrive after this call go only to the new one.
     */
    public void SetMeetingMsgListener(MtgMsgListener meetingMsgListener) {
        this.mtgMsgListener = meetingMsgListener;
    }

    public void callback(int msgType, String MsgContent, byte[] Data) {
        try {
            Log.d(TAG, "receive msg, msg type:" + msgType + ", msg content:" + MsgContent + ", data length:"
                    + (Data == null ? 0 : Data.length));
            // Codes with no case here, such as chat or sharing messages, are ignored without any
            // log beyond the debug line above.
            switch (msgType) {
                case MsgType.MCMSG_JOIN_RESULT:
                    MtgJoinResult result = new MtgJoinResult();
                    result.parseXML(MsgContent);
                    // Stays -1 when mResult is null or not a decimal integer, because
                    // Integer.valueOf throws NumberFormatException in both cases.
                    int nResult = -1;
                    try {
                        nResult = Integer.valueOf(result.mResult);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    if(mtgMsgListener != null) {
                        mtgMsgListener.onMtgJoinResult(nResult);
                    }
                    break;
                // A frame is delivered only when the payload is non-null and the parsed info names
                // both a user node and a device. Any other frame is dropped without a log.
                case MsgType.MCMSG_VEDIO_DATA : {
                    // 收到视频数据
                    if (Data != null) {
                        MtgVideoInfo data = new MtgVideoInfo();
                        data.parseXML(MsgContent);
                        if (!TextUtils.isEmpty(data.mUserNodeId) && !TextUtils.isEmpty(data.mDeviceName)) {
                            if (mtgMsgListener != null) {
                                mtgMsgListener.onReceiveVideoData(data, Data);
                            }
                        }
                    }
                    break;
                }
                case MsgType.MCMSG_VA_STATUS : {
                    // 用户打开视频或者关闭视频
                    MtgVideoStatus status = new MtgVideoStatus();
                    status.parseXML(MsgContent);
                    // A status without a device name is logged and not delivered, because break
                    // leaves the switch before the listener call.
                    if (TextUtils.isEmpty(status.mDeviceName)) {
                        Log.e(TAG, "video status msg is invalid as device name is null.");
                        break;
                    }
                    if(mtgMsgListener != null) {
                        mtgMsgListener.onUserVideoStatus(status);
                    }
                    break;
                }
                case MsgType.MCMSG_CONF_TERMINATE: {
                    if (mtgMsgListener != null) {
                        mtgMsgListener.onMtgTerminal();
                    }
                    break;
                }
                case MsgType.MCMSG_USER_JOIN:
                {
                    // 人员入会通知
                    MtgUserInfo user = XmlResultParser.UserInfoInMtg.parseXML(MsgContent);
                    if (mtgMsgListener != null) {
                        mtgMsgListener.onUserJoin(user);
                    }
                    break;
                }
                case MsgType.MCMSG_USER_LEAVE: {
                    // 人员离开通知
                    MtgUserInfo leaveUser = XmlResultParser.UserInfoInMtg.parseXML(MsgContent);
                    if (mtgMsgListener != null) {
                        mtgMsgListener.onUserLeave(leaveUser);
                    }
                    break;
                }
                case MsgType.MCMSG_NET_BROKEN: {
                    // 自己的网络断开
                    if (mtgMsgListener != null) {
                        mtgMsgListener.onNetBroken();
                    }
                    break;
                }
                case MsgType.MCMSG_VNET_READY: {
                    // 会议准备完成
                    if (mtgMsgListener != null) {
                        mtgMsgListener.onMtgReady();
                    }
                    break;
                }
                case MsgType.MCMSG_CONF_MODE: {
                    // 会议模式
                    MtgConfMode msg = XmlResultParser.ConfMode.parseXML(MsgContent);
                    if (mtgMsgListener != null) {
                        mtgMsgListener.onConfModeMsg(msg);
                    }
                    break;
                }
                case MsgType.MCMSG_MIC_STATUS: {
                    // 麦克风状态变化
                    MtgMicMsg msg = new MtgMicMsg();
                    msg.parseXML(MsgContent);
                    if (mtgMsgListener != null) {
                        mtgMsgListener.onUserMicStatus(msg);
                    }
                    break;
                }
                case MsgType.MCMSG_NET_STATUS: {
                    // 返回自己的网络状态
                    MtgNetStatus mtgNetStatus = XmlResultParser.NetStatus.parseXML(MsgContent);
                    if(mtgMsgListener != null) {
                        mtgMsgListener.onNetStatus(mtgNetStatus);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or from the listener is logged and swallowed, so callback
            // always returns normally to whoever called it.
            Log.e(TAG, e.getMessage());
        }
    }
}
