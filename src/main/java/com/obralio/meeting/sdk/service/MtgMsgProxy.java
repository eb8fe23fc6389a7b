/*
 * Turns meeting actions into XML messages and hands each one to NativeFunc.handleMsg with the
 * matching MsgType code. Each action method builds one of the message classes, fills its public
 * fields, calls buildXML and sends the result, or logs an error instead if the result is null.
 * Camera handling uses shared state: registerCameraInfo fills the static name-to-id map that
 * getCameraId reads. The instance also keeps the current camera index, which the switching
 * overload advances before it calls the overload that takes an explicit index.
 */
package com.obralio.meeting.sdk.service;

import android.content.Context;
import android.hardware.Camera;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.obralio.meeting.sdk.R;
import com.obralio.meeting.sdk.manage.MtgParams;
import com.obralio.meeting.sdk.service.lib.NativeFunc;
import com.obralio.meeting.sdk.service.serviceattrs.MsgType;
import com.obralio.meeting.sdk.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MtgMsgProxy {
    private static final String TAG = MtgMsgProxy.class.getSimpleName();

    /**
     * Maps display name to camera id. It is static, so every instance sees the entries from the
     * latest registerCameraInfo; until that runs the map is empty and getCameraId returns null.
     */
    private static Map<String, Integer> mapCamera = new HashMap<>();

    /**
     * Read once when the object is created, and read again by the switching overload of
     * operatingCamera before each wrap check.
     */
    private int mCamNums = Camera.getNumberOfCameras();
    /**
     * The last camera index sent by operatingCamera; the switching overload starts from it.
     */
    private int mCurCamIndex = 0;


    public static Integer getCameraId(String name) {
        return mapCamera.get(name);
    }

    /**
     * Ids 1 and 0 equal Camera.CameraInfo.CAMERA_FACING_FRONT and CAMERA_FACING_BACK, so they get
     * the front and back strings; any other id is put into the cam_format_name pattern, so id 2
     * gives that pattern with 2 filled in.
     */
    public static String getCameraName(int id, Context context) {
        String name;
        if (1 == id) {
            name = context.getString(R.string.cam_face_front);
        } else if (0 == id) {
            name = context.getString(R.string.cam_face_back);
        } else {
            String strFormat = context.getString(R.string.cam_format_name);
            name = String.format(strFormat, id);
        }
        return name;
    }

    public void setHost(String strTargetNodeId) {

    }

    public void setPresenter(String strTargetNodeId) {

    }

    private String makeUserId() {
        // The current time in milliseconds as decimal text, used as a numeric id when the caller's
        // id is not numeric.
        return String.valueOf(System.currentTimeMillis());
    }


    /**
     * The host check runs on the caller's id before that id can be replaced. A match with
     * params.hostAccount sets flag to "1" and uses params.hostPwd as the password. A null password
     * is sent as an empty string.
     */
    public void joinConf(String strUserName, String strUserId, String strPwd, MtgParams params) {
        String flag = "0";
        String userName = strUserName;
        String pwd = strPwd;
        if (!TextUtils.isEmpty(strUserId)) {
            if (strUserId.equals(params.hostAccount)) {
                flag = "1";
                pwd = params.hostPwd;
            }
        }

        String userId = strUserId;
        // When Util.isNumeric rejects the id, makeUserId supplies a timestamp in its place.
        if (!Util.isNumeric(userId)) {
            userId = makeUserId();
        }

        McJoin join = new McJoin();
        join.flag = flag;
        join.confID = params.mtgId;
        join.username = userName;
        join.passwd = null == pwd ? "" : pwd;
        join.confkey = "1";
        join.userID = userId;

        // Only the last comma-separated address is used, so a converted list "a,b,c" sends "c"; a
        // string with no comma is used whole.
        String[] addrs = Util.convertASCIIStr(params.serverIPs).split(",");
        join.serverip = addrs[addrs.length - 1];

        join.siteID = params.siteId;
        Log.d(TAG, "join conf, confId:" + params.mtgId + ",userName:" + userName);

        String extend = join.buildXML();
        if (null != extend) {
            NativeFunc.handleMsg(MsgType.MCMSG_JOIN_CONF, extend);
        } else {
            Log.e(TAG, "join conf failed.");
        }
    }

    /**
     * 注册相机信息
     */
    public void registerCameraInfo(Context context) {
        McNotifyCameraInfo cameraInfo = new McNotifyCameraInfo();
        int cameraNum = Camera.getNumberOfCameras();
        cameraInfo.actualCameraNum = cameraNum;
        String[] names = new String[cameraNum];

        int nIndex = 0;
        // Slots 0 and 1 hold the front and back names, mapped to ids 1 and 0, so the loop skips
        // those two ids and fills slots starting at 2. With three cameras the names are front,
        // back, then the formatted name for id 2.
        if (cameraNum >= 1) {
            names[0] = getCameraName(Camera.CameraInfo.CAMERA_FACING_FRONT, context);
            mapCamera.put(names[0], Camera.CameraInfo.CAMERA_FACING_FRONT);
        }

        if (cameraNum >= 2) {
            names[1] = getCameraName(Camera.CameraInfo.CAMERA_FACING_BACK, context);
            mapCamera.put(names[1], Camera.CameraInfo.CAMERA_FACING_BACK);
        }

        nIndex = 2;
        for (int i = 0; i < cameraNum; ++i) {
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == i) {
                continue;
            }
            if (Camera.CameraInfo.CAMERA_FACING_BACK == i) {
                continue;
            }
            Camera.CameraInfo cameraInfo2 = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo2);

            names[nIndex] = getCameraName(i, context);
            mapCamera.put(names[nIndex], i);

            ++nIndex;
        }
        cameraInfo.cameraNames = names;

        Log.d(TAG, "notify camera info, camera number:" + cameraNum);
        String info = cameraInfo.buildXML();
        if (null != info) {
            NativeFunc.handleMsg(MsgType.MSG_NOTIFYVIDEOINFO, info);
        } else {
            Log.e(TAG, "notify camera info failed.");
        }
    }


    /**
     * 打开关闭麦克风
     */
    public void operatingMic(String myNodeId, int action) {
        MtgMicMsg micMsg = new MtgMicMsg();
        micMsg.userNodeID = myNodeId;
        micMsg.deviceAction = action;

        Log.d(TAG, "operating mic, myNodeId:" + myNodeId + ", action:" + action);
        String msg = micMsg.buildXML();
        if (null != msg) {
            NativeFunc.handleMsg(MsgType.MCMSG_ACTION_MIC, msg);
        } else {
            Log.e(TAG, "operating mic failed.");
        }
    }

    /**
     * 操作相机， 可以是打开， 关闭
     */
    public void operatingCamera(String myNodeId, int camIndex, int action, Context context) {
        McActionLocalCamera localCamera = new McActionLocalCamera();
        localCamera.userNodeID = myNodeId;
        localCamera.deviceName = getCameraName(camIndex, context);
        localCamera.deviceAction = action;

        Log.d(TAG, "operating camera, camera id:" + camIndex + ", action:" + action);
        String strMsg = localCamera.buildXML();
        if (null != strMsg) {
            NativeFunc.handleMsg(MsgType.MCMSG_ACTION_VIDEO, strMsg);
        } else {
            Log.e(TAG, "operating camera failed.");
        }

        // Recorded after sending, whether or not the message was built, so the switching overload
        // advances from this index.
        mCurCamIndex = camIndex;
    }

    /**
     * 设置相机质量
     */
    public void setVideoProperty(int videoSize, int frameRate, int direction) {
        MtgVideoProperty videoProperty = new MtgVideoProperty();
        // The property's len field is not set here, so it is written as its default of 0.
        videoProperty.video_size = videoSize;
        videoProperty.frame_rate = frameRate;
        videoProperty.direction = direction;

        String msg = videoProperty.buildXML();
        if (null != msg) {
            NativeFunc.handleMsg(MsgType.MCMSG_SET_VIDEO_PROPERTY, msg);
        } else {
            Log.e(TAG, "operating camera failed.");
        }
    }

    /**
     * 用于会议切换摄像头
     */
    public void operatingCamera(String myNodeId, int action, Context context) {
        // Advances and then wraps at the current camera count: with two cameras, index 1 becomes 2
        // and wraps to 0.
        ++mCurCamIndex;
        mCamNums = Camera.getNumberOfCameras();
        if (mCurCamIndex >= mCamNums) {
            mCurCamIndex = 0; // 摄像头切换一圈， 又从起始索引开始
        }
        operatingCamera(myNodeId, mCurCamIndex, action, context);
    }

    /**
     * 设置视频开启或关闭
     */
    public void setVideoStatus(String userNodeId, String deviceName, boolean isShow) {
        MtgVideoStatus videoStatus = new MtgVideoStatus();
        videoStatus.mUserNodeId = userNodeId;
        videoStatus.mDeviceName = deviceName;
        // true sends 1 and false sends 0, following MtgVideoStatus.VideoStatus.
        videoStatus.mVideoStatus = isShow ? MtgVideoStatus.VideoStatus.VIDEO_STATUS_OPEN : MtgVideoStatus.VideoStatus.VIDEO_STATUS_CLOSE;

        String msg = videoStatus.buildXML();
        if (null != msg) {
            NativeFunc.handleMsg(MsgType.MCMSG_SET_VIDEO_STATUS, msg);
        } else {
            Log.e(TAG, "operating camera failed.");
        }
    }


    /**
     * 发送会中聊天消息
     */
    public void sendChatMsg(String senderNodeId, String senderName,
                            String recieverNodeId, String recieverName, Spanned editText) {
        MtgChatContent chatMsg = new MtgChatContent();
        chatMsg.senderNodeID = senderNodeId;
        chatMsg.senderName = senderName;
        chatMsg.recieverNodeID = recieverNodeId;
        chatMsg.recieverName = recieverName;
        // Html.toHtml turns the styled text into markup, and chatLen is the length of that markup
        // in UTF-16 chars, not the length of the visible text.
        String chatContent = Html.toHtml(editText);
        chatMsg.chatLen = String.valueOf(chatContent.length());

        chatMsg.chatContent = chatContent;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        // Hour and minute are not zero-padded, so 9:05 becomes "9:5".
        String tmpTime = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.valueOf(calendar.get(Calendar.MINUTE));

        chatMsg.sendTime = tmpTime;
        String strMsg = chatMsg.buildXML();

        Log.i(TAG, "send msg to " + recieverName + ", msg:" + strMsg + ", htmlFormat:" + chatContent);
        if (null != strMsg) {
            NativeFunc.handleMsg(MsgType.MCMSG_SEND_CHAT_MSG, strMsg);
        } else {
            Log.e(TAG, "send msg failed.");
        }
    }


    /**
     * 离开当前会议
     */
    public void leaveConf(String osMtgId, String userName) {
        McQuit quit = new McQuit();
        quit.confID = osMtgId;
        quit.username = userName;

        Log.d(TAG, "leave current conf, conf id:" + osMtgId + ", username=" + userName);
        String info = quit.buildXML();
        if (null != info) {
            NativeFunc.handleMsg(MsgType.MCMSG_LEAVE_CONF, info);
        } else {
            Log.e(TAG, "leave current conf failed.");
        }
    }

    /**
     * 终止当前会议
     */
    public void terminalConf(String osMtgId, String userName) {
        // Builds the same McQuit body as leaveConf; only MCMSG_TERMINAL_CONF, used instead of
        // MCMSG_LEAVE_CONF, tells native code to end the conference rather than leave it.
        McQuit quit = new McQuit();
        quit.confID = osMtgId;
        quit.username = userName;

        Log.i(TAG, "terminal current conf, confId:" + osMtgId + ", userName:" + userName);
        String info = quit.buildXML();
        if (null != info) {
            NativeFunc.handleMsg(MsgType.MCMSG_TERMINAL_CONF, info);
        } else {
            Log.e(TAG, "terminal current conf failed.");
        }
    }
}
