package com.welmerex.im.yuntx.voip;

/**
 * Call lifecycle callbacks keyed by callId. The listener is held by the shared BaseVoIPHelper
 * instance.
 */
public interface OnCallEventNotifyListener {

	/**
	 * 通话建立 
	 */
	void onCallMake(String callId);
	
	/**
	 * 呼叫失败
	 */
	void onMakeCallFailed(String callId, int reason);

	/**
	 * 对方正在响铃
	 */
	void onCallAlerting(String callId);

	/**
	 * 对方接听
	 */
	void onCallAnswered(String callId);

	/**
	 * 正在连接中
	 */
	void onCallProceeding(String callId);

	/**
	 * 通话结束
	 */
	void onCallReleased(String callId);

	/**
	 * 音频状态更变
	 * @param callId
	 * @param uid
	 * @param enabled
	 */
	void onCallAudioStatus(String callId, String uid, boolean enabled);

	/**
	 * 视频状态更变
	 * @param callId
	 * @param uid
	 * @param enabled
	 */
	void onCallVideoStatus(String callId, String uid, boolean enabled);

	/**
	 * Per-member events: uid identifies a member within callId.
	 */
	void onCallMemberTimeout(String callId, String uid);

	void onCallMemberLeave(String callId, String uid);

}
