/*
 * Static helpers for the IM call features. They turn call-record messages into chat-bubble text,
 * color and icon, build those records, and open one-to-one or group call screens. A call record is
 * a small JSON object with a "type" code and a "message" value. The JSON overloads parse it and
 * pass type and message on to the (type, isMyMessage, time) overloads. The show methods style a
 * TextView and then set its text from the matching get method. The launchers all share the
 * isCanVoipCall gate, which reads the static BaseVoIPHelper.voipType and global configuration,
 * plus the static login flag and policy switches.
 */
package com.welmerex.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.yuntx.voip.BaseVoIPHelper;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.im.IMGroupAudioSelectActivity;
import com.welmerex.mobileark.ui.activity.im.voip.IMGroupVoIPCallActivity;
import com.welmerex.mobileark.ui.activity.im.voip.IMVoIPCallActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every member is static and reads or writes only its arguments and
 * other classes' static fields.
 */
public class ImActivitUtil {

	/**
	 * 获取多选的消息list
	 * 
	 * @param moreChoseMap
	 * @return
	 */
	public static List<YuntxBaseMsg> getMoreChoseItem(HashMap<String, YuntxBaseMsg> moreChoseMap) {
		// Copies the map's values into a new list, so the order follows HashMap iteration and not
		// the order in which messages were picked. An empty map gives an empty list, and a null
		// map throws NullPointerException at entrySet().
		List<YuntxBaseMsg> yuntxBaseMsgList = new ArrayList<YuntxBaseMsg>();
		Iterator iter = moreChoseMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object val = entry.getValue();
			YuntxBaseMsg yuntxBaseMsg = (YuntxBaseMsg) val;
			yuntxBaseMsgList.add(yuntxBaseMsg);
		}
		return yuntxBaseMsgList;
	}

	/**
	 * 获取语音消息显示在通话页面的Message
	 * 
	 * @param context
	 * @param type
	 * @param isMyMessage
	 * @param time
	 * @return
	 */
	public static String getVoipVoiceMessage(Context context, String type,
			boolean isMyMessage, String time) {
		String info = "";
		// A string switch, so a null type throws NullPointerException. "0", "1" and "001" pick
		// text by who sent the record. For example, "1" gives the cancel text for my own message
		// and the other-party-no-answer text for a received one. "4" and "005" show the time
		// argument unchanged, "002" to "004" give fixed texts, and any other code gives the
		// unknown text.
		switch (type) {
		case "0":
			info = isMyMessage ? context
					.getString(R.string.im_voip_fail) : context
					.getString(R.string.im_voip_voice_cancel);
			break;
		case "1":
			info = isMyMessage ? context
					.getString(R.string.im_voip_voice_cancel) : context
					.getString(R.string.im_voip_voice_other_no_answer);
			;
			break;
		case "4":
		case "005":
			info = time;
			break;
		case "002":
			info = context.getString(R.string.im_voip_obralio_reject);
			break;
		case "003":
			info = context.getString(R.string.im_voip_obralio_cancel);
			break;
		case "004":
			info = context.getString(R.string.im_voip_obralio_time_out);
			break;
		case "001":
			info = isMyMessage ? context
					.getString(R.string.im_voip_obralio_busy) : context
					.getString(R.string.im_voip_other_reject);
			break;
		default:
			info = context.getString(R.string.im_voip_unknown);
			break;
		}
		return info;
	}

	/**
	 * 获取视频消息显示在通话页面的Message
	 * 
	 * @param context
	 * @param type
	 * @param isMyMessage
	 * @param time
	 * @return
	 */
	public static String getVoipVideoMessage(Context context, String type,
			boolean isMyMessage, String time) {
		// Same code table as the voice version. Only "0" and "1" use video-specific strings; the
		// other codes share the voice texts.
		String info = "";
		switch (type) {
		case "0":
			info = isMyMessage ? context
					.getString(R.string.im_voip_fail) : context
					.getString(R.string.im_voip_video_cancel);
			break;
		case "1":
			info = isMyMessage ? context
					.getString(R.string.im_voip_video_cancel) : context
					.getString(R.string.im_voip_video_other_no_answer);
			;
			break;
		case "4":
		case "005":
			info = time;
			break;
		case "002":
			info = context.getString(R.string.im_voip_obralio_reject);
			break;
		case "003":
			info = context.getString(R.string.im_voip_obralio_cancel);
			break;
		case "004":
			info = context.getString(R.string.im_voip_obralio_time_out);
			break;
		case "001":
			info = isMyMessage ? context
					.getString(R.string.im_voip_obralio_busy) : context
					.getString(R.string.im_voip_other_reject);
			break;
		default:
			info = context.getString(R.string.im_voip_unknown);
			break;
		}
		return info;
	}

	/**
	 * 获取语音消息显示在通话页面的Message
	 * 
	 * @param context
	 * @param json
	 * @param isMyMessage
	 * @return
	 */
	public static String getVoipVoiceMessage(Context context, String json,
			boolean isMyMessage) {
		// Parses the record and delegates to the four-argument overload. Malformed JSON, or a
		// missing "type" or "message" key, throws JSONException inside getString; it is swallowed
		// and the empty string is returned. For example, {"type":"4","message":"01:23"} yields
		// "01:23".
		String info = "";
		JSONObject josn;
		try {
			josn = new JSONObject(json);
			String type = josn.getString("type");
			String time = josn.getString("message");
			info = getVoipVoiceMessage(context, type, isMyMessage, time);
		} catch (JSONException e) {
		}
		return info;
	}

	/**
	 * 获取视频消息显示在通话页面的Message
	 * 
	 * @param context
	 * @param json
	 * @param isMyMessage
	 * @return
	 */
	public static String getVoipVideoMessage(Context context, String json,
			boolean isMyMessage) {
		// Video counterpart of the parsing overload above, with the same empty-string result when
		// parsing fails.
		String info = "";
		JSONObject josn;
		try {
			josn = new JSONObject(json);
			String type = josn.getString("type");
			String time = josn.getString("message");
			info = getVoipVideoMessage(context, type, isMyMessage, time);
		} catch (JSONException e) {
		}
		return info;
	}

	/**
	 * 显示语音会话的提示语
	 * 
	 * @param context
	 * @param messageTip
	 * @param json
	 * @param isMyMessage
	 */
	public static void showVoipVoiceMessage(Context context, TextView messageTip, String json, boolean isMyMessage) {
		// If parsing fails, the exception is swallowed before any styling call, so the TextView
		// keeps its previous text, color and drawables.
		JSONObject josn;
		try {
			josn = new JSONObject(json);
			String type = josn.getString("type");
			String time = josn.getString("message");
			showVoipVoiceMessage(context, messageTip, type, isMyMessage, time);
		} catch (JSONException e) {
		}

	}

	/**
	 * Returns true for a record whose type is "0", or for any input at all while
	 * BaseVoIPHelper.voipType is 2. When parsing fails, type stays "" and only the voipType test
	 * decides.
	 */
	public static boolean isLocalMessageType(String json) {
		String type = "";
		JSONObject josn;
		try {
			josn = new JSONObject(json);
			type = josn.getString("type");
		} catch (JSONException e) {
		}
		return "0".equals(type) || BaseVoIPHelper.voipType == 2;
	}

	/**
	 * 显示视频会话的提示语
	 * 
	 * @param context
	 * @param messageTip
	 * @param json
	 * @param isMyMessage
	 */
	public static void showVoipVideoMessage(Context context, TextView messageTip, String json, boolean isMyMessage) {
		// Same parse-then-delegate flow as the voice version; on a parse failure the view is left
		// unchanged.
		JSONObject josn;
		try {
			josn = new JSONObject(json);
			String type = josn.getString("type");
			String time = josn.getString("message");
			showVoipVideoMessage(context, messageTip, type, isMyMessage, time);
		} catch (JSONException e) {
		}

	}

	public static boolean isUnknownType(String type) {
		// True for any code outside the eight that the get methods switch on; null also counts as
		// unknown. The show methods use it to decide whether to set a leading icon.
		return !"1".equals(type) && !"0".equals(type) && !"4".equals(type) && !"002".equals(type) && !"003".equals(type) && !"004".equals(type) && !"005".equals(type) && !"001".equals(type);
	}

	public static void showVoipVoiceMessage(Context context, TextView messageTip, String type, boolean isMyMessage, String time) {
		// My own messages get white text whatever the code. Received records get black text when
		// the call completed ("4" or "005") and red text for every other code.
		if (isMyMessage) {
			messageTip.setTextColor(context.getResources().getColor(R.color.white));
			// Unknown codes get no setCompoundDrawablesWithIntrinsicBounds call, so whatever
			// drawables the view already has stay in place.
			if (!isUnknownType(type)) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.mobark_voice_phoneblack);
				messageTip.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
		} else {
			if ("4".equals(type) || "005".equals(type)) {
				messageTip.setTextColor(context.getResources().getColor(R.color.black));
				if (!isUnknownType(type)) {
					Drawable drawable = context.getResources().getDrawable(R.drawable.mobark_voice_phoneblack);
					messageTip.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}
			} else {
				messageTip.setTextColor(context.getResources().getColor(R.color.red));
				if (!isUnknownType(type)) {
					Drawable drawable = context.getResources().getDrawable(R.drawable.mobark_voice_phonered);
					messageTip.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}
			}
		}
		// The text is set after styling. It comes from the same code table, so an unknown code
		// shows the unknown string.
		messageTip.setText(getVoipVoiceMessage(context, type, isMyMessage, time));
	}

	public static void showVoipVideoMessage(Context context, TextView messageTip, String type, boolean isMyMessage, String time) {
		// Same color rules as the voice version, but with camera icons: black for my own or
		// completed records, red for other received records.
		if (isMyMessage) {
			messageTip.setTextColor(context.getResources().getColor(R.color.white));
			if (!isUnknownType(type)) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.mobark_vedio_camerablack);
				messageTip.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
		} else {
			if ("4".equals(type) || "005".equals(type)) {
				messageTip.setTextColor(context.getResources().getColor(R.color.black));
				if (!isUnknownType(type)) {
					Drawable drawable = context.getResources().getDrawable(R.drawable.mobark_vedio_camerablack);
					messageTip.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}
			} else {
				messageTip.setTextColor(context.getResources().getColor(R.color.red));
				if (!isUnknownType(type)) {
					Drawable drawable = context.getResources().getDrawable(R.drawable.mobark_vedio_camerared);
					messageTip.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}
			}
		}
		messageTip.setText(getVoipVideoMessage(context, type, isMyMessage, time));
	}

	/**
	 * 获取IM消息内容
	 * 
	 * @param type
	 * @param content
	 * @return
	 */
	public static String getVoipIMMessage(String type, String content) {
		// Builds the {"type", "message"} shape that the parsing overloads read back, so records
		// made here round-trip through getVoipVoiceMessage and getVoipVideoMessage.
		JSONObject josn = new JSONObject();
		try {
			josn.put("type", type);
			josn.put("message", content);
		} catch (JSONException e) {
		}
		return josn.toString();
	}

	/**
	 * 是否可以开启VOIP
	 * 
	 * @return
	 */
	public static boolean isCanVoipCall(Context context) {
		// When voipType is 2, only GlobalSet.AV_URL must be non-empty. Any other voipType needs
		// both avsAppid and avsAppToken to be non-empty.
		if (BaseVoIPHelper.voipType == 2) {
			return !TextUtils.isEmpty(GlobalSet.AV_URL);
		} else {
			return !(TextUtils.isEmpty(GlobalConfig.avsAppid) || TextUtils
					.isEmpty(GlobalConfig.avsAppToken));
		}
	}

	/**
	 * 开启语音会话
	 * 
	 * @param context
	 */
	public static void startVoiceCallActivity(Context context, String callName, String callNumber, EnterDetailInfo enterDetailInfo) {
		// All three conditions must hold: the configuration is present, the IM login flag is set,
		// and the voicechat policy is exactly "1". If any fails, the no-ability toast is shown
		// instead.
		if (isCanVoipCall(context) && FhimMessageListener.imLoginStaus && "1".equals(GlobalSet.policy.voicechat)) {
			// Calling your own login name shows a toast and opens no screen. A null callNumber
			// compares unequal and goes on to start the call.
			if (IMUtil.getMineLoginName().equals(callNumber)) {
				Toast.makeText(context, context.getString(R.string.im_voip_voice_cannot_self),
						Toast.LENGTH_SHORT).show();
			}else{
				// Opens an outgoing voice call. The incoming flag is false and the SDK call type
				// is VOICE, and the caller's details travel in "extra_call_personinfo".
				Intent intent = new Intent(context, IMVoIPCallActivity.class);
				intent.putExtra("con.welmerex.mplus.VoIP_CALL_NAME", callName);
				intent.putExtra("con.welmerex.mplus.VoIP_CALL_NUMBER", callNumber);
				intent.putExtra("com.welmerex.mplus.VoIP_INCOMING_CALL", false);
				intent.putExtra("com.ccp.phone.call_type",
						ECVoIPCallManager.CallType.VOICE);
				intent.putExtra("extra_call_personinfo", enterDetailInfo);
				context.startActivity(intent);
			}
		}else{
			Toast.makeText(context, context.getString(R.string.im_voip_voice_no_ability),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 开启视频会话
	 * 
	 * @param context
	 */
	public static void startVideoCallActivity(Context context, String callName, String callNumber, EnterDetailInfo enterDetailInfo) {
		// Same gate as the voice launcher, but checked against the videochat policy flag.
		if (isCanVoipCall(context) && FhimMessageListener.imLoginStaus && "1".equals(GlobalSet.policy.videochat)) {
			if (IMUtil.getMineLoginName().equals(callNumber)) {
				Toast.makeText(context, context.getString(R.string.im_voip_video_cannot_self),
						Toast.LENGTH_SHORT).show();
			}else{
				// Opens the same call screen as the voice launcher; only the call type extra
				// differs (VIDEO).
				Intent intent = new Intent(context, IMVoIPCallActivity.class);
				intent.putExtra("con.welmerex.mplus.VoIP_CALL_NAME", callName);
				intent.putExtra("con.welmerex.mplus.VoIP_CALL_NUMBER", callNumber);
				intent.putExtra("com.welmerex.mplus.VoIP_INCOMING_CALL", false);
				intent.putExtra("com.ccp.phone.call_type",
						ECVoIPCallManager.CallType.VIDEO);
				intent.putExtra("extra_call_personinfo", enterDetailInfo);
				context.startActivity(intent);
			}
		}else{
			Toast.makeText(context, context.getString(R.string.im_voip_video_no_ability),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示群语音会话选择人得界面
	 * 
	 * @param context
	 */
	public static void startGroupVoiceSelectActivity(Context context, GoMessageChatActivityInfo goMessageChatActivityInfo) {
		// Checks only the shared gate and the voicechat flag; there is no self-call check here,
		// because the target is a group chat.
		if (isCanVoipCall(context) && FhimMessageListener.imLoginStaus && "1".equals(GlobalSet.policy.voicechat)) {
			Intent intent = new Intent().setClass(context, IMGroupAudioSelectActivity.class);
			// 传递群名称和群列表
			intent.putExtra("INTENT_KEY_MSG_CHAT_INFO",goMessageChatActivityInfo);
			context.startActivity(intent);
		}else{
			Toast.makeText(context, context.getString(R.string.im_voip_voice_no_ability),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示群语音会话界面
	 * 
	 * @param context
	 */
	public static void startGroupVoiceCallActivity(Activity context, GoMessageChatActivityInfo goMessageChatActivityInfo, ArrayList<IMGroupMemberInfo> particpantList, boolean isInComingCall, String callId) {
		// Takes an Activity because the screen is started with startActivityForResult, using
		// request code 0.
		if (isCanVoipCall(context) && FhimMessageListener.imLoginStaus && "1".equals(GlobalSet.policy.voicechat)) {
			Intent intent = new Intent().setClass(context, IMGroupVoIPCallActivity.class);
			intent.putExtra("INTENT_KEY_MSG_CHAT_INFO",goMessageChatActivityInfo);
			intent.putExtra("INTENT_KEY_MSG_PARTICIPNAT_LIST", particpantList);
			// The key named CALL_TYPE carries the boolean incoming flag, not a voice or video
			// type.
			intent.putExtra("INTENT_KEY_MSG_CALL_TYPE", isInComingCall);
			// The call id is added only for incoming calls; outgoing calls start without it.
			if(isInComingCall)
			intent.putExtra("INTENT_KEY_MSG_CALL_ID", callId);
			context.startActivityForResult(intent, 0);
		}else{
			Toast.makeText(context, context.getString(R.string.im_voip_voice_no_ability),Toast.LENGTH_SHORT).show();
		}
	}

}
