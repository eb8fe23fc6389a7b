/*
 * Turns pushed VoIP signalling messages into call actions. Online pushes are JSON strings whose
 * sysnotice.xw_avs field is base64-decoded and parsed into a VoipMsgPushModel, while offline
 * pushes are parsed directly, and both go through switchVoipMsg. An incoming-call code either
 * answers busy when a call is already in progress, or logs in if needed and opens the call screen.
 * Reject, cancel, time-out and finish codes go to the shared VoIP helper's onCallFailed with the
 * matching reason constants.
 */
package com.welmerex.im.yuntx.voip;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.im.voip.IMVoIPCallActivity;
import com.welmerex.mos.voip.MAVoipManager;
import com.welmerex.mos.voip.model.VoipMsgPushModel;
import com.welmerex.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM VoIP 离线消息推送梳理
 */
public class VoipPushManager {

	public static final String VOIP_CODE_CALL_IN = "100";
	public static final String VOIP_CODE_CALL_BUSY = "001";
	public static final String VOIP_CODE_CALL_REJECT="002";
	public static final String VOIP_CODE_CALL_CANCEL="003";
	public static final String VOIP_CODE_CALL_TIME_OUT="004";
	public static final String VOIP_CODE_CALL_FINISH="005";
	/**
	 * Created lazily with double-checked locking; volatile stops other threads from seeing a
	 * half-built instance.
	 */
	private static volatile VoipPushManager mInstance;
	private static final String TAG = VoipPushManager.class.getSimpleName();
	private Context mContext;

	private VoipPushManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Only the context from the first call is kept, and later contexts are ignored.
	 */
	public static VoipPushManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (VoipPushManager.class) {
				if (mInstance == null) {
					mInstance = new VoipPushManager(context);
				}
			}
		}
		return mInstance;
	}

	public void onNewMessage(List<String> voipMsgList) {
		
			// Walks the list from the last element to the first. A message that fails JSON parsing
			// is skipped, and the remaining messages are still handled.
			for (int i = (voipMsgList.size() - 1); i >= 0; i--) {
				try {
					JSONObject jsonApns = new JSONObject(voipMsgList.get(i));
					JSONObject xw_cmd = jsonApns.getJSONObject("sysnotice");
					String xw_ypavs = xw_cmd.getString("xw_avs");
					VoipMsgPushModel model = VoipMsgPushModel
							.parseReader(Utils.base64Decode(xw_ypavs));
					switchVoipMsg(model);
				} catch (JSONException e) {
					continue;
				}
			}
		 
	}

	public void onOfflineNewMessage(String voipMsgList) {

		VoipMsgPushModel model = VoipMsgPushModel.parseReader(voipMsgList);

		switchVoipMsg(model);

	}

	/**
	 * 
	 * <p>判断VoIP消息子类型</p>
	 * @param model
	 *
	 */
	public void switchVoipMsg(VoipMsgPushModel model) {

		if (VOIP_CODE_CALL_IN.equals(model.code)) {
			// voip-角色：被叫：收到主叫发来的呼叫+正在进行其他呼叫

			if (BaseVoIPHelper.getInstance().isBusy()) {

				// The busy reply identifies this user as account@ecid.
				String account = Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid();
	            MAVoipManager.voipCallingBusy(null, null, account, model.meetingid);
	            Log.w(TAG, "voip is busy...");

			} else {
				// 未启动--判断是否登录
				if (!BaseVoIPHelper.isYuntxLogin) {
					// Logs in with an empty password before the call screen starts, when the
					// helper is not yet logged in.
					BaseVoIPHelper.getInstance().init(mContext, model.called, model.loginid, "");
				}
				// 启动呼叫界面，初始化，接收呼叫通知，展示界面 接受呼叫状态
				{
					String number = model.called;
					Intent intent = new Intent(this.mContext, IMVoIPCallActivity.class);
					intent.putExtra(BaseVoIPHelper.CALLID, model.meetingid);

					intent.putExtra("con.welmerex.mplus.VoIP_CALL_NUMBER", number);
					// On the non-Yuntx backend, getCallType reads this extra for incoming calls as
					// a string and treats "2" as video.
					intent.putExtra(BaseVoIPHelper.CALLTYPE, model.meetingtype);
					intent.putExtra("com.welmerex.mplus.VoIP_INCOMING_CALL", true);
					intent.putExtra(BaseVoIPHelper.REMOTE, model);
					// 设置Flag
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		} else {
			// A code that matches none of these branches is ignored.
			if(VOIP_CODE_CALL_REJECT.equals(model.code)){
				//voip-角色：被叫：收到主叫-驳回状态
				BaseVoIPHelper.getInstance().onCallFailed(model.meetingid, model.called, BaseVoIPHelper.YUNTX_VOIP_REASON_REJECT);
			}else if(VOIP_CODE_CALL_CANCEL.equals(model.code)){
				//voip-角色：被叫：收到主叫-取消状态
				BaseVoIPHelper.getInstance().onCallFailed(model.meetingid, model.called, BaseVoIPHelper.YUNTX_VOIP_REASON_CANCEL);
			}else if(VOIP_CODE_CALL_TIME_OUT.equals(model.code)){
				//voip-角色：被叫：收到主叫-超时未接不响应状态
				BaseVoIPHelper.getInstance().onCallFailed(model.meetingid, model.called, BaseVoIPHelper.YUNTX_VOIP_REASON_TIME_OUT);				
			}else if(VOIP_CODE_CALL_FINISH.equals(model.code)){
				//voip-角色：被叫：收到主叫-挂断状态
				BaseVoIPHelper.getInstance().onCallFailed(model.meetingid, model.called, BaseVoIPHelper.YUNTX_VOIP_REASON_FINISH);
			}
		}

	}
}
