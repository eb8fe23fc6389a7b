package com.welmerex.im.yuntx.voip;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.ui.widget.VoipVideoView;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Abstract VoIP backend with one shared instance; getInstance() picks the Yuntx or Obralio
 * subclass.
 */
public abstract class BaseVoIPHelper {

	public static final String TAG = BaseVoIPHelper.class.getSimpleName();

	/**
	 * VoipPushManager reads this flag and calls init() before showing an incoming call when it is
	 * false.
	 */
	public static boolean	isYuntxLogin	= false;
	protected boolean		mIsBusy			= false;
	public static final int	VOIP_TYPE_YUNTX	= 1;
	public static final int	VOIP_TYPE_OBRALIO	= 2;
	/**
	 * Read once by getInstance() to pick the implementation, and on every getCallType() call.
	 * Changing it after the instance exists does not swap the implementation.
	 */
	public static int		voipType		= VOIP_TYPE_OBRALIO;
	/**
	 * Ascending thresholds: 30 < 90 < 130.
	 */
	public static final float	YUNTX_VOIP_SIGNAL_GOOD = 30;
	public static final float	YUNTX_VOIP_SIGNAL_MID = 90;
	public static final float	YUNTX_VOIP_SIGNAL_BAD = 130;
	
	protected OnCallEventNotifyListener		mOnCallEventNotifyListener;

	/**
	 * BUSY and REJECT have entries in CallFailReason. CANCEL, TIME_OUT and FINISH are what
	 * VoipPushManager passes to onCallFailed for push codes "003", "004" and "005". FINISH has no
	 * CallFailReason entry, so it maps to the generic failure text.
	 */
	public static final int	YUNTX_VOIP_REASON_BUSY = 175486;
	public static final int	YUNTX_VOIP_REASON_REJECT = 175603;
	public static final int	YUNTX_VOIP_REASON_CANCEL = 1001;
	public static final int	YUNTX_VOIP_REASON_TIME_OUT = 1002;
	public static final int YUNTX_VOIP_REASON_FINISH = 1003;

	public static final String	YUNTX_VOIP_RESULT_CODE_LOCAL_FAIL = "0";
	public static final String	YUNTX_VOIP_RESULT_CODE_FAIL = "1";
	public static final String	YUNTX_VOIP_RESULT_CODE_NO_ANSWER = "2";
	public static final String	YUNTX_VOIP_RESULT_CODE_REJECT = "3";
	public static final String	YUNTX_VOIP_RESULT_CODE_SUCCESS = "4";
	public static final String	YUNTX_VOIP_RESULT_CODE_CANCEL = "1";
	
	protected GoMessageChatActivityInfo	mGoMessageChatActivityInfo;
	protected ArrayList<IMGroupMemberInfo>	mParticpantList;
	
	/**
	 * Intent extra keys. CALLTYPE holds a String on the non-Yuntx incoming path and an
	 * ECVoIPCallManager.CallType on every other path (see getCallType).
	 */
	public static final String CALLTYPE = "com.ccp.phone.call_type";

	public static final String CALLER = "com.ccp.phone.caller";
	public static final String CALLID = "com.ccp.phone.callId";
	public static final String REMOTE = "com.ccp.phone.remote";

	private static BaseVoIPHelper instance;

	protected Hashtable<String,VoipVideoView> mVoipViewList;

	public void setMVoipViewList(Hashtable<String, VoipVideoView> mVoipViewList) {
		this.mVoipViewList = mVoipViewList;
	}

	protected BaseVoIPHelper() {
	}
	
	/**
	 * Lazy single instance. The subclass is fixed by voipType at the first call and kept from then
	 * on.
	 */
	public static BaseVoIPHelper getInstance() {
		if (instance == null) {
			if (voipType == VOIP_TYPE_YUNTX) {
				instance = new YuntxVoIPHelper();
			} else {
				instance = new ObralioVoIPHelper();
			}
		}
		return instance;
	}

	/**
	 * Always writes to the shared instance, not to this object.
	 */
	public void setOnCallEventNotifyListener(OnCallEventNotifyListener callback) {
		getInstance().mOnCallEventNotifyListener = callback;
	}
	
	public boolean isBusy() {
		return mIsBusy;
	}
	
	/**
	 * While true, an incoming "100" push is answered as busy and no call screen opens.
	 */
	public void setBusy(boolean isCalling) {
		mIsBusy = isCalling;
	}

	/**
	 * 获取呼叫类型
	 * 非云通讯的来电以字符串形式携带类型，"2" 表示视频；其余情况携带云通讯的 CallType
	 * @param intent
	 * @param income
	 * @return
	 */
	public CallType getCallType(Intent intent, boolean income) {
		// Non-Yuntx incoming: the String "2" gives VIDEO; any other value, or a missing extra,
		// gives VOICE. Other paths need the extra to be an ECVoIPCallManager.CallType or absent,
		// or the cast fails. Null or non-VIDEO gives VOICE.
		CallType type;
		if (voipType != VOIP_TYPE_YUNTX && income) {
			String calltype = intent.getStringExtra(CALLTYPE);
			type = "2".equals(calltype) ? CallType.VIDEO : CallType.VOICE;
		} else {
			ECVoIPCallManager.CallType mCallType = (ECVoIPCallManager.CallType) intent.getSerializableExtra(CALLTYPE);
			type = ECVoIPCallManager.CallType.VIDEO.equals(mCallType) ? CallType.VIDEO : CallType.VOICE;
		}
		return type;
	}

	/**
	 * getCallType never returns DIRECT.
	 */
	public enum CallType {
		VOICE, VIDEO, DIRECT
	}

	/**
	 * 初始化
	 * @param context
	 */
	public abstract void init(Context context);

	/**
	 * 登录
	 * @param context
	 * @param mls
	 * @param userId
	 * @param pwd
	 */
	public abstract void init(Context context, String mls,
			String userId, String pwd);
	/**
	 * 初始化登录
	 * @param context
	 * @param mls
	 * @param userId
	 * @param pwd
	 */
	public abstract void initLogin(Context context, String mls, String userId,
			String pwd);
	
	/**
	 * 登出
	 * @param listener
	 */
	public abstract void logout(ECDevice.OnLogoutListener listener);

	/**
	 * 初始化
	 */
	public abstract void initCallBack();

	/**
	 * 拨打电话
	 * @param callType
	 * @param number
	 * @return
	 */
	public abstract String makeCall(CallType callType, String number, GoMessageChatActivityInfo goMessageChatActivityInfo,ArrayList<IMGroupMemberInfo> watingList);

	/**
	 * 挂机
	 * @param callId
	 */
	public abstract void releaseCall(String callId);


	/**
	 * 取消驳回
	 * @param callId
	 */
	public abstract void cancelCall(String callId);

	/**
	 * 接通
	 * @param callId
	 */
	public abstract void acceptCall(String callId);

	/**
	 * 驳回
	 * @param callId
	 */
	public abstract void rejectCall(String callId);

	/**
	 * 来电
	 * @param callId
	 * @param callType
	 * @param goMessageChatActivityInfo
	 * @param watingList
	 */
	public abstract void onCallIn(String callId,CallType callType, GoMessageChatActivityInfo goMessageChatActivityInfo,ArrayList<IMGroupMemberInfo> watingList);
	
	/**
	 * 离开
	 * @param callId
	 */
	public abstract void leaveCall(String callId);

	/**
	 * 失败
	 * @param callId
	 * @param number
	 * @param errorCode
	 */
	public abstract void onCallFailed(String callId, String number,
			int errorCode);

	/**
	 * UI显示
	 * @return
	 */
	public abstract boolean isUIShowing();

	/**
	 * 获取丢包率
	 * @param callId
	 * @param isAudio
	 * @return
	 */
	public abstract int getFractionLost(String callId, boolean isAudio);

	/**
	 * 设置静音
	 * @param silence
	 */
	public abstract void setMute(boolean silence);

	/**
	 * 获取静音状态
	 * @return
	 */
	public abstract boolean getMuteStatus();
	
	/**
	 * 打开扬声器
	 * @param enabled
	 */
	public abstract void enableLoudSpeaker(boolean enabled);

	/**
	 * 扬声器状态
	 * @return
	 */
	public abstract boolean getLoudSpeakerStatus();
	
	/**
	 * VOIP摄像头相关 --------------------------------------
	 */
	
	/**
	 * 获取摄像头状态
	 */
	public abstract void getCameraCapability();

	/**
	 * 选择摄像头
	 * @param reverse
	 */
	public abstract void selectCamera(int reverse);
	
	/**
	 * 选择摄像头
	 * @param callId
	 * @param queues
	 * @param reverse
	 * @param Rotate
	 * @param mirror
	 */
	public abstract void selectCamera(int callId, int queues, int reverse, ECVoIPSetupManager.Rotate Rotate, boolean mirror);
	
	/**
	 * 设置主视频窗口
	 * @param mYuntxVoipReceiver
	 * @param mYuntxVoipGLSurfaceView
	 */
	public abstract void setMainGL(VoipVideoView mYuntxVoipReceiver, SurfaceView mYuntxVoipGLSurfaceView);
	
	/**
	 * 设置显示窗口
	 * @param mMainVideoRenderer
	 * @param mPipBox
	 */
	public abstract void setGlDisplayWindow(VoipVideoView mMainVideoRenderer, VoipVideoView mPipBox);
	
	/**
	 * 切换显示窗口
	 */
	public abstract void switchGlDisplayWindow();
	
	/**
	 * 设置是否显示自己的VideoView
	 * @param isEnable
	 */
	public abstract void controlLocalVideoEnable(boolean isEnable);
	
	/**
	 * 设置电话信息
	 */
	public abstract void setPhoneInfo();
	
	/**
	 * 设置个人信息
	 * @param callId
	 */
	public abstract void setPersonInfo(String callId);
}
