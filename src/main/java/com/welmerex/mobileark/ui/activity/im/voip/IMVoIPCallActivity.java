/*
 * Runs the screen for a one-to-one VoIP audio or video call, either placed by this user or
 * received, and hands group invitations off to a group call screen. onCreate marks the shared
 * helper busy, then initData reads the intent, initView sets up the panels, initEvent wires the
 * listeners, and initCall places or announces the call. Call events from the singleton helper then
 * drive the screen: an answer starts a one-second timer, while a failure, release or member loss
 * calls back(). back() animates the panels and finishes a second later. The fields isCalling,
 * isShowOperateView and mCallId carry the call state between these callbacks, and a proximity
 * sensor with a wake lock darkens the screen while the call is live.
 */
package com.welmerex.mobileark.ui.activity.im.voip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.util.ImActivitUtil;
import com.welmerex.im.yuntx.voip.BaseVoIPHelper;
import com.welmerex.im.yuntx.voip.BaseVoIPHelper.CallType;
import com.welmerex.im.yuntx.voip.CallFailReason;
import com.welmerex.im.yuntx.voip.OnCallEventNotifyListener;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.VoipVideoView;
import com.welmerex.mobileark.ui.widget.voip.VoipHeadInfoView;
import com.welmerex.mobileark.ui.widget.voip.VoipOperateView;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.voip.model.VoipMsgPushModel;
import com.welmerex.mplus.R;
import com.welmerex.util.DateUtil;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.welmerex.voiceassistant.VoiceAssistantData;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;

/**
 * Serves as the click listener for the main video view and the outer call layout, and as the
 * proximity sensor listener that onResume registers.
 */
public class IMVoIPCallActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {

    private static final String TAG = IMVoIPCallActivity.class.getSimpleName();

    public static final int MESSAGECGAT_CAMERACALL_PERM = 103;

    // 对方姓名
    public static final String EXTRA_CALL_NAME = "con.welmerex.mplus.VoIP_CALL_NAME";
    // 对方IM账号
    public static final String EXTRA_CALL_NUMBER = "con.welmerex.mplus.VoIP_CALL_NUMBER";
    // true: call in; false: call out
    public static final String EXTRA_INCOMING_CALL = "com.welmerex.mplus.VoIP_INCOMING_CALL";
    // 对方人员信息
    public static final String EXTRA_CALL_PERSONINFO = "extra_call_personinfo";

    // 对方IM账号
    protected String mRecieverAccount;
    // 对方人员信息
    protected EnterDetailInfo mPersonInfo;
    // 对方姓名
    protected String mRecieverName;
    // 是否开启摄像头
    protected boolean isOpenCamera = false;
    // 是否执行返回动画
    private boolean isDoBackAnimation = false;
    // 是否在通话状态
    private boolean isCalling = false;
    // 是否是呼入方
    protected boolean mIncomingCall = false;
    // 通话ID
    protected String mCallId;
    // 通话时长
    private long callTime = 0;
    // 视频呼叫类型
    protected CallType mCallType;
    // 摄像头id
    private int cameraIndex = 1;
    // 通话操作界面
    private VoipOperateView callingOperateLL;
    // 通话信息界面
    private VoipHeadInfoView callingHeadInfoLL;
    // 视频通话主视图
    private VoipVideoView mainVideoLayout;
    // 视频通话小视图
    private VoipVideoView smallVideoLayout;
    // SurfaceView
    private SurfaceView surfaceView;
    // 通话主界面（点击用于显示或隐藏通话操作界面）
    private View voipCallLayout;
    // 是否显示操作界面
    private boolean isShowOperateView = false;
    /**
     * Margin of 5 dp in pixels; together with the screen size it sets where the small video window
     * snaps after a drag.
     */
    private int videoMargin;
    private int screenWidth;
    private int screenHeight;

    /**
     * mManager, powerManager and wakeLock are set only when the intent has extras, so mManager
     * stays null otherwise; onDestroy checks it before touching the lock.
     */
    private SensorManager mManager;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    // 呼入方信息
    VoipMsgPushModel mVoipMsgPushModel;
    /**
     * Gesture detector fed by the small window's touch listener, so a single tap on that window
     * swaps the two video streams.
     */
    private GestureDetectorCompat mDetector;

    @Override
    public void initHandler(Message msg) {
        Log.i(TAG, "initHandler");
    }

    @Override
    public void initLayout() {
        Log.i(TAG, "initLayout");
        setContentView(R.layout.mobark_activity_im_voip_call);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult : requestCode = " + requestCode + "; resultCode = " + resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        BaseVoIPHelper.getInstance().setBusy(true);
        setWindowFlags();
        if (!BaseVoIPHelper.getInstance().isUIShowing()) {
            BaseVoIPHelper.getInstance().init(this);
        }
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initEvent();
        initCall(null);
    }

    /**
     * 初始化Intent
     */
    public void initData() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras the screen finishes and returns early, leaving the sensor manager and
        // wake lock unset.
        if (extras == null) {
            this.finish();
            return;
        } else {
            mManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            this.powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
            // While held, this lock type turns the screen off when the proximity sensor reports
            // near. onSensorChanged acquires and releases it.
            this.wakeLock = this.powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    IMVoIPCallActivity.class.getName());

            videoMargin = ViewUtil.dip2px(this, 5);
            screenWidth = ViewUtil.getWindowWidth(this);
            screenHeight = ViewUtil.getWindowHeight(this);
            mIncomingCall = intent.getBooleanExtra(EXTRA_INCOMING_CALL, false);
            // The helper works out audio or video from the intent, using the call direction.
            mCallType = BaseVoIPHelper.getInstance().getCallType(intent, mIncomingCall);
            // Only one set of fields is filled: incoming calls read the call id and push model
            // under the com.ccp.phone keys, and outgoing calls read the name, account and person
            // info.
            if (mIncomingCall) {
                mCallId = intent.getStringExtra("com.ccp.phone.callId");
                mVoipMsgPushModel = (VoipMsgPushModel) intent.getSerializableExtra("com.ccp.phone.remote");
            } else {
                mRecieverName = intent.getStringExtra(EXTRA_CALL_NAME);
                mRecieverAccount = intent.getStringExtra(EXTRA_CALL_NUMBER);
                mPersonInfo = (EnterDetailInfo) intent.getSerializableExtra(EXTRA_CALL_PERSONINFO);
            }
        }
    }

    /**
     * 初始化界面
     */
    public void initView() {
        // 设置该界面不能从边缘向右滑动返回上一页面
        setSwipeBackEnable(false);
        // 通话主界面
        voipCallLayout = this.findViewById(R.id.voip_call_layout);

        // 来电或去电： 接听/拒绝/取消
        callingOperateLL = (VoipOperateView) findViewById(R.id.mobark_calling_operate);
        callingOperateLL.setCallType(mCallType);

        // 头像和通话状态
        callingHeadInfoLL = (VoipHeadInfoView) findViewById(R.id.mobark_head_info);

        mainVideoLayout = (VoipVideoView) findViewById(R.id.mobark_video_main);
        mainVideoLayout.showViewByViewMode(2);
        // Both video views start with their waiting indicator hidden.
        mainVideoLayout.setWaitingShow(false);

        smallVideoLayout = (VoipVideoView) findViewById(R.id.mobark_video_small);
        smallVideoLayout.showViewByViewMode(2);
        smallVideoLayout.setWaitingShow(false);

        surfaceView = (SurfaceView) findViewById(R.id.video_surface_view);

        // Incoming calls show accept and reject controls and the caller taken from the push model.
        // Outgoing calls show the in-call controls and the callee's name and info.
        if (mIncomingCall) {
            // 显示来电时相关内容
            callingOperateLL.showIncomeView(3);
            callingHeadInfoLL.isIncoming(mVoipMsgPushModel);
        } else {
            // 显示去电时相关内容
            callingOperateLL.showOperateView(1);
            callingHeadInfoLL.isOutGoing(mCallType, mRecieverName, mPersonInfo);
        }
    }

    /**
     * 初始化事件：点击/触屏
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initEvent() {
        // 设置主界面响应touch事件
        mainVideoLayout.setOnClickListener(this);
        // Both views go to onClick, which toggles the head and operate panels.
        voipCallLayout.setOnClickListener(this);
        // 切换视频画面时响应touch事件
        mDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.i(TAG, "switchGlDisplayWindow");
                BaseVoIPHelper.getInstance().switchGlDisplayWindow();
                return super.onSingleTapUp(e);
            }
        });

        // 通话信息界面->初始化电话
        callingHeadInfoLL.setOnInitCallListener(ids -> {
            initCall(ids);
        });

        // 通话信息界面->摄像头切换
        callingHeadInfoLL.setOnCameraChangeListener(v -> {
            Log.i(TAG, "onCameraSwitchClick");
            try {
                // Flips cameraIndex between 1 and 0 before asking the helper to switch. If
                // selectCamera throws, a video alert is shown and the index stays flipped.
                if (cameraIndex == 1) {
                    cameraIndex = 0;
                } else {
                    cameraIndex = 1;
                }
                BaseVoIPHelper.getInstance().selectCamera(cameraIndex);
            } catch (Exception e) {
                showVideoAlert();
            }
        });

        // 来电操作：接听或拒绝
        callingOperateLL.setOnIncomeViewClickListener(new VoipOperateView.OnIncomeViewClickListener() {

            @Override
            public void onAccept(View view) {
                Log.i(TAG, "onAccept");
                // Asks for camera and microphone together. The accept path below runs only when
                // requestPermission returns true; otherwise acceptCall is left to the permission
                // callback bound to MESSAGECGAT_CAMERACALL_PERM.
                if (PermissionsUtils.requestPermission(IMVoIPCallActivity.this, MESSAGECGAT_CAMERACALL_PERM,
                        new String[][]{{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}})) {
                    // An empty group id means a one-to-one call, which is accepted here. Otherwise
                    // the group voice screen opens with the group name, id, current participants
                    // and meeting id, and any exception shows an audio-unavailable toast.
                    if (StringUtils.isEmpty(mVoipMsgPushModel.groupid)) {
                        acceptCall();
                    } else {
                        try {
                            GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(true,
                                    "imfragment", "", mVoipMsgPushModel.groupname, mVoipMsgPushModel.groupid);
                            ImActivitUtil.startGroupVoiceCallActivity(IMVoIPCallActivity.this, msgChatInfo, callingHeadInfoLL.getParticipantList(), true, mVoipMsgPushModel.meetingid);
                        } catch (Exception e) {
                            showToast(Utils.getString(R.string.audio_not_canuse));
                        }

                    }
                }
            }

            @Override
            public void onRejectClick(View view) {
                Log.i(TAG, "onRejectClick");
                // Rejects the call by its id, then runs the closing animation and finish.
                BaseVoIPHelper.getInstance().rejectCall(mCallId);
                back();
            }

        });

        // 通话中操作：扬声器外放、静音、开启/关闭摄像头和挂断
        callingOperateLL.setOnOperateViewClickListener(new VoipOperateView.OnOperateViewClickListener() {

            @Override
            public void onCloseClick(View view) {
                Log.i(TAG, "onCloseClick");
                // isCalling tells a hang-up after answer (leave the call) apart from a cancel
                // before the other side answered.
                if (isCalling) {
                    BaseVoIPHelper.getInstance().leaveCall(mCallId);
                } else {
                    BaseVoIPHelper.getInstance().cancelCall(mCallId);
                }
                back();
            }

            @Override
            public void onSpeakerClick(View view) {
                Log.i(TAG, "onSpeakerClick");
                // Reads the helper's current speaker state, sets the opposite, and mirrors it on
                // the button. hideOperateView then restarts the auto-hide countdown.
                boolean isSpeakerOpen = BaseVoIPHelper.getInstance().getLoudSpeakerStatus();
                BaseVoIPHelper.getInstance().enableLoudSpeaker(!isSpeakerOpen);
                callingOperateLL.enableLoudSpeaker(!isSpeakerOpen);
                hideOperateView();
            }

            @Override
            public void onSilenceClick(View view) {
                Log.i(TAG, "onSilenceClick");
                // Same toggle pattern for mute: the helper holds the true state and the panel only
                // mirrors it.
                boolean isMute = BaseVoIPHelper.getInstance().getMuteStatus();
                BaseVoIPHelper.getInstance().setMute(!isMute);
                callingOperateLL.setMute(!isMute);
                hideOperateView();

            }

            @Override
            public void onCameraClick(View view) {
                Log.i(TAG, "onCameraClick");
                // Here the local flag is the source of truth, and the helper and the button both
                // follow it.
                isOpenCamera = !isOpenCamera;
                BaseVoIPHelper.getInstance().controlLocalVideoEnable(isOpenCamera);
                callingOperateLL.controlLocalVideoEnable(isOpenCamera);
                hideOperateView();
            }
        });

        //调整小窗口的位置
        smallVideoLayout.setOnTouchListener(new View.OnTouchListener() {

            // Raw screen coordinates of the last touch point, so each move shifts the window by
            // the finger's travel since the previous event.
            private float xLast;
            private float yLast;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录初试坐标
                        xLast = event.getRawX();
                        yLast = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 在拖动的地方移动小窗口
                        float xMove = event.getRawX();
                        float yMove = event.getRawY();
                        // Adds the finger's movement since the last event to the view's position.
                        // For example, a raw x going from 400 to 430 moves the window 30 px right.
                        v.setX(v.getX() + xMove - xLast);
                        v.setY(v.getY() + (yMove - yLast));
                        // 移动之后，初始坐标需要重设
                        xLast = xMove;
                        yLast = yMove;
                        break;
                    // On release the window snaps sideways. Past the screen's middle it goes to
                    // the right edge minus its width and margin, otherwise to the left margin.
                    // With width 1080, a 300 px window and a 15 px margin, a release at x 700 puts
                    // it at 765.
                    case MotionEvent.ACTION_UP:
                        float xUp = event.getRawX();
                        if (xUp > screenWidth / 2) {
                            xUp = screenWidth - v.getWidth() - videoMargin;
                        } else {
                            xUp = videoMargin;
                        }
                        float yUp = v.getY();
                        // 移动到最顶部后距离一定的margin
                        if (v.getY() < videoMargin) {
                            yUp = videoMargin;
                        } else if (v.getY() > screenHeight - v.getHeight() - videoMargin) {
                            yUp = mainVideoLayout.getBottom() - v.getHeight() - videoMargin;
                        }
                        // 设置到两边
                        v.setX(xUp);
                        v.setY(yUp);
                        break;
                }
                // Every touch event is also given to the detector, so a tap with no drag reaches
                // onSingleTapUp.
                return mDetector.onTouchEvent(event);
            }

        });

        // 设置通话状态监听回调：呼叫，主叫是否接通，被叫是否振铃等
        BaseVoIPHelper.getInstance().setOnCallEventNotifyListener(new OnCallEventNotifyListener() {

            @Override
            public void onCallMake(String callId) {
                Log.i(TAG, "onCallMake : callId = " + callId);
                // Stores the id the helper reports, which may replace the one makeCall returned.
                mCallId = callId;
            }

            @Override
            public void onCallProceeding(String callId) {
                Log.i(TAG, "onCallProceeding : callId = " + callId);
                callingHeadInfoLL.setState(R.string.im_voip_wait);
            }

            @Override
            public void onCallAlerting(String callId) {
                Log.i(TAG, "onCallAlerting : callId = " + callId);
                callingHeadInfoLL.setState(R.string.im_voip_wait);
            }

            @Override
            public void onCallAnswered(String callId) {
                Log.i(TAG, "onCallAnswered : callId = " + callId);
                // isCalling becomes true, which enables proximity handling, hang-up via leaveCall
                // and video auto-hide. The state first shows zero elapsed time, and the first
                // timer tick is due after 1000 ms.
                isCalling = true;
                callingHeadInfoLL.setState(DateUtil.timeFormat(callTime));
                callingHeadInfoLL.setSignalState(BaseVoIPHelper.getInstance().getFractionLost(callId, CallType.VIDEO.equals(mCallType)));
                callTimeHandler.sendEmptyMessageDelayed(0, 1000);
                // For video calls the windows are swapped once on answer and the panels' auto-hide
                // is scheduled.
                if (CallType.VIDEO.equals(mCallType)) {
                    BaseVoIPHelper.getInstance().switchGlDisplayWindow();
                    hideOperateView();
                }
                callingHeadInfoLL.setCallType(mCallType);
                callingOperateLL.showOperateView();
            }

            @Override
            public void onMakeCallFailed(String callId, int reason) {
                Log.i(TAG, "onMakeCallFailed : callId = " + callId + "; reason = " + reason);
                // The reason text is shown, then back() finishes the screen after its one-second
                // animation.
                callingHeadInfoLL.setState(CallFailReason.getCallFailReason(reason));
                back();
            }

            @Override
            public void onCallReleased(String callId) {
                Log.i(TAG, "onCallReleased : callId = " + callId);
                back();
            }

            @Override
            public void onCallMemberTimeout(String callId, String account) {
                Log.i(TAG, "onCallMemberTimeout : callId = " + callId + "; account = " + account);
                // 呼出时没有呼入方信息，按单人通话处理
                if (mVoipMsgPushModel == null || StringUtils.isEmpty(mVoipMsgPushModel.groupid)) {
                    back();
                } else {
                    callingHeadInfoLL.removeParticipant(account);
                    if (callingHeadInfoLL.getParticipantList().size() <= 1) {
                        back();
                    }
                }
            }

            @Override
            public void onCallMemberLeave(String callId, String account) {
                Log.i(TAG, "onCallMemberLeave : callId = " + callId + "; account = " + account);
                // A member leaving is handled exactly like a member timing out.
                onCallMemberTimeout(callId, account);
            }

            @Override
            public void onCallVideoStatus(String callId, String account, boolean isOpen) {
                Log.i(TAG, "onCallVideoStatus : callId = " + callId + "; account = " + account + "; isOpen = " + isOpen);
                // The reported video state overwrites the local camera flag and the camera button.
                isOpenCamera = isOpen;
                callingOperateLL.controlLocalVideoEnable(isOpenCamera);
            }

            @Override
            public void onCallAudioStatus(String callId, String account, boolean isOpen) {
                Log.i(TAG, "onCallAudioStatus : callId = " + callId + "; account = " + account + "; isOpen = " + isOpen);
                // An open audio stream means not muted, so the flag is inverted for the button.
                callingOperateLL.setMute(!isOpen);
            }
        });
    }

    /**
     * 初始化电话（接听或呼出）
     */
    public void initCall(ArrayList<IMGroupMemberInfo> participantList) {
        Log.i(TAG, "initCall");

        // An incoming call with an empty call id skips onCallIn, but video setup below still runs.
        if (mIncomingCall) {// 呼入
            if (!TextUtils.isEmpty(mCallId)) {
                BaseVoIPHelper.getInstance().onCallIn(mCallId, mCallType, null, participantList);
            }

        } else {// 呼出
            // An outgoing call with no account shows an error and finishes before any call is
            // placed.
            if (TextUtils.isEmpty(mRecieverAccount)) {
                showToast(R.string.ec_call_number_error);
                finish();
                return;
            }
            BaseVoIPHelper.getInstance().setPhoneInfo();
            // The returned id is used for cancel or leave until onCallMake reports another.
            mCallId = BaseVoIPHelper.getInstance().makeCall(mCallType, mRecieverAccount, null, null);
            callingHeadInfoLL.setState(R.string.im_voip_wait);
        }

        if (mCallType.equals(CallType.VIDEO)) {// 初始化视频通话
            initVideo();
        }
    }

    /**
     * 初始化视频通话
     */
    public void initVideo() {
        Log.i(TAG, "initVideo");
        // 获取摄像头能力
        BaseVoIPHelper.getInstance().getCameraCapability();
        // Reset to 1 so the camera toggle starts from a known state.
        cameraIndex = 1;

        // 切换本地预览视频和远端主控视频
        smallVideoLayout.setGlTypePreview();//surfaceview 设置
        mainVideoLayout.setGlTypeRemote();//surfaceview 设置
        BaseVoIPHelper.getInstance().setMainGL(mainVideoLayout, surfaceView);
        BaseVoIPHelper.getInstance().setGlDisplayWindow(mainVideoLayout, smallVideoLayout);
        // 默认开启扬声器
        BaseVoIPHelper.getInstance().enableLoudSpeaker(true);
        callingOperateLL.enableLoudSpeaker(true);
        // The panels are visible at start, so the flag starts true and the first tap hides them.
        isShowOperateView = true;
        isOpenCamera = true;
    }

    /**
     * 返回
     */
    public void back() {
        // The flag makes back() run only once, so several end events in a row (failure then
        // release, say) schedule a single finish. It stops the call timer, animates both panels,
        // finishes after 1000 ms and clears mCallId.
        if (!isDoBackAnimation) {
            Log.i(TAG, "back");
            callTimeHandler.removeMessages(0);
            callingOperateLL.doAnimation(2);
            callingHeadInfoLL.doAnimation(2);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
            isDoBackAnimation = true;
            mCallId = null;
        }
    }

    //隐藏操作界面
    private Handler hideOperateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the head and operate panels and clears the shown flag.
            if (isShowOperateView) {
                Log.i(TAG, "hideOperateHandler");
                callingHeadInfoLL.setVisibility(View.GONE);
                callingOperateLL.setVisibility(View.GONE);
                isShowOperateView = false;
            }
        }

    };

    //设置10秒后隐藏操作界面
    public void hideOperateView() {
        Log.i(TAG, "hideOperateView");
        // Applies only to video calls in progress with the panels shown. Removing the pending
        // message first restarts the 10-second countdown instead of stacking a second one.
        if (isShowOperateView && CallType.VIDEO.equals(mCallType) && isCalling) {
            hideOperateHandler.removeMessages(0);
            hideOperateHandler.sendEmptyMessageDelayed(0, 10000);
        }
    }

    //设置操作界面显示及隐藏
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voip_call_layout: // 通话界面
            case R.id.mobark_video_main: // 视频通话主视图
                // A tap while the panels are shown hides them and cancels any pending auto-hide. A
                // tap while they are hidden shows them with an animation and schedules a hide
                // after 10 s.
                if (isShowOperateView) {
                    // 隐藏操作界面
                    Log.i(TAG, "onClick : hideOperateView");
                    hideOperateHandler.removeMessages(0);
                    callingHeadInfoLL.setVisibility(View.GONE);
                    callingOperateLL.setVisibility(View.GONE);
                    isShowOperateView = false;
                } else {
                    // 显示操作界面
                    Log.i(TAG, "onClick : showOperateView");
                    callingHeadInfoLL.setVisibility(View.VISIBLE);
                    callingOperateLL.setVisibility(View.VISIBLE);
                    callingHeadInfoLL.doAnimation(6);
                    callingOperateLL.doAnimation(6);
                    hideOperateHandler.sendEmptyMessageDelayed(0, 10000);
                    isShowOperateView = true;
                }
                break;
            default:
                break;
        }
    }

    //接听来电
    @AfterPermissionGranted(MESSAGECGAT_CAMERACALL_PERM)
    public void acceptCall() {
        // Runs both straight from the accept button and through the permission callback; it
        // accepts by the stored call id and switches to in-call controls.
        BaseVoIPHelper.getInstance().acceptCall(mCallId);
        callingOperateLL.showOperateView();
    }

    //设置时间计时循环
    private Handler callTimeHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // callTime counts milliseconds in steps of 1000 and is shown in seconds: after 65
            // ticks it is 65000 and the display is formatted from 65. Each tick also refreshes the
            // signal state and schedules the next one, until back() or onDestroy removes message
            // 0.
            callTime += 1000;
            Log.i(TAG, "callTimeHandler : callTime = " + callTime);
            callingHeadInfoLL.setSignalState(BaseVoIPHelper.getInstance().getFractionLost(mCallId, CallType.VIDEO.equals(mCallType)));
            callingHeadInfoLL.setState(DateUtil.timeFormat(callTime / 1000));
            callTimeHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    //控制手机返回键不响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. A fresh press is consumed, and only repeats and
        // other keys reach the default handling.
        return (keyCode == 4 && event.getRepeatCount() == 0 ? true : super.onKeyDown(keyCode, event));
    }

    //注册距离传感器监听
    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered only in onDestroy.
        this.mManager.registerListener(this, this.mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), 3);
    }

    //停止语音唤醒服务
    @Override
    protected void startWakeUp() {
        // The wake-up service is looked up by class name and stopped; if the lookup fails, the
        // stack trace is printed. The voice assistant flag is then cleared either way.
        try {
            Intent intent = new Intent(this, Class.forName("voiceassistant.WakeUpService"));
            stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VoiceAssistantData.setAL(false);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Clears the busy flag set in onCreate and stops the call timer. The wake lock and sensor
        // are touched only when initData got as far as creating them.
        BaseVoIPHelper.getInstance().setBusy(false);
        callTimeHandler.removeMessages(0);
        if (mManager != null) {
            this.wakeLock.setReferenceCounted(false);
            this.wakeLock.release();
            this.mManager.unregisterListener(this);
        }
    }

    //传感器变化
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are ignored until the call is answered. A reading of exactly zero acquires the
        // lock so the screen goes off, and any other reading releases it; the isHeld checks stop a
        // second acquire or release.
        if (isCalling) {
            float[] its = event.values;
            Log.d(TAG, "its array:" + its + "sensor type :" + event.sensor.getType() + " proximity type:" + Sensor.TYPE_PROXIMITY);
            if ((its != null) && (event.sensor.getType() == Sensor.TYPE_PROXIMITY)) {
                System.out.println("its[0]:" + its[0]);
                if (its[0] == 0.0D) {
                    Log.d(TAG, "hands up");
                    if (!this.wakeLock.isHeld()) {
                        this.wakeLock.acquire();
                    }
                } else {
                    Log.d(TAG, "hands moved");
                    if (this.wakeLock.isHeld()) {
                        this.wakeLock.setReferenceCounted(false);
                        this.wakeLock.release();
                    }
                }
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
