/*
 * Wraps one meeting session for an Android client: it owns a NativeFunc bridge, camera and audio
 * helpers, and a MtgMsgProxy through which join, leave, camera, mic and video-subscription
 * requests are sent. JoinMeeting initialises the native layer and sends the join; events then
 * arrive on the inner Servicelistener, which keeps the per-node user and video maps current and
 * reposts each event through a Handler to the caller's MeetingMsgListener. The local user's own
 * join event sets myselfInfo, which gates leaving and most device calls, while isSessionOk, set by
 * onMtgReady, gates opening the camera and mic. In this class the local camera hardware is opened
 * and closed only inside onActLocalCamera, reached from CloseCamera and from video-status events
 * for this user's node.
 */
package com.obralio.meeting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.obralio.meeting.sdk.common.ErrorCodes;
import com.obralio.meeting.sdk.login.LoginResponse;
import com.obralio.meeting.sdk.manage.MeetingServiceRequest;
import com.obralio.meeting.sdk.manage.MtgParams;
import com.obralio.meeting.sdk.mtg.ChatMessage;
import com.obralio.meeting.sdk.mtg.ExtendMeetingListener;
import com.obralio.meeting.sdk.mtg.ExtendMeetingRequest;
import com.obralio.meeting.sdk.mtg.InviteUserRequest;
import com.obralio.meeting.sdk.mtg.LockMeetingListener;
import com.obralio.meeting.sdk.mtg.LockMeetingRequest;
import com.obralio.meeting.sdk.mtg.MeetingMsgListener;
import com.obralio.meeting.sdk.mtg.MtgConfMode;
import com.obralio.meeting.sdk.mtg.MtgNetStatus;
import com.obralio.meeting.sdk.mtg.MtgUserInfo;
import com.obralio.meeting.sdk.service.AudioHelper;
import com.obralio.meeting.sdk.service.CameraHelper;
import com.obralio.meeting.sdk.service.McActionLocalCamera;
import com.obralio.meeting.sdk.service.MtgMicMsg;
import com.obralio.meeting.sdk.service.MtgMsgProxy;
import com.obralio.meeting.sdk.service.MtgVideoInfo;
import com.obralio.meeting.sdk.service.MtgVideoStatus;
import com.obralio.meeting.sdk.service.lib.MtgImplicitMsgListener;
import com.obralio.meeting.sdk.service.lib.MtgMsgListener;
import com.obralio.meeting.sdk.service.lib.NativeFunc;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MeetingService {
    private static final String TAG = MeetingService.class.getSimpleName();

    private Context context;
    private NativeFunc nativeFunc;
    private LoginResponse loginResponse;
    private MeetingServiceRequest meetingServiceRequest;
    private MtgParams mtgParams;
    private MeetingMsgListener uilistener;
    /**
     * Registered with nativeFunc in Init; native meeting events enter the class through it.
     */
    private MtgMsgListener servicelistener = new Servicelistener();
    private MtgMsgProxy mtgMsgProxy = new MtgMsgProxy();
    private CameraHelper cameraHelper;
    private AudioHelper audioHelper;
    private MtgUserInfo myselfInfo;//自身信息
    /**
     * Every known participant keyed by nodeID, filled by onUserJoin and trimmed by onUserLeave;
     * ReceiveUserVideo, RejectUserVideo and onUserMicStatus act only on nodes present here.
     */
    private Map<String, MtgUserInfo> mapId2UserInfo = new HashMap<>();
    /**
     * For each nodeID, one status entry per camera reported by onUserVideoStatus;
     * SendCloseMediaNotify drops a node's list when that user leaves.
     */
    private Map<String, List<MtgUserInfo.UserVideoStatus>> mapId2Video
            = new HashMap<>();
    /**
     * Milliseconds between the native ready event and the UI's onMtgReady callback.
     */
    private static final int SESSION_DELAY = 2000;
    private boolean isSessionOk = false;//会话相关资源初始化完成
    /**
     * Id of the local camera last requested or reported; SwitchCamera flips it between 0 and 1.
     */
    private int cameraId = 1;
    private SurfaceView surfaceView;//显示摄像头的控件
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this service; the UI listener calls posted by Servicelistener run there in post
     * order.
     */
    private Handler handler = new Handler();

    /**
     * Blocks construction without the session inputs; instances come from the package-private
     * constructor.
     */
    private MeetingService() {

    }

    /**
     * Stores the login and meeting inputs and wires the native bridge and helpers at once; the
     * native library itself is not initialised until JoinMeeting.
     */
    MeetingService(Context context, LoginResponse loginResponse,
                   MeetingServiceRequest meetingServiceRequest,
                   MtgParams mtgParams) {
        this.context = context;
        this.loginResponse = loginResponse;
        this.meetingServiceRequest = meetingServiceRequest;
        this.mtgParams = mtgParams;
        Init();
    }

    /**
     * Reuses an existing NativeFunc if one is set, registers servicelistener on it, and creates
     * new camera and audio helpers.
     */
    private void Init() {
        if (nativeFunc == null) {
            nativeFunc = new NativeFunc(context);
        }
        nativeFunc.SetMeetingMsgListener(servicelistener);
        cameraHelper = new CameraHelper(context);
        audioHelper = new AudioHelper(context);
    }

    private void Finish() {

    }

    private int JniInit() {
        // JoinMeeting treats a return of 0 as failure.
        return nativeFunc.mcInit(0, null, null);
    }

    private void JniFinish() {
        nativeFunc.mcFinish();
    }

    /**
     * True from the local user's onUserJoin event until LeaveMeeting or TerminateMeeting clears
     * myselfInfo, so it stays false between sending the join and that event.
     */
    boolean IsInMeeting() {
        return myselfInfo != null;
    }

    public String GetMtgId() {
        return mtgParams.mtgId;
    }

    public MtgParams GetMtgParams() {
        return mtgParams;
    }

    /**
     * The join completes asynchronously: the outcome after the request is sent comes through
     * Servicelistener.onMtgJoinResult, while a call made when already in a meeting answers
     * ERROR_CODE_INMEETING at once without touching the session.
     */
    public void JoinMeeting(MeetingMsgListener uilistener) {
        Log.i(TAG, "加入会议");
        try {
            if (IsInMeeting()) {
                if (uilistener != null) {
                    uilistener.onMtgJoinResult(ErrorCodes.ERROR_CODE_INMEETING);
                }
                return;
            }
            audioHelper.openSpeaker();
            // Stored before the join is sent, since most Servicelistener handlers skip the UI
            // while uilistener is null.
            this.uilistener = uilistener;
            cameraHelper.setMeetingMsgListener(uilistener);
            //初始化jni
            int lRet = JniInit();
            if (lRet == 0) {
                Log.e(TAG, "jni init failed.");
                if (uilistener != null) {
                    uilistener.onMtgJoinResult(ErrorCodes.ERROR_CODE_JNI_INIT_FAIL);
                }
                //销毁jni
                JniFinish();
                return;
            }

            //加入会议
            mtgMsgProxy.joinConf(loginResponse.realName, loginResponse.account,
                    meetingServiceRequest.mtgPwd, mtgParams);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Order matters: CloseCamera and CloseMic return early when myselfInfo is null, so myselfInfo
     * is cleared only after they and leaveConf have run; clearing isSessionOk first means a later
     * OpenCamera only records its arguments.
     */
    public void LeaveMeeting() {
        Log.i(TAG, "离开会议");
        try {
            if (null == myselfInfo) {
                Log.e(TAG, "未加入会议");
                return;
            }
            isSessionOk = false;
            //关闭摄像头
            CloseCamera();
            //关闭麦克风
            CloseMic();
            //恢复扬声器设置
            RecoverAudioSet();
            mtgMsgProxy.leaveConf(mtgParams.mtgId, loginResponse.realName);
            JniFinish();
            myselfInfo = null;
            // Posted runnables that check uilistener for null skip the UI call from here on.
            uilistener = null;
            cameraHelper.setMeetingMsgListener(null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void TerminateMeeting() {
        myselfInfo = null;
    }

    /**
     * Returns ERROR_CODE_NO_SUPPORT_RESOLUTION or ERROR_CODE_FRAME_RATE before changing anything
     * when the helper rejects a value, resolution being checked first; any exception yields
     * ERROR_CODE_UNKNOWN.
     */
    public int SetCameraProperty(int cameraResolution, int frameRate,
                                 int ScreenOrientation) {
        Log.i(TAG, "设置摄像头属性 : cameraResolution = " + cameraResolution + ", frameRate ="
                + frameRate);
        try {
            if (!cameraHelper.isResolutionSupported(cameraResolution)) {
                Log.e(TAG, "不支持该分辨率");
                return ErrorCodes.ERROR_CODE_NO_SUPPORT_RESOLUTION;
            } else if (!cameraHelper.isFrameRateSupported(frameRate)) {
                Log.e(TAG, "不支持该帧率");
                return ErrorCodes.ERROR_CODE_FRAME_RATE;
            }
            // The proxy receives the new properties before the local camera is touched.
            mtgMsgProxy.setVideoProperty(cameraResolution, frameRate,
                    ScreenOrientation);
            // An open camera is closed, reconfigured and reopened with the stored cameraId; a
            // closed one only stores the properties for its next open.
            if (cameraHelper.isCameraOpen()) {
                // CloseCamera runs onActLocalCamera with the close status, which sets surfaceView
                // to null before the reopen two lines below reads it.
                CloseCamera();
                cameraHelper.setCameraProperty(cameraResolution, frameRate, ScreenOrientation);
                OpenCamera(cameraId, surfaceView);
            } else {
                cameraHelper.setCameraProperty(cameraResolution, frameRate, ScreenOrientation);
            }

            return ErrorCodes.ERROR_CODE_OK;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return ErrorCodes.ERROR_CODE_UNKNOWN;
        }
    }

    /**
     * Only records the camera and surface; nothing opens until OpenCamera runs after onMtgReady.
     */
    public void PresetCameraInfo(int cameraId, SurfaceView surfaceView) {
        Log.i(TAG, "预先设置摄像头信息");
        this.cameraId = cameraId;
        this.surfaceView = surfaceView;
    }

    /**
     * Sends an open request for the local node; the hardware itself opens in onActLocalCamera when
     * onUserVideoStatus reports this node's device as open. Before onMtgReady it only records
     * cameraId and a non-null surface and logs a warning, so the call has to be repeated once the
     * session is ready.
     */
    public void OpenCamera(int cameraId, SurfaceView surfaceView) {
        Log.i(TAG, "打开摄像头 : cameraId = " + cameraId);
        try {
            // Returns only when the session is ready but no local user is known; before readiness
            // the arguments are still recorded.
            if (isSessionOk && null == myselfInfo) {
                Log.e(TAG, "未加入会议");
                return;
            }
            this.cameraId = cameraId;
            // A null surface keeps the one stored earlier.
            if (surfaceView != null) {
                this.surfaceView = surfaceView;
            }
            if (isSessionOk) {
                mtgMsgProxy.operatingCamera(myselfInfo.nodeID,
                        cameraId, McActionLocalCamera.CameraAction.ACTION_OPEN_CAMERA, context);
            } else {
                Log.w(TAG, "会议相关资源未初始化完毕，请等待MeetingMsgListener::onMtgReady()接口回调完成");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * On a device with one camera it only stores the surface; otherwise it closes the current
     * camera and opens the other, e.g. cameraId 0 opens 1, and cameraId 1 or any other value opens
     * 0.
     */
    public void SwitchCamera(SurfaceView surfaceView) {
        Log.i(TAG, "切换摄像头");
        try {
            if (isSessionOk && null == myselfInfo) {
                Log.e(TAG, "未加入会议");
                return;
            }
            int nCamNums = Camera.getNumberOfCameras();
            if (nCamNums > 1) {
                CloseCamera();
                if (cameraId == 0) {
                    OpenCamera(1, surfaceView);
                    cameraId = 1;
                } else {
                    OpenCamera(0, surfaceView);
                    cameraId = 0;
                }
            }
            // Stored in every case, including single-camera devices and a null argument.
            this.surfaceView = surfaceView;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Closes the local hardware at once through onActLocalCamera, then sends the close request for
     * this node; unlike OpenCamera it does not check isSessionOk.
     */
    public void CloseCamera() {
        Log.i(TAG, "关闭摄像头 : cameraId = " + cameraId);
        try {
            if (null == myselfInfo) {
                Log.e(TAG, "未加入会议");
                return;
            }
            // Closing locally comes first, so the hardware is already stopped even if
            // operatingCamera throws.
            mtgImplicitMsgListener.onActLocalCamera(MtgVideoStatus.VideoStatus.VIDEO_STATUS_CLOSE,
                    cameraId);
            mtgMsgProxy.operatingCamera(myselfInfo.nodeID, cameraId,
                    McActionLocalCamera.CameraAction.ACTION_CLOSE_CAMERA, context);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Requires both a local user and a ready session; the UI's onOpenMic comes later from
     * onUserMicStatus.
     */
    public void OpenMic() {
        Log.i(TAG, "打开麦克风");
        try {
            if (null == myselfInfo) {
                Log.e(TAG, "未加入会议");
                return;
            }
            if (isSessionOk) {
                mtgMsgProxy.operatingMic(myselfInfo.nodeID, MtgMicMsg.MicAction.DEVICE_OPEN);
            } else {
                Log.w(TAG, "会议相关资源未初始化完毕，请等待MeetingMsgListener::onMtgReady()接口回调完成");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Needs only a local user, so LeaveMeeting can close the mic whatever isSessionOk holds.
     */
    public void CloseMic() {
        Log.i(TAG, "关闭麦克风");
        try {
            if (null == myselfInfo) {
                Log.e(TAG, "未加入会议");
                return;
            }
            mtgMsgProxy.operatingMic(myselfInfo.nodeID, MtgMicMsg.MicAction.DEVICE_CLOSE);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void SwitchAudioOutput(boolean isToSpeaker) {
        Log.i(TAG, "切换音频输出");
        audioHelper.SwitchAudioOutput(isToSpeaker);
    }

    /**
     * Toggles: with speaker mode on, output moves away from the speaker, and with it off, output
     * moves to it.
     */
    public void SwitchAudioOutput() {
        Log.i(TAG, "切换音频输出");
        audioHelper.SwitchAudioOutput(!audioHelper.isSpeakerMode());
    }

    /**
     * Asks the proxy to deliver this node's named camera; null, empty or unknown node ids are
     * ignored, and frames arrive through onReceiveVideoData.
     */
    public void ReceiveUserVideo(MtgUserInfo.UserVideoInfo userVideo) {
        try {
            Log.i(TAG, "ReceiveUserVideo : " + userVideo);
            if (userVideo == null || TextUtils.isEmpty(userVideo.nodeID)) {
                Log.w(TAG, "ReceiveUserVideo : 参数为空");
                return;
            }
            MtgUserInfo userInfo = mapId2UserInfo.get(userVideo.nodeID);
            if (null != userInfo) {
                mtgMsgProxy.setVideoStatus(userInfo.nodeID, userVideo.cameraName, true);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Counterpart of ReceiveUserVideo with the status flag false; the same lookup rules apply.
     */
    public void RejectUserVideo(MtgUserInfo.UserVideoInfo userVideo) {
        try {
            Log.i(TAG, "RejectUserVideo : " + userVideo);
            if (userVideo == null || TextUtils.isEmpty(userVideo.nodeID)) {
                Log.w(TAG, "RejectUserVideo : 参数为空");
                return;
            }
            MtgUserInfo userInfo = mapId2UserInfo.get(userVideo.nodeID);
            if (null != userInfo) {
                mtgMsgProxy.setVideoStatus(userInfo.nodeID, userVideo.cameraName, false);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void enableLocalVideoCallback(boolean flag) {
        Log.i(TAG, "enableLocalVideoCallback : " + flag);
        if (cameraHelper != null) {
            cameraHelper.enableLocalVideoCallback(flag);
        }
    }

    private void SendChatMessage(ChatMessage chatMessage) {

    }

    private void ExtendMeeting(ExtendMeetingRequest extendMeetingRequest,
                               ExtendMeetingListener extendMeetingListener) {

    }

    private void LockMeeting(LockMeetingRequest lockMeetingRequest,
                             LockMeetingListener lockMeetingListener) {

    }

    private void InviteUsers(InviteUserRequest inviteUserRequest) {

    }

    /**
     * Unmutes the speaker only if the helper reports it muted; called from LeaveMeeting.
     */
    private void RecoverAudioSet() {
        Log.i(TAG, "恢复扬声器设置");
        if (audioHelper != null && audioHelper.isSpeakerMuted()) {
            audioHelper.unmuteSpeaker();
        }
    }

    /**
     * Opens or closes the local camera hardware according to the video status value; any other
     * status only re-registers the surface.
     */
    private MtgImplicitMsgListener mtgImplicitMsgListener = new MtgImplicitMsgListener() {

        @Override
        public void onActLocalCamera(int eState, int nCameraId) {
            // Each call registers the helper as a callback on the stored surface and hands it the
            // holder, so the helper works with whichever surface is stored at the time of the
            // call.
            if (cameraHelper != null) {
                if (surfaceView != null) {
                    surfaceView.getHolder().addCallback(cameraHelper);
                    cameraHelper.setSurfaceHolder(surfaceView.getHolder());
                }
                // 1: open, 0: close
                if (eState == MtgVideoStatus.VideoStatus.VIDEO_STATUS_OPEN) {
                    cameraHelper.openCamera(nCameraId);
                } else if (eState == MtgVideoStatus.VideoStatus.VIDEO_STATUS_CLOSE) {
                    cameraHelper.closeCamera();
                    // With the surface cleared, the next open has none unless OpenCamera,
                    // SwitchCamera or PresetCameraInfo supplies one.
                    surfaceView = null;
                }
            }
        }
    };

    /**
     * Merges one camera status into mapId2Video: an entry whose userVideoInfo equals the new one
     * has its isCameraOpen updated, otherwise the given object itself is appended, creating the
     * node's list on first use. Example: node A reports camera X open, then closed, leaving one
     * entry for X with isCameraOpen false; a report for camera Y then adds a second entry.
     */
    private void UpdateVideoStatus(MtgUserInfo.UserVideoStatus userVideoStatus) {
        boolean isExisted = false;
        List<MtgUserInfo.UserVideoStatus> userVideoStatusList = mapId2Video.get(userVideoStatus.userVideoInfo.nodeID);
        if (userVideoStatusList != null) {
            for (final MtgUserInfo.UserVideoStatus videoStatus : userVideoStatusList) {
                if (videoStatus.userVideoInfo.equals(userVideoStatus.userVideoInfo)) {
                    isExisted = true;
                    videoStatus.isCameraOpen = userVideoStatus.isCameraOpen;
                    break;
                }
            }
        } else {
            userVideoStatusList = new ArrayList<>();
            mapId2Video.put(userVideoStatus.userVideoInfo.nodeID, userVideoStatusList);
        }
        if (!isExisted) {
            userVideoStatusList.add(userVideoStatus);
        }
    }

    /**
     * Posts onCloseMic if the user's mic was open and onCloseVideo for each camera still open,
     * then drops the node's video list; because posts run in order, these reach the UI before the
     * onUserLeave posted afterwards by the caller.
     */
    private void SendCloseMediaNotify(final MtgUserInfo userInfo) {
        if (userInfo != null) {
            if (userInfo.isMicOpen) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uilistener != null) uilistener.onCloseMic(userInfo.nodeID);
                    }
                });
            }
        }
        List<MtgUserInfo.UserVideoStatus> userVideoStatusList = mapId2Video.get(userInfo.nodeID);
        if (userVideoStatusList != null) {
            for (final MtgUserInfo.UserVideoStatus videoStatus : userVideoStatusList) {
                if (videoStatus.isCameraOpen) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uilistener != null) uilistener.onCloseVideo(videoStatus);
                        }
                    });

                }
            }
            mapId2Video.remove(userInfo.nodeID);
        }
    }

    /**
     * Most handlers repost to handler; onUserJoin, onUserLeave and onMtgReady change shared state
     * on the calling thread before posting, while onUserVideoStatus and onUserMicStatus change it
     * inside the posted runnable.
     */
    private class Servicelistener implements MtgMsgListener {

        @Override
        public void onMtgJoinResult(final int errorCode) {
            Log.i(TAG, "join result : " + errorCode);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (uilistener != null) {
                            uilistener.onMtgJoinResult(errorCode);
                        }
                        if (errorCode != ErrorCodes.ERROR_CODE_OK) {
                            JniFinish();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onMtgReady() {
            Log.i(TAG, "mtg ready");
            isSessionOk = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(uilistener != null) {
                        uilistener.onMtgReady();
                    }
                }
            }, SESSION_DELAY);
        }

        @Override
        public void onConfModeMsg(final MtgConfMode confMode) {
            Log.i(TAG, "conf mode : " + confMode);
            if (uilistener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        uilistener.onConfModeMsg(confMode);
                    }
                });
            }
        }

        @Override
        public void onUserJoin(final MtgUserInfo mtgUserInfo) {
            Log.i(TAG, "user join " + mtgUserInfo);
            try {
                if (mtgUserInfo.isLocalUser) {
                    mtgMsgProxy.registerCameraInfo(context);
                    myselfInfo = mtgUserInfo;
                    cameraHelper.setMySelfInfo(myselfInfo);
                }
                mapId2UserInfo.put(mtgUserInfo.nodeID, mtgUserInfo);
                if (uilistener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The UI receives a clone rather than the stored record.
                            MtgUserInfo userInfoClone = (MtgUserInfo) mtgUserInfo.clone();
                            uilistener.onUserJoin(userInfoClone);
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        @Override
        public void onUserLeave(MtgUserInfo mtgUserInfo) {
            if (!IsInMeeting()) {
                return;
            }
            try {
                final MtgUserInfo userInfo = mapId2UserInfo.get(mtgUserInfo.nodeID);
                if (userInfo == null) {
                    Log.w(TAG, "onUserLeave : no " + mtgUserInfo.nodeID + " userid");
                } else {
                    SendCloseMediaNotify(userInfo);
                    Log.i(TAG, "user leave " + mtgUserInfo);
                    mapId2UserInfo.remove(userInfo.nodeID);
                    if (uilistener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                uilistener.onUserLeave(userInfo.nodeID);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        @Override
        public void onUserVideoStatus(final MtgVideoStatus mtgVideoStatus) {
            Log.i(TAG, "user video status : " + mtgVideoStatus);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (null != myselfInfo
                                && mtgVideoStatus.mUserNodeId.equals(myselfInfo.nodeID)) {
                            // The reported device name is mapped back to a camera id, so cameraId
                            // follows what the session reports for the local side.
                            cameraId = MtgMsgProxy.getCameraId(mtgVideoStatus.mDeviceName);
                            mtgImplicitMsgListener.onActLocalCamera(
                                    mtgVideoStatus.mVideoStatus, cameraId);
                        }
                        MtgUserInfo.UserVideoStatus userVideoStatus = new MtgUserInfo.UserVideoStatus();
                        userVideoStatus.userVideoInfo = new MtgUserInfo.UserVideoInfo();
                        userVideoStatus.userVideoInfo.nodeID = mtgVideoStatus.mUserNodeId;
                        userVideoStatus.userVideoInfo.cameraName = mtgVideoStatus.mDeviceName;
                        userVideoStatus.isCameraOpen = mtgVideoStatus.isVideoOpen();
                        UpdateVideoStatus(userVideoStatus);
                        if (mtgVideoStatus.isVideoOpen()) {
                            userVideoStatus.isCameraOpen = true;
                            MtgUserInfo.UserVideoStatus userVideoStatusClone = (MtgUserInfo.UserVideoStatus) userVideoStatus.clone();
                            uilistener.onOpenVideo(userVideoStatusClone);
                        } else {
                            userVideoStatus.isCameraOpen = false;
                            MtgUserInfo.UserVideoStatus userVideoStatusClone = (MtgUserInfo.UserVideoStatus) userVideoStatus.clone();
                            uilistener.onCloseVideo(userVideoStatusClone);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onUserMicStatus(final MtgMicMsg micMsg) {
            final MtgUserInfo userInfo = mapId2UserInfo.get(micMsg.userNodeID);
            if (userInfo == null) {
                Log.w(TAG, "onUserMicStatus : no " + micMsg.userNodeID + " userid");
            } else {
                Log.i(TAG, " user mic status : " + micMsg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (micMsg.deviceAction == MtgMicMsg.MicAction.DEVICE_OPEN) {
                                userInfo.isMicOpen = true;
                                if (uilistener != null) {
                                    uilistener.onOpenMic(userInfo.nodeID);
                                }
                            } else if (micMsg.deviceAction == MtgMicMsg.MicAction.DEVICE_CLOSE) {
                                userInfo.isMicOpen = false;
                                if (uilistener != null) {
                                    uilistener.onCloseMic(userInfo.nodeID);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }
        }

        @Override
        public void onReceiveVideoData(final MtgVideoInfo mtgVideoInfo, final byte[] dataBitMap) {
            if (!IsInMeeting() || uilistener == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        MtgUserInfo.UserVideoInfo userVideoInfo = new MtgUserInfo.UserVideoInfo();
                        userVideoInfo.nodeID = mtgVideoInfo.mUserNodeId;
                        userVideoInfo.cameraName = mtgVideoInfo.mDeviceName;

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        // downsample frames larger than a 640x480 24-bit BMP
                        if (dataBitMap.length > 921654) {
                            options.inSampleSize = 2;
                        }
                        // decodeByteArray returns null for data it cannot decode, so the listener
                        // may receive a null bitmap.
                        SoftReference<Bitmap> img = new SoftReference<>(BitmapFactory.decodeByteArray(dataBitMap,
                                0, dataBitMap.length, options));
                        uilistener.onReceiveVideoData(userVideoInfo, img.get());
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onMtgTerminal() {
            if (!IsInMeeting()) {
                return;
            }
            Log.w(TAG, "mtg terminal");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (uilistener != null) {
                            uilistener.onMtgTerminal();
                        }
                        LeaveMeeting();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onNetBroken() {
            if (!IsInMeeting()) {
                return;
            }
            Log.w(TAG, "net broken");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (uilistener != null) {
                            uilistener.onNetBroken();
                        }
                        LeaveMeeting();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onNetStatus(final MtgNetStatus mtgNetStatus) {
            if (!IsInMeeting()) {
                return;
            }
            Log.d(TAG, "net status : " + mtgNetStatus);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (uilistener != null) {
                            uilistener.onNetStatus(mtgNetStatus);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }
}
