/*
 * Receives the push SDK's notification events and, when a notification or its button is clicked,
 * routes by message type. onEvent parses the "pushMsg" extra as a JSON array and takes the type
 * from the last element that holds one. It then refreshes the matching message list and hands an
 * action, sometimes with a Bundle, to NotificationMessageClickManager. App-install pushes either
 * start a background install service when the MDM agent allows it, or fall back to a click action.
 * Call pushes are merged into one JSON object. Except after two early returns, the event is
 * finally passed to the superclass.
 */
package com.welmerex.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.push.service.SamsungPushInstallService;
import com.welmerex.push.util.NotificationMessageClickManager;
import com.welmerex.push.util.PushAppInstall;
import com.welmerex.push.util.PushBiz;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;
import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

public class HwEventReceiver extends PushReceiver{

	private final String TAG = HwEventReceiver.class.getSimpleName();
	
	
	/**
	 * Defers entirely to the superclass.
	 */
	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return super.onPushMsg(context, msg, bundle);
	}

	@Override
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
		// The raw extra is logged for every event type, before the click filter.
		String content = "收到通知附加消息： " +
				extras.getString("pushMsg");
		Log.d( "HW  onEvent---" + content);
		// Only open and button-click events are routed; other events go straight to the
		// superclass.
		if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
			try {
				// A missing or malformed pushMsg throws here; the catch at the end only logs it,
				// and super.onEvent still runs.
				JSONArray jsonArray = new JSONArray(extras.getString("pushMsg"));
				String type = null;
				// Later elements overwrite earlier ones, so with [{"type":"a"},{"type":"b"}] the
				// type is "b".
				for(int i=0;i<jsonArray.length();i++){
					JSONObject personObj = (JSONObject) jsonArray.get(i);
					if(personObj.has("type")){
						type = personObj.getString("type");
					}
				}
				// A missing type returns at once, which also skips super.onEvent.
				if (type == null) {
					ArkPushLogUtil.getInstance().getLogger().e("hw push type string null");
					return;
				}
				// Fetched once and shared by all branches below.
				NotificationMessageClickManager mNotificationMessageClickManager = NotificationMessageClickManager
						.getInstance(context);
				if (type.equals("ark_mdm")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: MDM");
					PushBiz.mdmCommand();
				} else if (type.equals("ark_notify")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: SYS_MSG");
					// Refreshing branches pair a MainService list type with their own click
					// action: SYSMSG here, then REMIND, NOTICE and CHANNEL below.
					MainService.refreshMessages(context, MainService.TYPE_SYSMSG);
					mNotificationMessageClickManager.onNotificationMessageClick(
							mNotificationMessageClickManager.notifyAction, null);
				} else if (type.equals("im_message")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: FHIM");
					mNotificationMessageClickManager.onNotificationMessageClick(
							mNotificationMessageClickManager.imPushAction, null);
				} else if (type.equals("ark_doc")) {
					// Logged only; no action follows, as with the alarm, IM-notify and sprite
					// types.
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: DOC");

				} else if (type.equals("ark_alarm")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: ALARM");

				} else if (type.equals("ark_appinstall")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: APP_INSTALL");


					// Each object gives every install key it holds.
					// An object with both appid and apptype fills both.
					String appId = null,appType = null,appVersion = null,title = null,titleHead = null;

					for(int i=0;i<jsonArray.length();i++){
						JSONObject personObj = (JSONObject) jsonArray.get(i);
						if(personObj.has("appid")){
							appId = personObj.getString("appid");
						}if(personObj.has("apptype")){
							appType = personObj.getString("apptype");
						}if(personObj.has("appversion")){
							appVersion = personObj.getString("appversion");
						}if(personObj.has("title")){
							title = personObj.getString("title");
						}if(personObj.has("titlehead")){
							titleHead = personObj.getString("titlehead");
						}
					}

					// If StringUtil.areNotEmpty rejects the five values, the method returns early
					// and super.onEvent is skipped.
					if(!(StringUtil.areNotEmpty(appId,appType,appVersion,title,titleHead))){
						ArkPushLogUtil.getInstance().getLogger().e("hw push app install param null");
						return;
					}
					PushAppInstall pushAppInstall = new PushAppInstall(appId,appType,appVersion,title,titleHead,type);
					if (pushAppInstall != null) {
						// 静默安装需要企业版本设备管理权限
						MdmAgent mdmAgent = MAEngineManager.getInstance()
								.getMdmAgent();
						// safeCanUsed chooses between starting SamsungPushInstallService and a
						// click action; both carry the same PushAppInstall under the "data" key.
						if (mdmAgent.safeCanUsed(context)) {
							// 静默安装是直接升级,不需要跳转
							Intent intent = new Intent();
							intent.setClass(context,
									SamsungPushInstallService.class);
							intent.putExtra("data", pushAppInstall);
							context.startService(intent);
						} else {
							// The fallback hands the install data to the click manager in a Bundle
							// instead of an Intent extra.
							Bundle bundle = new Bundle();
							bundle.putSerializable("data", pushAppInstall);
							mNotificationMessageClickManager
									.onNotificationMessageClick(
											mNotificationMessageClickManager.appInstallNotifyAction,
											bundle);
						}
					}
				} else if (type.equals("im_notify")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: IM");
				} else if (type.equals("ark_event")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: REMIND");
					MainService.refreshMessages(context, MainService.TYPE_REMIND);
					mNotificationMessageClickManager.onNotificationMessageClick(
							mNotificationMessageClickManager.notifyEventAction,
							null);
				} else if (type.equals("ark_affiche")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: NOTICE");
					MainService.refreshMessages(context, MainService.TYPE_NOTICE);
					mNotificationMessageClickManager.onNotificationMessageClick(
							mNotificationMessageClickManager.noticeAction, null);
				} else if (type.equals("ark_cms")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: CHANNEL");
					MainService
							.refreshMessages(context, MainService.TYPE_CHANNEL);
					mNotificationMessageClickManager.onNotificationMessageClick(
							mNotificationMessageClickManager.channelAction, null);
				} else if (type.equals("ark_suggestions")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: SUGGESTION");
					mNotificationMessageClickManager.onNotificationMessageClick(
							mNotificationMessageClickManager.suggestionAction,
							null);
				}else if (type.equals("ark_circle")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: CIRCLE");
					mNotificationMessageClickManager.onNotificationMessageClick(
							mNotificationMessageClickManager.circlePushAction,
							null);
				} else if (type.equals("im_media")) {
					ArkPushLogUtil.getInstance().getLogger().e("hw received click: TYPE_VOIP");
					// Gathers the known call keys into one object, copied as spelled. Each array
					// element contributes every matching key it holds.
					JSONObject jsonObjectVoip = new JSONObject();

					for(int i=0;i<jsonArray.length();i++){
						JSONObject personObj = (JSONObject) jsonArray.get(i);
						if(personObj.has("code")){
							// A key present in several elements keeps the last element's value,
							// because put replaces it.
							jsonObjectVoip.put("code",personObj.get("code"));
						}if(personObj.has("meetingid")){
							jsonObjectVoip.put("meetingid",personObj.get("meetingid"));
						}if(personObj.has("calling")){
							jsonObjectVoip.put("calling",personObj.get("calling"));
						}if(personObj.has("called")){
							jsonObjectVoip.put("called",personObj.get("called"));
						}if(personObj.has("meetingtype")){
							jsonObjectVoip.put("meetingtype",personObj.get("meetingtype"));
						}if(personObj.has("depname")){
							jsonObjectVoip.put("depname",personObj.get("depname"));
						}if(personObj.has("dispalyname")){
							jsonObjectVoip.put("dispalyname",personObj.get("dispalyname"));
						}if(personObj.has("jianpin")){
							jsonObjectVoip.put("jianpin",personObj.get("jianpin"));
						}if(personObj.has("loginid")){
							jsonObjectVoip.put("loginid",personObj.get("loginid"));
						}if(personObj.has("msg")){
							jsonObjectVoip.put("msg",personObj.get("msg"));
						}
					}
					// The merged object travels as a JSON string under "data" with voipPushAction;
					// elements {"code":1} and {"msg":"x"} yield {"code":1,"msg":"x"}.
					Bundle bundle = new Bundle();
					bundle.putString("data", jsonObjectVoip.toString());
					ArkPushLogUtil.getInstance().getLogger().e("hw received click: TYPE_VOIP1" + jsonObjectVoip);
					mNotificationMessageClickManager.onNotificationMessageClick(
							mNotificationMessageClickManager.voipPushAction,
							bundle);
				} else if (type.equals("sprite")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: SPRITE");
				} else {
					// Any type not listed above, including unknown ones, is only logged.
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: EXMOBI");
				}

			} catch (Exception e) {
				ArkPushLogUtil.getInstance().getLogger().e(e);
			}
		}
		// Reached after the catch as well, but not after the early returns above.
		super.onEvent(context, event, extras);
	}
}
