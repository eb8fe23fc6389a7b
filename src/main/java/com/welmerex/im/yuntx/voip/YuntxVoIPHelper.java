/*
 * Connects the app to the ECDevice voice and video SDK: it initializes the SDK, logs in with the
 * configured app id and token, and passes the SDK's call-state events on to the base class's
 * listener. Control runs from init to initLogin to the connect-state callback, which sets the
 * static isYuntxLogin flag; makeCall checks that flag before placing a call, and logout clears it.
 * Call control, audio and camera methods forward to the SDK's call and setup managers.
 * getCameraCapability must run before selectCamera(int), because it fills the two capability
 * fields that method reads.
 */
package com.welmerex.im.yuntx.voip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.im.voip.IMVoIPCallActivity;
import com.welmerex.mobileark.ui.widget.VoipVideoView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMVoIPUtil;
import com.yuntongxun.ecsdk.CallStatisticsInfo;
import com.yuntongxun.ecsdk.CameraCapability;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

import java.util.ArrayList;

public class YuntxVoIPHelper extends BaseVoIPHelper {
	public static final String TAG = YuntxVoIPHelper.class.getSimpleName();

	/**
	 * Static, so every instance and caller shares one login state; makeCall places a call only
	 * while it is true.
	 */
	public static boolean isYuntxLogin = false;//容联音视频SDK是否登陆成功

	/**
	 * Set by getCameraCapability and null until that method finds a camera with index 1;
	 * selectCamera(int) dereferences it, so it must be filled first.
	 */
	private CameraCapability fontCameraCapability;//前置摄像头分辨率、帧数
	private CameraCapability backCameraCapability;//后置摄像头分辨率、帧数

	@Override
	public void init(Context context) {
		// Only the first call initializes the SDK; later calls do nothing. An init error is
		// ignored and no call listener is registered.
		if(!ECDevice.isInitialized()){
			ECDevice.initial(context, new ECDevice.InitListener() {
				@Override
				public void onInitialized() {
					initCallBack();
				}
				@Override
				public void onError(Exception exception) {
				}
			});
		}
	}
	@Override
	public void init(final Context context,final String loginId, final String nickname, final String phoneNum) {
		// If the SDK is already up, login starts at once instead of waiting for the init callback.
		if(!ECDevice.isInitialized()){
			ECDevice.initial(context, new ECDevice.InitListener() {
				@Override
				public void onInitialized() {
					//设置登录参数监听
					initLogin(context, loginId, nickname, phoneNum);
				}

				@Override
				public void onError(Exception exception) {
					Log.e(TAG, "初始化SDK失败" + exception.getMessage());
				}
			});
		}else{
			initLogin(context, loginId, nickname, phoneNum);
		}
	}

	@Override
	public void initLogin(Context context, String loginId, String nickname, String phoneNum){
		// Without both an app id and a token, no login is attempted and isYuntxLogin keeps its
		// current value.
		if (TextUtils.isEmpty(GlobalConfig.avsAppid) || TextUtils.isEmpty(GlobalConfig.avsAppToken)) {
			return;
		}
		ECVoIPSetupManager setup = ECDevice.getECVoIPSetupManager();
		if(setup != null){
			//音视频相关铃声文件URL
			setup.setInComingRingUrl(true, "assets://phonering.mp3");
			setup.setOutGoingRingUrl(true, "assets://ringback.mp3");
			setup.setBusyRingTone(true, "assets://busy.mp3");
		}
		Log.e(TAG, "初始化SDK成功");
		ECInitParams params = null;
		params = ECInitParams.createParams();//创建登陆参数
		params.setUserid(loginId);//设置登录账号
		params.setAppKey(GlobalConfig.avsAppid);
		params.setToken(GlobalConfig.avsAppToken);
		params.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);//设置登陆方式
		params.setMode(ECInitParams.LoginMode.FORCE_LOGIN);//设置登陆模式
		// Registered before ECDevice.login, so the connect result of this login is what updates
		// isYuntxLogin.
		ECDevice.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {
			public void onConnect() {

			}

			public void onDisconnect(ECError error) {
			}

			/**
			 * 通知当前连接状态,可根据ECConnectState判断是否连接成功
			 * @param state 连接状态
			 * @param error 错误码
			 */
			public void onConnectState(ECDevice.ECConnectState state, ECError error) {
				if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
					// Error 175004 is logged apart from other failures; both paths clear the login
					// flag.
					if (error.errorCode == 175004) {
						//账号异地登陆
						Log.e(TAG, "==帐号异地登陆");
					} else {
						//连接状态失败
						Log.e(TAG, "==其他登录失败,错误码：" + error.errorCode);
					}
					isYuntxLogin = false;
					return;
				} else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
					Log.e(TAG, "==登陆成功");
					// On success the SDK nickname is set from the user's display name before the
					// flag turns true.
					setPersonInfo(GlobalConfig.user_displayname);
					// This flag is set only here. Within this class it is cleared by the
					// logout callback and by a failed connection.
					isYuntxLogin = true;
				}}
		});
		// Registers the call listener again, so a login that follows init(Context) still receives
		// call events.
		initCallBack();
		Intent intent = new Intent(context, IMVoIPCallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated logins
		// update it instead of creating new ones.
		PendingIntent pending = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		ECDevice.setPendingIntent(pending);
		// If the parameters fail validation, login is skipped silently and the flag keeps its
		// current value.
		if(params.validate()){
			ECDevice.login(params);
		}
	}

	@Override
	public void initCallBack(){
		ECVoIPCallManager callInterface = ECDevice.getECVoIPCallManager();
		//设置VoIP通话监听
		if(callInterface != null) {
			// Each known state is forwarded by call id to mOnCallEventNotifyListener when one is
			// set; with no listener the event is only logged, and released events are not logged
			// at all.
			callInterface.setOnVoIPCallListener(new SubVoIPCallback() {
				public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
					if (voipCall == null) {
						Log.e(TAG, "handle call event error , voipCall null");
						return;
					}
					ECVoIPCallManager.ECCallState callState = voipCall.callState;
					switch (callState) {
						case ECCALL_PROCEEDING: {
							//正在连接服务器处理呼叫请求，callid
							if (mOnCallEventNotifyListener != null) {
								mOnCallEventNotifyListener.onCallProceeding(voipCall.callId);
							}
							Log.e(TAG, "正在连接服务器处理呼叫请求，callid：" + voipCall.callId);
							break;
						}
						case ECCALL_ALERTING: {
							//呼叫到达对方，正在振铃，callid
							if (mOnCallEventNotifyListener != null) {
								mOnCallEventNotifyListener.onCallAlerting(voipCall.callId);
							}
							Log.e(TAG, "呼叫到达对方，正在振铃，callid：" + voipCall.callId);
							break;
						}
						case ECCALL_ANSWERED: {
							//对方接听本次呼叫,callid
							if (mOnCallEventNotifyListener != null) {
								mOnCallEventNotifyListener.onCallAnswered(voipCall.callId);
							}
							Log.e(TAG, "对方接听本次呼叫,callid：" + voipCall.callId);
							break;
						}
						case ECCALL_FAILED: {
							//呼叫失败,callid,原因码
							if (mOnCallEventNotifyListener != null) {
								// Only the failure path also passes the SDK's reason code along.
								mOnCallEventNotifyListener.onMakeCallFailed(voipCall.callId, voipCall.reason);
							}
							Log.e(TAG, "called:" + voipCall.callId + ",reason:" + voipCall.reason);
							break;
						}
						case ECCALL_RELEASED:
							if (mOnCallEventNotifyListener != null) {
								mOnCallEventNotifyListener.onCallReleased(voipCall.callId);
							}
							break;
						default: {
							Log.e(TAG, "handle call event error , callState " + callState);
						}
					}
				}
			});
		}
	}

	@Override
	public void setPersonInfo(String nickName){
		PersonInfo personInfo = new PersonInfo();
		personInfo.setNickName(nickName);
		// 设置个人资料
		ECDevice.setPersonInfo(personInfo, new ECChatManager.OnSetPersonInfoListener() {
			@Override
			public void onSetPersonInfoComplete(ECError error, int version) {
				if (200 == error.errorCode){
					//	设置个人信息成功
				}
			}
		});
	}
	/**
	 * 呼叫
	 * @param mCallType 呼叫类型
	 * @param userId 被叫用户号码
	 * @return 呼叫id
	 */
	@Override
	public String makeCall(CallType mCallType, String userId, GoMessageChatActivityInfo goMessageChatActivityInfo,ArrayList<IMGroupMemberInfo> particpantList) {
		// Stays empty unless a call is actually placed, so an empty result means no call was made.
		String mCurrentCallId = "";
		if(ECDevice.isInitialized()) {
			if (isYuntxLogin) {
				if (CallType.VIDEO.equals(mCallType)) {
					mCurrentCallId = ECDevice.getECVoIPCallManager().makeCall(ECVoIPCallManager.CallType.VIDEO, userId);
				} else {
					mCurrentCallId = ECDevice.getECVoIPCallManager().makeCall(ECVoIPCallManager.CallType.VOICE, userId);
				}
			} else {
				// When not logged in, a login is started instead of a call if policy enables video
				// or voice chat; this attempt still returns an empty id, and the caller must call
				// again once login succeeds.
				if ("1".equals(GlobalSet.policy.videochat) || "1".equals(GlobalSet.policy.voicechat)) {
					// Splits on a single backslash and keeps the last part: a groupname of
					// dept\team gives team, and a name without a backslash is used whole.
					String[] displaynameStr = GlobalConfig.groupname.split("\\\\");
					// ECDevice is already initialized on this path, so init goes straight to
					// initLogin.
					init(MobileArkApplication.getInstance().getApplicationContext(), GlobalConfig.im_account, IMVoIPUtil.getVoIPNickName(GlobalConfig.user_displayname, GlobalSet.USER_SPY, Global.getInstance().getPersonInfo().getAccount()), displaynameStr[displaynameStr.length - 1]);
				}
			}
		}
		return mCurrentCallId;
	}

	/**
	 * 设置VoIP用户个人信息
	 */
	@Override
	public void setPhoneInfo(){
		String[] displaynameStr = GlobalConfig.groupname.split("\\\\");
		VoIPCallUserInfo user = new VoIPCallUserInfo();
		user.setNickName(IMVoIPUtil.getVoIPNickName(GlobalConfig.user_displayname, GlobalSet.USER_SPY, Global.getInstance().getPersonInfo().getAccount()));
		// Phone number uses the same last-backslash-segment rule as makeCall.
		user.setPhoneNumber(displaynameStr[displaynameStr.length - 1]);
		ECVoIPSetupManager mgr = ECDevice.getECVoIPSetupManager();
		mgr.setVoIPCallUserInfo(user);

	}

	@Override
	public void logout(final ECDevice.OnLogoutListener listener) {
		// Notification options are pushed to the SDK before logging out; the 23:00 to 8:00 silence
		// window is configured, but silence itself is turned off.
		ECNotifyOptions mOptions = new ECNotifyOptions();
		mOptions.setNewMsgNotify(true);
		mOptions.setIcon(R.drawable.icon);
		mOptions.setSilenceEnable(false);
		mOptions.setSilenceTime(23, 0, 8, 0);
		mOptions.enableShake(true);
		mOptions.enableSound(true);
		ECDevice.setNotifyOptions(mOptions);

		// 注销SDK
		ECDevice.logout(new ECDevice.OnLogoutListener() {

			@Override
			public void onLogout() {
				// The flag is cleared before the caller's listener runs, so that listener already
				// sees the logged-out state.
				isYuntxLogin = false;
				if (listener != null) {
					listener.onLogout();
				}
			}
		});
	}

	@Override
	public boolean isUIShowing(){
		// Reports only whether the SDK is initialized, not whether any call screen is visible.
		return ECDevice.isInitialized();
	}

	@Override
	public boolean getLoudSpeakerStatus() {
		return ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus();
	}

	@Override
	public void enableLoudSpeaker(boolean enable) {
		ECDevice.getECVoIPSetupManager().enableLoudSpeaker(enable);
	}

	@Override
	public boolean getMuteStatus() {
		return ECDevice.getECVoIPSetupManager().getMuteStatus();
	}

	@Override
	public void setMute(boolean enable) {
		ECDevice.getECVoIPSetupManager().setMute(enable);
	}

	@Override
	public void controlLocalVideoEnable(boolean enable) {
		ECDevice.getECVoIPSetupManager().controlRemoteVideoEnable(enable);
	}

	@Override
	public int getFractionLost(String callId, boolean isVideo) {
		ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
		CallStatisticsInfo callState = manager.getCallStatistics(callId, isVideo);
		// Defaults to 0 when the SDK returns no statistics for this call id.
		int fractionLost = 0;
		if(callState != null) {
			fractionLost = callState.getFractionLost();
		}
		return fractionLost;
	}

	@Override
	public void setMainGL(VoipVideoView mainGL, SurfaceView mRemoteAlertSurface){

	}

	@Override
	public void setGlDisplayWindow(VoipVideoView selfGlView, VoipVideoView remoteGlView){
		ECVoIPSetupManager setUpMgr=ECDevice.getECVoIPSetupManager();
		// Both views must wrap an ECOpenGlView; otherwise, or when there is no setup manager,
		// nothing is set.
		if(setUpMgr!=null && selfGlView.getVideoView() instanceof ECOpenGlView &&remoteGlView.getVideoView() instanceof ECOpenGlView){
			// The SDK receives the remote view first and the local view second.
			setUpMgr.setGlDisplayWindow((ECOpenGlView)remoteGlView.getVideoView(),(ECOpenGlView)selfGlView.getVideoView());
		}
	}

	@Override
	public void switchGlDisplayWindow(){
	}

	@Override
	public void selectCamera(int cameraIndex){
		// Index 1 selects the front capability; any other value, not only 0, selects the back one.
		if(cameraIndex == 1){//使用前置摄像头
			this.selectCamera(fontCameraCapability.cameraIndex, fontCameraCapability.index, fontCameraCapability.maxFPS, ECVoIPSetupManager.Rotate.ROTATE_AUTO, false);
		}else{
			this.selectCamera(backCameraCapability.cameraIndex, backCameraCapability.index, backCameraCapability.maxFPS, ECVoIPSetupManager.Rotate.ROTATE_AUTO, false);
		}
	}

	@Override
	public void selectCamera(int cameraIndex, int capabilityIndex, int fps, ECVoIPSetupManager.Rotate rotate, boolean flipped){
		// 根据摄像头Id、分辨率角标、fps、角度设置使用的摄像头
		ECDevice.getECVoIPSetupManager().selectCamera(cameraIndex, capabilityIndex, fps, rotate, flipped);
	}

	/**
	 * 离开通话
	 * @param callId 视频会话id
	 */
	@Override
	public void leaveCall(String callId){
		// Leaving and cancelling both end the call the same way, through releaseCall.
		releaseCall(callId);
	}

	/**
	 * 接受通话
	 * @param callId 视频会话id
	 */
	@Override
	public void acceptCall(String callId){
		ECDevice.getECVoIPCallManager().acceptCall(callId);
	}

	/**
	 * 拒绝通话
	 * @param callId 视频会话id
	 */
	@Override
	public void rejectCall(String callId) {
		// Rejects with the reason constant defined in the base class.
		ECDevice.getECVoIPCallManager().rejectCall(callId, YUNTX_VOIP_REASON_REJECT);
	}

	/**
	 * 取消呼叫
	 * @param callId 视频会话id
	 */
	@Override
	public void cancelCall(String callId) {
		releaseCall(callId);
	}

	/**
	 * 释放呼叫
	 * @param callId 视频会话id
	 */
	@Override
	public void releaseCall(String callId) {
		ECDevice.getECVoIPCallManager().releaseCall(callId);
	}

	@Override
	public void onCallIn(String callId, CallType callType, GoMessageChatActivityInfo goMessageChatActivityInfo, ArrayList<IMGroupMemberInfo> particpantList) {

    }

	@Override
	public void onCallFailed(String callId, String account, int failedCode) {

    }

	@Override
	public void getCameraCapability(){
		// 获取设备支持的摄像头Id、分辨率、fps等信息，每个摄像头选用宽度不小于480的第一个分辨率，没有则用最后一个
		CameraInfo[] mCameraInfos = ECDevice.getECVoIPSetupManager().getCameraInfos();
		// A null camera list leaves both capability fields as they were.
		if(mCameraInfos != null) {
			for(int i = 0; i < mCameraInfos.length; i++){
				// Only SDK camera indexes 1 (front) and 0 (back) are used; other cameras are
				// skipped, and if two entries share an index, the later one wins.
				if(mCameraInfos[i].index == 1){//前置摄像头分辨率、帧数
					for(int j = 0; j < mCameraInfos[i].caps.length; j++){
						// Example: widths 320, 640 and 1280 select 640; widths 176 and 320 select
						// 320, the last entry. An empty caps array leaves the field unchanged.
						if(mCameraInfos[i].caps[j].width >= 480){
							fontCameraCapability = mCameraInfos[i].caps[j];
							// cameraIndex is written into the chosen capability object itself, so
							// selectCamera(int) can pass it on to the SDK.
							fontCameraCapability.cameraIndex = 1;
							break;
						}else{
							if(j == mCameraInfos[i].caps.length - 1){
								fontCameraCapability = mCameraInfos[i].caps[j];
								fontCameraCapability.cameraIndex = 1;
							}
						}
					}
				}else if(mCameraInfos[i].index == 0){//后置摄像头分辨率、帧数
					for(int j = 0; j < mCameraInfos[i].caps.length; j++){
						if(mCameraInfos[i].caps[j].width >= 480){
							backCameraCapability = mCameraInfos[i].caps[j];
							// Same selection as the front camera, with cameraIndex 0 stored for
							// selectCamera(int).
							backCameraCapability.cameraIndex = 0;
							break;
						}else{
							if(j == mCameraInfos[i].caps.length - 1){
								backCameraCapability = mCameraInfos[i].caps[j];
								backCameraCapability.cameraIndex = 0;
							}
						}
					}
				}
			}
		}
	}

}
