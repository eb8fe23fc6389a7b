/*
 * Runs each voice or video call as a meeting on the Obralio SDK, and reports progress through the
 * listener and view fields inherited from BaseVoIPHelper. The caller goes makeCall →
 * CreateMeetingByTourist → joinVideoVoip → joinMeeting. After a successful join it sends an invite
 * through MAVoipManager and starts a 60-second timer. The callee gets onCallIn, then acceptCall
 * joins the same meeting id and sends a join notice. The SDK callbacks fill the per-call user
 * maps, mute and video flags and views that releaseCall finally clears through onFinish. The
 * four-argument init must run before any call, because it creates the static manageService that
 * makeCall and joinVideoVoip use.
 */
package com.welmerex.im.yuntx.voip;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.VoipVideoView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mos.voip.MAVoipManager;
import com.welmerex.mos.voip.response.VoipCallingAddResponse;
import com.welmerex.util.IMUtil;
import com.welmerex.util.SoundPoolUtils;
import com.obralio.meeting.ManageService;
import com.obralio.meeting.MeetingService;
import com.obralio.meeting.sdk.manage.ManageMtgListener;
import com.obralio.meeting.sdk.manage.ManageMtgResponse;
import com.obralio.meeting.sdk.manage.MeetingServiceListener;
import com.obralio.meeting.sdk.manage.MeetingServiceRequest;
import com.obralio.meeting.sdk.manage.TouristInfo;
import com.obralio.meeting.sdk.mtg.MeetingMsgListener;
import com.obralio.meeting.sdk.mtg.MtgConfMode;
import com.obralio.meeting.sdk.mtg.MtgNetStatus;
import com.obralio.meeting.sdk.mtg.MtgUserInfo;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ObralioVoIPHelper extends BaseVoIPHelper {

    public static final String TAG   = ObralioVoIPHelper.class.getSimpleName();

    /**
     * 被叫类型
     */
    public static final int CALL_IN  = 0;

    /**
     * 主叫类型
     */
    public static final int CALL_OUT = 1;

    /**
     * Passed to the ManageService that init creates. When it is empty, init falls back to the
     * "key_voip_server_addr" preference.
     */
    public String strServerAddr       = GlobalSet.AV_URL;

    /**
     * Sent with frameRate to SetCameraProperty, and only when initCamera finds the screen in
     * portrait.
     */
    private int        cameraResolution      = 2;  // 摄像头分辩率
    private int        frameRate             = 12;  // 帧率
    /**
     * Camera passed to OpenCamera. selectCamera and initCamera change it, and onFinish puts it
     * back to 1.
     */
    private int cameraIndex = 1;

    /**
     * Static, so the last instance to run init or join a meeting owns it. releaseCall nulls
     * meetingService, and the null checks in the other methods then skip SDK calls outside a
     * meeting.
     */
    public static ManageService manageService;
    public static MeetingService meetingService;

    /**
     * Keyed by SDK node id, because leave, mic and video callbacks identify users only by node id.
     */
    private Map<String, MtgUserInfo> mapUserInfo = new HashMap<String, MtgUserInfo>();
    /**
     * Keyed by account, so the timeout handler can tell which invited group members have joined. A
     * second user with the same account replaces the first entry.
     */
    private Map<String, MtgUserInfo> mapAccountUserInfo = new HashMap<String, MtgUserInfo>();
    /**
     * Set when the SDK reports the local user joining. In a group call onUserLeave compares node
     * ids with it to skip the user's own leave.
     */
    private MtgUserInfo              myselfInfo;

    /*** 当前呼叫类型，是语音还是视频 ***/
    private CallType callType = CallType.VOICE;

    /**
     * Used only when mVoipViewList is empty, which is the one-to-one layout. setGlDisplayWindow
     * sets this pair and switchGlDisplayWindow swaps it.
     */
    private VoipVideoView    myselfView;
    private VoipVideoView    remoteView;
    /**
     * setMainGL sets it, and setVideoStatus only reads its visibility to decide whether to swap
     * the pair.
     */
    private VoipVideoView    mainView;

    /**
     * Camera preview target for OpenCamera and SwitchCamera.
     */
    private SurfaceView surfaceView;

    /**
     * Returned by getLoudSpeakerStatus. It is stored even when no meeting is active, and onFinish
     * resets it to true.
     */
    private boolean enableSpeaker = true;  // 是否开启扬声器
    /**
     * Changes only when the SDK reports the local mic opening or closing, not when setMute is
     * called.
     */
    private boolean enableMute = false;  // 是否静音
    /**
     * Lets onCloseMic skip reporting the first local mic close, which is the mic's state at join
     * rather than a user action.
     */
    private boolean firstMuteStatus = true;  // 初始的 mute 状态

    /**
     * Round-trip latency from the latest onNetStatus. It stays 0 until the first report, so
     * getFractionLost starts in its best tier.
     */
    private int latency;
    /**
     * Delay before the CALL_IN or CALL_OUT timeout message fires, 60 000 ms.
     */
    public static int OBRALIO_TIME_OUT = 60 * 1000;
    /**
     * Runs on the main looper. msg.what is CALL_IN or CALL_OUT, so releaseCall and onUserJoin can
     * cancel each timer with removeMessages.
     */
    private Handler timeOutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The group branch needs someone besides the local user in the meeting (map size above
            // 1). It then only reports members still missing and keeps the call up. Example: 3
            // invited, self plus one joined gives size 2, so the third is reported as timed out.
            // With nobody else joined, or in a one-to-one call, the whole call fails.
            if (mParticpantList != null && mapAccountUserInfo.size() > 1) {
                // 超过1分钟后，会议中人数小于群组成员
                if (mOnCallEventNotifyListener != null) {
                    for (IMGroupMemberInfo imGroupMemberInfo : mParticpantList) {
                        // Matches the member's im_account against the account keys that onUserJoin
                        // stored. A member who left after joining is still in the map and so is
                        // not reported.
                        if (!mapAccountUserInfo.containsKey(imGroupMemberInfo.info.im_account)) {
                            mOnCallEventNotifyListener.onCallMemberTimeout(null, imGroupMemberInfo.info.im_account);
                            Log.i(TAG, "member(" + imGroupMemberInfo.info.im_account + ") is timeout");
                        }
                    }
                }
            } else {
                // Only the caller tells the server the invite ran out. The member id is
                // account@ecid, the same format the other MAVoipManager notices use.
                if (msg.what == CALL_OUT) {
                    String phone = Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid();
                    MAVoipManager.voipCallingOvertime(null, null, phone, mMtgId);
                }
                Log.i(TAG, "calling(" + mMtgId + ") is timeout");
                // Goes through onCallFailed, which ignores the message if mMtgId no longer
                // matches, for example after onFinish set it to null.
                onCallFailed(mMtgId, null, YUNTX_VOIP_REASON_TIME_OUT);
            }

        }
    };
    /**
     * Set when the meeting is created (caller) or in onCallIn (callee). onCallFailed drops every
     * other id, and onFinish clears it.
     */
    private String mMtgId;  // 会议 id

    // on the main thread, as the call screen's listener is, whichever thread (the IM's, for a pushed call) made this helper
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts with an empty group view table. While it stays empty, every view update takes the
     * myselfView/remoteView path.
     */
    public ObralioVoIPHelper() {
        mVoipViewList = new Hashtable<String, VoipVideoView>();
    }

    /**
     * Does nothing. Only the four-argument init prepares the helper.
     */
    @Override
    public void init(Context context) {
        
    }

    /**
     * Fills in missing server addresses from preferences, initialises the contact framework when
     * the MOS SSL URL was unset, and then creates a fresh ManageService. No network result is
     * awaited before isYuntxLogin is set.
     */
    @Override
    public void init(Context context, String loginPhone, String nickName, String loginAuthToken) {
        Log.i(TAG, "init");
        SoundPoolUtils.getInstance(context).init();
        if (TextUtils.isEmpty(strServerAddr)) {
            strServerAddr = ActivityUtil.getPreference(Global.getInstance().getContext(), "key_voip_server_addr", "", false);
        }
        // The contact framework is initialised only in this branch, that is, only when the MOS SSL
        // URL had to be loaded from preferences.
        if (TextUtils.isEmpty(GlobalSet.MOSSSL_URL)) {
            GlobalSet.MOSSSL_URL = ActivityUtil.getPreference(Global.getInstance().getContext(), "key_mosssl_url", "", false);
            ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
            PersonInfo personInfo = Global.getInstance().getPersonInfo();
            OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
            contactFrameworkManager.init(context, personInfo.getAccount() + "@" + oaSetInfo.getEcid(), GlobalSet.MOSSSL_URL);
        }
        // Keeps an existing im_account and uses loginPhone only when none is set.
        if (TextUtils.isEmpty(GlobalConfig.im_account)) {
            GlobalConfig.im_account = loginPhone;
        }
        // Replaces the static manageService on each call. Meeting creation and joining in makeCall
        // and joinVideoVoip go through this instance.
        manageService = new ManageService(strServerAddr, context);
        
        isYuntxLogin = true;
    }

    @Override
    public void initLogin(Context context, String loginPhone, String nickName, String authToken) {
        
    }

    @Override
    public void initCallBack() {

    }

    @Override
    public void setPersonInfo(String userData) {

    }

    @Override
    public void setPhoneInfo() {

    }

    @Override
    public void logout(ECDevice.OnLogoutListener mLogoutListener) {

    }

    @Override
    public boolean isUIShowing() {
        return true;
    }

    @Override
    public boolean getLoudSpeakerStatus() {
        return enableSpeaker;
    }

    /**
     * Applies the route to the SDK only when a meeting is active. The flag is recorded either way.
     */
    @Override
    public void enableLoudSpeaker(boolean enable) {
        Log.i(TAG, "enableLoudSpeaker : " + enable);
        if (meetingService != null) {
            meetingService.SwitchAudioOutput(enable);
        }
        enableSpeaker = enable;
    }

    @Override
    public boolean getMuteStatus() {
        return enableMute;
    }

    /**
     * Only drives the SDK. enableMute and the mute icons change later, when onOpenMic or
     * onCloseMic reports the local user.
     */
    @Override
    public void setMute(boolean mute) {
        if (mute) {
            if (meetingService != null) {
                meetingService.CloseMic();
            }
        } else {
            if (meetingService != null) {
                meetingService.OpenMic();
            }
        }
    }

    /**
     * true opens the camera cameraIndex into surfaceView, false closes it. myselfView is used
     * without a null check, so setGlDisplayWindow must have run first.
     */
    @Override
    public void controlLocalVideoEnable(boolean isDisEnableVideo) {
        Log.i(TAG, "controlLocalVideoEnable : " + isDisEnableVideo);
        if (isDisEnableVideo) {
            if (meetingService != null) {
                meetingService.OpenCamera(cameraIndex, surfaceView);
            }
        } else {
            if (meetingService != null) {
                meetingService.CloseCamera();
            }
        }
        // 设置自己视频的显隐
        myselfView.setVideoShow(isDisEnableVideo);
        // Own-view visibility is toggled only in a one-to-one call. INVISIBLE keeps its layout
        // space, unlike the GONE that setVideoStatus uses.
        if (mParticpantList == null || mParticpantList.isEmpty()) {
            myselfView.setVisibility(isDisEnableVideo ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returns "-1" at once. The real meeting id reaches the listener later through onCallMake, or
     * failure arrives as onMakeCallFailed(null, 0).
     */
    @Override
    public String makeCall(final CallType callType, final String account, GoMessageChatActivityInfo info, ArrayList<IMGroupMemberInfo> particpantList) {
        Log.i(TAG, "makeCall");
        this.callType = callType;
        mGoMessageChatActivityInfo = info;
        mParticpantList = particpantList;

        final String callId = "-1";
        // The meeting is created under the user's own login name. The result comes back
        // asynchronously on the listener below.
        manageService.CreateMeetingByTourist(IMUtil.getMineLoginName(), new ManageMtgListener() {

            @Override
            public void onSuccess(ManageMtgResponse manageMtgResponse) {
                // errorCode 0 means the meeting exists. mMtgId is stored before onCallMake, so a
                // timeout or failure for this id is accepted from then on.
                if (manageMtgResponse.errorCode == 0) {
                    MeetingServiceRequest request = new MeetingServiceRequest();
                    request.mtgId = manageMtgResponse.mtgId;
                    mMtgId = manageMtgResponse.mtgId;
                    if (mOnCallEventNotifyListener != null) {
                        mOnCallEventNotifyListener.onCallMake(manageMtgResponse.mtgId);
                    }
                    // true marks this side as the caller, so a successful join sends the invite
                    // and arms the CALL_OUT timer.
                    joinVideoVoip(request, request.mtgId, account, true);
                } else {
                    Log.e(TAG, "创建会议失败：" + manageMtgResponse.errorDesc + "(" + manageMtgResponse.errorCode + ")");
                    if (mOnCallEventNotifyListener != null) {
                        mOnCallEventNotifyListener.onMakeCallFailed(null, 0);
                    }
                }
            }

            @Override
            public void onError(int errorId, String string) {
                Log.e(TAG, "网络异常 : " + string + "(" + errorId + ")");
                if (mOnCallEventNotifyListener != null) {
                    mOnCallEventNotifyListener.onMakeCallFailed(null, 0);
                }
            }
        });

        return callId;
    }

    /**
     * Shared by caller and callee. It joins as a tourist identified by the login name and display
     * name, then continues in joinMeeting once the SDK hands back a MeetingService. The phone
     * argument matters only on the caller path.
     */
    public void joinVideoVoip(MeetingServiceRequest request, final String mtgId, final String phone, final boolean isMySelfCreate) {
        Log.i(TAG, "joinVideoVoip : mtgId = " + mtgId);

        TouristInfo tourist = new TouristInfo();
        tourist.id = IMUtil.getMineLoginName();
        tourist.realName = GlobalConfig.user_displayname;
        manageService.CreateMeetingServiceByTourist(tourist, request, new MeetingServiceListener() {

            @Override
            public void onSuccess(MeetingService meetingService) {
                // Stored statically so that mic, camera and speaker calls and releaseCall reach
                // this meeting.
                ObralioVoIPHelper.meetingService = meetingService;
                // Without this, the local camera's frames would not arrive through
                // onReceiveVideoData to fill myselfView.
                ObralioVoIPHelper.meetingService.enableLocalVideoCallback(true);// 允许获取本地视频数据的回调

                joinMeeting(mtgId, phone, isMySelfCreate);
            }

            @Override
            public void onError(int errorId, String string) {
                Log.e(TAG, "创建会议服务失败：" + string + "(" + errorId + ")");
                if (mOnCallEventNotifyListener != null) {
                    mOnCallEventNotifyListener.onMakeCallFailed(null, 0);
                }
            }
        });
    }

    /**
     * Joins mtgId and routes every SDK meeting event into the maps, views, timers and listener.
     * Only the bitmap updates are posted to the main-thread handler here.
     */
    private void joinMeeting(final String mtgId, final String phone, final boolean isMySelfCreate) {
        Log.i(TAG, "joinMeeting : mtgId = " + mtgId);
        meetingService.JoinMeeting(new MeetingMsgListener() {

            @Override
            public void onUserLeave(String nodeID) {
                MtgUserInfo user = mapUserInfo.get(nodeID);
                if (user == null) {
                    Log.w(TAG, "onUserLeave : nodeid = " + nodeID + "; user = null");
                } else {
                    Log.i(TAG, "onUserLeave : account = " + user.account);

                    // One-to-one: any known user leaving, self included, ends the call. The
                    // release happens only when a listener is set.
                    if (mParticpantList == null) {
                        if (mOnCallEventNotifyListener != null) {
                            mOnCallEventNotifyListener.onCallReleased(mtgId);
                            releaseCall(mtgId);
                        }
                    } else {
                        // Group: the user's own leave is ignored and others are reported per
                        // account. Leavers stay in both maps.
                        if (!nodeID.equals(myselfInfo.nodeID)) {
                            if (mOnCallEventNotifyListener != null) {
                                mOnCallEventNotifyListener.onCallMemberLeave(mtgId, user.account);
                            }
                        }
                    }
                }
            }

            @Override
            public void onUserJoin(final MtgUserInfo user) {
                Log.i(TAG, "onUserJoin : account = " + user.account);
                // Recorded in both maps before anything else, so later callbacks for this node id
                // can find the user.
                mapUserInfo.put(user.nodeID, user);
                mapAccountUserInfo.put(user.account, user);
                if (user.isLocalUser) {
                    myselfInfo = user;
                } else {
                    // Hides the waiting state on the member's own view in the group layout.
                    if (mVoipViewList != null && !mVoipViewList.isEmpty()) {
                        VoipVideoView voipVideoView = mVoipViewList.get(user.account);
                        if (voipVideoView != null) {
                            voipVideoView.setWaitingShow(false);
                        }
                    }
                    // Fires for every remote user who joins, so a group call reports several
                    // answers.
                    if (mOnCallEventNotifyListener != null) {
                        mOnCallEventNotifyListener.onCallAnswered(mtgId);
                    }
                    // Only a one-to-one call stops its timers here. In a group call the timer
                    // still fires and reports members who never joined.
                    if (mParticpantList == null) {
                        timeOutHandler.removeMessages(CALL_IN);
                        timeOutHandler.removeMessages(CALL_OUT);
                    }
                    SoundPoolUtils.getInstance(Global.getInstance().getContext()).stopRing();
                }
            }

            @Override
            public void onReceiveVideoData(MtgUserInfo.UserVideoInfo videoInfo, final Bitmap bitmap) {
                // Frames from a node id not yet seen in onUserJoin are dropped.
                String nodeid = videoInfo.nodeID;
                final MtgUserInfo user = mapUserInfo.get(nodeid);
                if (user != null) {
                    if (mVoipViewList != null && !mVoipViewList.isEmpty()) {
                        // The view is looked up when the runnable runs, so a view removed in the
                        // meantime is skipped by the null check.
                        handler.post(() -> {
                            VoipVideoView voipVideoView = mVoipViewList.get(user.account);
                            if (voipVideoView != null) {
                                voipVideoView.setImageBitmap(bitmap);
                            }
                        });

                    } else {
                        // One-to-one layout: local frames go to myselfView, all others to
                        // remoteView.
                        if (user.isLocalUser) {
                            handler.post(() -> {
                                if (myselfView != null) {
                                    myselfView.setImageBitmap(bitmap);
                                }
                            });
                        } else {
                            handler.post(() -> {
                                if (remoteView != null) {
                                    remoteView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onOpenMic(String nodeID) {
                MtgUserInfo user = mapUserInfo.get(nodeID);
                if (user == null) {
                    Log.w(TAG, "onOpenMic : nodeid = " + nodeID + "; user = null");
                } else {
                    Log.i(TAG, "onOpenMic : account = " + user.account);
                    // false clears the muted indicator for this user.
                    setMuteStatus(user, false);
                    if(user.isLocalUser) {
                        if (mOnCallEventNotifyListener != null) {
                            mOnCallEventNotifyListener.onCallAudioStatus(mtgId, user.account, true);
                            // Updated only when a listener is set, like the notification beside
                            // it.
                            enableMute = false;
                        }
                    }
                }
            }

            @Override
            public void onOpenVideo(MtgUserInfo.UserVideoStatus videoStatus) {
                MtgUserInfo user = mapUserInfo.get(videoStatus.userVideoInfo.nodeID);
                if (user == null) {
                    Log.w(TAG, "onOpenVideo : nodeid = " + videoStatus.userVideoInfo.nodeID + "; user = null");
                } else {
                    Log.i(TAG, "onOpenVideo : account = " + user.account);
                    // In the one-to-one layout this also shows the view and may swap the pair (see
                    // setVideoStatus).
                    setVideoStatus(user, true);
                    if(user.isLocalUser) {
                        if (mOnCallEventNotifyListener != null) {
                            mOnCallEventNotifyListener.onCallVideoStatus(mtgId, user.account, true);
                        }
                    }
                }
            }

            @Override
            public void onNetStatus(MtgNetStatus mtgNetStatus) {
                // Only stored here. getFractionLost turns it into a quality tier.
                latency = mtgNetStatus.latency;
            }

            @Override
            public void onNetBroken() {
                Log.e(TAG, "onNetBroken");
                if (mOnCallEventNotifyListener != null) {
                    // A broken network is reported as a failed call with reason 0, and then the
                    // meeting is left.
                    mOnCallEventNotifyListener.onMakeCallFailed(mtgId, 0);
                }
                releaseCall(mtgId);
            }

            @Override
            public void onMtgTerminal() {
                Log.e(TAG, "onMtgTerminal");
                if (mOnCallEventNotifyListener != null) {
                    mOnCallEventNotifyListener.onCallReleased(mtgId);
                }
                releaseCall(mtgId);
            }

            @Override
            public void onMtgReady() {
                Log.i(TAG, "onMtgReady");
                // Unmutes and sets the camera properties as soon as the meeting is usable. The
                // camera opens only for a video call.
                setMute(false);
                initCamera(1);

                if (callType == CallType.VIDEO) {
                    controlLocalVideoEnable(true);
                }
            }

            @Override
            public void onMtgJoinResult(int resultCode) {
                Log.i(TAG, "onMtgJoinResult : errorCode = " + resultCode);
                // A nonzero code reports failure with a null id and does not leave the meeting.
                if (resultCode != 0) {
                    if (mOnCallEventNotifyListener != null) {
                        Log.e(TAG, "join conf failed (" + resultCode + ")");
                        mOnCallEventNotifyListener.onMakeCallFailed(null, 0);
                    }
                } else {
                    // The caller invites, starts the 60 s CALL_OUT timer and plays the outgoing
                    // ring. The callee only tells the server it joined.
                    if (isMySelfCreate) {
                        sendInviteNotice(mtgId, phone);
                        timeOutHandler.sendEmptyMessageDelayed(CALL_OUT, OBRALIO_TIME_OUT);
                        SoundPoolUtils.getInstance(Global.getInstance().getContext()).playOutRing(callType == CallType.VIDEO);
                    } else {
                        sendJoinNotice(mtgId);
                    }
                }
            }

            @Override
            public void onConfModeMsg(MtgConfMode confMode) {
                Log.i(TAG, "onConfModeMsg");
            }

            @Override
            public void onCloseVideo(MtgUserInfo.UserVideoStatus videoStatus) {
                MtgUserInfo user = mapUserInfo.get(videoStatus.userVideoInfo.nodeID);
                if (user == null) {
                    Log.w(TAG, "onCloseVideo : nodeid = " + videoStatus.userVideoInfo.nodeID + "; user = null");
                } else {
                    Log.i(TAG, "onCloseVideo : account = " + user.account);
                    // false hides the view in the one-to-one layout, which can trigger the swap in
                    // setVideoStatus.
                    setVideoStatus(user, false);
                    if(user.isLocalUser) {
                        if (mOnCallEventNotifyListener != null) {
                            mOnCallEventNotifyListener.onCallVideoStatus(mtgId, user.account, false);
                        }
                    }
                }
            }

            @Override
            public void onCloseMic(String nodeID) {
                MtgUserInfo user = mapUserInfo.get(nodeID);
                if (user == null) {
                    Log.w(TAG, "onCloseMic : nodeid = " + nodeID + "; user = null");
                } else {
                    Log.i(TAG, "onCloseMic : account = " + user.account);

                    // true shows the muted indicator for this user.
                    setMuteStatus(user, true);
                    if(user.isLocalUser) {
                        if (mOnCallEventNotifyListener != null) {
                            // The first local close is silent. Each later close is reported. The
                            // flag flips only when a listener is set.
                            if (!firstMuteStatus) { // 初始 mute 状态不提示用户
                                mOnCallEventNotifyListener.onCallAudioStatus(mtgId, user.account, false);
                            }
                            firstMuteStatus = false;
                            enableMute = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows or hides a user's video, either on their group view or on the one-to-one pair. In the
     * pair case myselfView, remoteView and mainView must all be set.
     */
    private void setVideoStatus(MtgUserInfo user, boolean isOpen) {
        Log.i(TAG, "setVideoStatus = " + isOpen);
        if (user != null) {
            if (mVoipViewList != null && !mVoipViewList.isEmpty()) {
                VoipVideoView voipVideoView = mVoipViewList.get(user.account);
                if (voipVideoView != null) {
                    voipVideoView.setVideoShow(isOpen);
                }
            } else {
                if (user.isLocalUser) {
                    if (myselfView != null) {
                        Log.i(TAG, "local user video = " + isOpen);
                        myselfView.setVideoShow(isOpen);
                        myselfView.setVisibility(isOpen? View.VISIBLE : View.GONE);
                    }
                } else {
                    if (remoteView != null) {
                        Log.i(TAG, "remote user video = " + isOpen);
                        remoteView.setVideoShow(isOpen);
                        remoteView.setVisibility(isOpen? View.VISIBLE : View.GONE);
                    }
                }

                // After a close, if one view of the pair is shown and the other GONE while
                // mainView is GONE, the pair is swapped. Example: remote closes, so remoteView is
                // GONE and myselfView VISIBLE. After the swap the visible view holds the
                // myselfView role, and local frames go to it.
                if (!isOpen && myselfView.getVisibility() != remoteView.getVisibility()) {
                    if (mainView.getVisibility() == View.GONE) {
                        switchGlDisplayWindow();
                    }
                }
            }
        }
    }

    /**
     * isOpen goes straight to setMuteShow, so true shows the muted state. onCloseMic passes true
     * and onOpenMic passes false.
     */
    private void setMuteStatus(MtgUserInfo user, boolean isOpen) {
        Log.i(TAG, "setMuteStatus = " + isOpen);
        if (user != null) {
            if (mVoipViewList != null && !mVoipViewList.isEmpty()) {
                VoipVideoView voipVideoView = mVoipViewList.get(user.account);
                if (voipVideoView != null) {
                    voipVideoView.setMuteShow(isOpen);
                }
            } else {
                if (user.isLocalUser) {
                    if (myselfView != null) {
                        Log.i(TAG, "local user mute = " + isOpen);
                        myselfView.setMuteShow(isOpen);
                    }
                } else {
                    if (remoteView != null) {
                        Log.i(TAG, "remote user mute = " + isOpen);
                        remoteView.setMuteShow(isOpen);
                    }
                }
            }
        }
    }

    /**
     * Asks the server to invite the peers to mtgId. The call type goes as "2" for video and "1"
     * for voice. A reply with code "001" ends the call with the busy reason.
     */
    private void sendInviteNotice(String mtgId, String phone) {
        String memberId = Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid();
        MAVoipManager.voipCallingAdd(null, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.obj != null) {
                    VoipCallingAddResponse response = (VoipCallingAddResponse) msg.obj;
                    if ("001".equals(response.getCode())) {
                        onCallFailed(mMtgId, null, YUNTX_VOIP_REASON_BUSY);
                    }
                }
            }
        }, memberId, mtgId, IMUtil.getMineLoginName(), "2", phone, callType == CallType.VIDEO? "2" : "1", "", mGoMessageChatActivityInfo, mParticpantList);
    }

    /**
     * Tells the server the caller withdrew the invite for this meeting.
     */
    private void sendCancelNotice(String mtgId) {
        String memberId = Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid();
        MAVoipManager.voipCallingCancel(null, null, memberId, mtgId);
    }

    /**
     * Tells the server this user joined mtgId. Any message delivered to the handler below,
     * whatever it contains, becomes onMakeCallFailed(mtgId, 1001) on the main thread.
     */
    private void sendJoinNotice(String mtgId) {
        String memberId = Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid();
        MAVoipManager.voipCallingJoin(null, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mOnCallEventNotifyListener != null) {
                            mOnCallEventNotifyListener.onMakeCallFailed(mtgId, 1001);
                        }
                    }
                });
            }
        }, memberId, mtgId);
    }

    /**
     * Maps latency to a fixed value instead of measuring loss, and ignores callId and isSender.
     * For example, 150 ms falls in the 81–200 tier and returns 90. The value 0 before any report
     * returns 30.
     */
    @Override
    public int getFractionLost(String callId, boolean isSender) {
        // 按往返时延分档估算网络质量
        int fractionLost = 0;
        if (latency <= 80) {
            fractionLost = 30;
        } else if (latency <= 200) {
            fractionLost = 90;
        } else {
            fractionLost = 130;
        }

        return fractionLost;
    }

    /**
     * mainView is only read for its visibility in setVideoStatus. localVideoView becomes the
     * camera preview target.
     */
    @Override
    public void setMainGL(VoipVideoView glVideoView, SurfaceView localVideoView) {
        mainView = glVideoView; // 主显窗口
        surfaceView = localVideoView;
    }
    /**
     * Also called by switchGlDisplayWindow with the two views reversed, so the roles, not the
     * objects, decide where frames go.
     */
    @Override
    public void setGlDisplayWindow(VoipVideoView glVideoViewLocal, VoipVideoView glVideoViewOther) {
        Log.i(TAG, "setGlDisplayWindow");
        myselfView = glVideoViewLocal; // 设置本地画面
        remoteView = glVideoViewOther; // 设置对方画面
    }

    /**
     * Swaps visibility and the video flag between the two views, then swaps their roles. Only
     * myselfView is checked for null, so remoteView must be set as well.
     */
    @Override
    public void switchGlDisplayWindow() {
        if (myselfView != null) {
            VoipVideoView myselfVideoView = myselfView;
            int myselfStatus = myselfView.getVisibility();
            VoipVideoView remoteVideoView = remoteView;
            int remoteStatus = remoteView.getVisibility();

            myselfView.setVisibility(remoteStatus);
            myselfView.setVideoShow(remoteStatus == View.VISIBLE);
            remoteView.setVisibility(myselfStatus);
            remoteView.setVideoShow(myselfStatus == View.VISIBLE);

            setGlDisplayWindow(remoteVideoView, myselfVideoView);
        }
    }

    /**
     * Always stores cameraIndex. The SDK receives resolution and frame rate only when a meeting
     * and own view exist and the screen is portrait. In landscape nothing is sent.
     */
    public void initCamera(int cameraIndex) {
        Log.i(TAG, "cameraIndex = " + cameraIndex);
        this.cameraIndex = cameraIndex;
        if (meetingService != null && myselfView != null) {
            Configuration mConfiguration = Global.getInstance().getContext().getResources().getConfiguration();
            int orientation = mConfiguration.orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
                meetingService.SetCameraProperty(cameraResolution, frameRate, 1);
            }
        }
    }

    /**
     * SwitchCamera takes no index. The stored index is used only by the next OpenCamera.
     */
    @Override
    public void selectCamera(final int cameraIndex) {
        Log.i(TAG, "selectCamera : cameraIndex = " + cameraIndex);
        this.cameraIndex = cameraIndex;
        if (meetingService != null) {
            meetingService.SwitchCamera(surfaceView);
        }
    }

    /**
     * Does nothing. Resolution, rate, rotation and mirroring are not applied.
     */
    @Override
    public void selectCamera(final int cameraIndex, final int cameraResolution, final int frameRate, final ECVoIPSetupManager.Rotate rotate, final boolean mirror) {
    }

    @Override
    public void getCameraCapability() {
    }

    /**
     * Reports leaving to the server before the local meeting is torn down.
     */
    @Override
    public void leaveCall(String callId) {
        Log.i(TAG, "leaveCall : mtgId = " + callId);
        String memberId = Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid();
        MAVoipManager.voipCallingOut(null, null, memberId, callId);
        releaseCall(callId);
    }

    /**
     * Joins as callee (isMySelfCreate false), so no invite is sent and im_account goes unused. The
     * ring stops at once, before the join completes, while the CALL_IN timer runs until a remote
     * user joins or the call is released.
     */
    @Override
    public void acceptCall(String callId) {
        Log.i(TAG, "acceptCall : mtgId = " + callId);
        MeetingServiceRequest request = new MeetingServiceRequest();
        request.mtgId = callId;
        joinVideoVoip(request, callId, GlobalConfig.im_account, false);
        SoundPoolUtils.getInstance(Global.getInstance().getContext()).stopRing();
    }

    /**
     * Reports the rejection to the server, then clears local state, although no meeting was
     * joined.
     */
    @Override
    public void rejectCall(String callId) {
        Log.i(TAG, "rejectCall : mtgId = " + callId);
        String memberId = Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid();
        MAVoipManager.voipCallingReject(null, null, memberId, callId);
        releaseCall(callId);
    }

    @Override
    public void cancelCall(String callId) {
        Log.i(TAG, "cancelCall : mtgId = " + callId);
        sendCancelNotice(callId);
        releaseCall(callId);
    }

    /**
     * Cancels both timers first so a pending timeout cannot fire on a finished call. A second
     * release skips LeaveMeeting because meetingService is already null.
     */
    @Override
    public void releaseCall(String callId) {
        Log.i(TAG, "releaseCall : mtgId = " + callId);
        timeOutHandler.removeMessages(CALL_IN);
        timeOutHandler.removeMessages(CALL_OUT);

        if (meetingService != null) {
            meetingService.LeaveMeeting();
            meetingService = null;
        }
        SoundPoolUtils.getInstance(Global.getInstance().getContext()).stopRing();

        // Resets per-call state but keeps manageService, so the next call needs no new init.
        onFinish();
    }

    /**
     * Ignores ids other than the current meeting, including stale ones after onFinish.
     */
    @Override
    public void onCallFailed(String callId, String from, int reason) {
        Log.i(TAG, "onCallFailed : mtgId = " + callId + "; reason = " + reason);
        if (StringUtils.isEmpty(callId) || !callId.equals(mMtgId)) {
            return;
        }
        // In a group call, a reason other than 1002 only reports that member and keeps the call
        // running. Reason 1002, or any failure in a one-to-one call, ends the call.
        if (mParticpantList != null && reason != 1002) {  // 群呼时，超过呼叫时长才全部取消呼叫
            if (mOnCallEventNotifyListener != null) {
                mOnCallEventNotifyListener.onCallMemberLeave(mMtgId, from);
            }
        } else {
            if (mOnCallEventNotifyListener != null) {
                // Posted so the listener hears the failure on the main thread.
                handler.post(() -> {
                    mOnCallEventNotifyListener.onMakeCallFailed(callId, reason);
                });
            }
            // Busy plays the busy tone after the ring stops. Every other reason just stops the
            // ring.
            if (reason == YUNTX_VOIP_REASON_BUSY) {
                SoundPoolUtils.getInstance(Global.getInstance().getContext()).stopRing();
                SoundPoolUtils.getInstance(Global.getInstance().getContext()).playBusyRing(callType == CallType.VIDEO);
            } else {
                SoundPoolUtils.getInstance(Global.getInstance().getContext()).stopRing();
            }
            releaseCall(callId);
        }
    }

    /**
     * Sets up state for a pushed incoming call and arms the CALL_IN timer. With no answer in 60 s,
     * the handler fails the call without sending an overtime notice.
     */
    @Override
    public void onCallIn(String callId, CallType callType, GoMessageChatActivityInfo info,
                         ArrayList<IMGroupMemberInfo> participantList) {
        Log.i(TAG, "onCallIn : mtgId = " + callId + "; calltype = " + callType);
        mMtgId = callId;
        this.callType = callType;
        mGoMessageChatActivityInfo = info;
        mParticpantList = participantList;
        timeOutHandler.sendEmptyMessageDelayed(CALL_IN, OBRALIO_TIME_OUT);
        SoundPoolUtils.getInstance(Global.getInstance().getContext()).playPhoneRing(callType == CallType.VIDEO);
    }

    /**
     * Resets everything the callbacks fill. mParticpantList and mGoMessageChatActivityInfo remain
     * until the next makeCall or onCallIn replaces them.
     */
    private void onFinish() {
        Log.i(TAG, "onFinish");
        cameraIndex = 1;
        mapUserInfo.clear();
        mapAccountUserInfo.clear();
        myselfInfo = null;
        callType = CallType.VOICE;
        mainView = null;
        myselfView = null;
        remoteView = null;
        surfaceView = null;
        enableSpeaker = true;
        enableMute = false;
        firstMuteStatus = true;
        // Cleared last, so later onCallFailed calls for this meeting are ignored.
        mMtgId = null;
    }
}
