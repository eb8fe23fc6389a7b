/*
 * Handles clicks on MiPush notifications that are relayed as broadcasts. onReceive accepts only
 * intents whose "pushtype" extra equals "XIAOMI" in any case, and passes the serialized
 * MiPushMessage to onNotificationMessageClicked. That method parses the message content as JSON
 * and maps its "type" onto the type strings PushBroadcastReceiver uses. Most types forward a click
 * action to NotificationMessageClickManager, sometimes after refreshing a MainService list.
 * Exceptions inside the click handling are logged and swallowed.
 */
package com.welmerex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.im.yuntx.voip.VoipPushManager;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.push.service.SamsungPushInstallService;
import com.welmerex.push.util.NotificationMessageClickManager;
import com.welmerex.push.util.PushAppInstall;
import com.welmerex.push.util.PushBiz;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;

public class XmEventReceiver extends BroadcastReceiver{

	/**
	 * Android needs a public no-argument constructor to instantiate a receiver declared in the
	 * manifest.
	 */
	public XmEventReceiver(){
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ArkPushLogUtil.getInstance().getLogger().d("xm push message onReceive");
		// A null intent or one without a "pushtype" extra ends here.
		if (intent == null || !intent.hasExtra("pushtype")) {
			ArkPushLogUtil.getInstance().getLogger().d("xm push onReceive 3");
			return;
		}
		
		String type = intent.getStringExtra("pushtype");
		ArkPushLogUtil.getInstance().getLogger().d("xm push message type=" + type);
		
		// Also covers a "pushtype" extra that is present but not a string, since getStringExtra
		// then returns null.
		if (TextUtils.isEmpty(type))
			return;
		
		if ("XIAOMI".equalsIgnoreCase(type)) {
			// A missing extra yields null, which the click handler logs. An extra of another type
			// throws ClassCastException here, outside that handler's try block.
			MiPushMessage msg = (MiPushMessage) (intent.getSerializableExtra("mipushmessage"));
			onNotificationMessageClicked(context, msg);
		} else {
			ArkPushLogUtil.getInstance().getLogger().d("xm push onReceive 2");
		}
	}
	
	public void onNotificationMessageClicked(Context context,
			MiPushMessage miPushMessage) {
		if (miPushMessage == null) {
			ArkPushLogUtil.getInstance().getLogger().e("xm push message is null");
		} else {
			try {
				// The content must be JSON object text; otherwise the JSONException lands in the
				// final catch.
				JSONObject obj = new JSONObject(miPushMessage.getContent());
				ArkPushLogUtil.getInstance().getLogger().d("xm push message = " + obj);
				
				// getString throws when "type" is absent, so that case also ends in the catch.
				String typeString = obj.getString("type");
				if (typeString == null) {
					ArkPushLogUtil.getInstance().getLogger().e("xm push type string null");
				} else {
					ArkPushLogUtil.getInstance().getLogger().e("xm push type string " + typeString);
				
					NotificationMessageClickManager clickManager = NotificationMessageClickManager.getInstance(context);
					if (typeString.equals("ark_mdm")) {// 检管通
						ArkPushLogUtil.getInstance().getLogger().d("xm received click: MDM");
						PushBiz.mdmCommand();
					} else if (typeString.equals("ark_notify")) {// 系统通知
						ArkPushLogUtil.getInstance().getLogger().d("xm received click: SYS_MSG");
						MainService.refreshMessages(context, MainService.TYPE_SYSMSG);
						// Most branches pass null extras; only the app-install branch passes a
						// bundle.
						clickManager.onNotificationMessageClick(clickManager.notifyAction, null);
					} else if (typeString.equals("im_message")) {// IM
						ArkPushLogUtil.getInstance().getLogger().d("xm received click: FHIM");
						clickManager.onNotificationMessageClick(clickManager.imPushAction, null);
					} else if (typeString.equals("ark_doc")) {// 文档
						ArkPushLogUtil.getInstance().getLogger().d("xm received click: DOC");
					} else if (typeString.equals("ark_alarm")) {// 警告消息
						ArkPushLogUtil.getInstance().getLogger().d("xm received click: ALARM");
					} else if (typeString.equals("ark_appinstall")) {
						ArkPushLogUtil.getInstance().getLogger().d("xm received click: APP_INSTALL");
						// All five keys are required; if one is missing, getString throws and
						// nothing is installed or forwarded.
						PushAppInstall appInstall = new PushAppInstall(obj.getString("appid"), obj.getString("apptype"), 
								obj.getString("appversion"), obj.getString("title"), obj.getString("titlehead"), 
								typeString);
						if (appInstall != null) {
							MdmAgent mdm = MAEngineManager.getInstance().getMdmAgent();
							// Only safeCanUsed decides here. Unlike PushBroadcastReceiver, a
							// managed EMUI device does not route to the service.
							boolean isBySafe = mdm.safeCanUsed(context);
							
							if (isBySafe) {
								// A fresh intent is used, and it shadows the onReceive parameter
								// name.
								Intent intent = new Intent();
								intent.setClass(context, SamsungPushInstallService.class);
								intent.putExtra("data", appInstall);
								context.startService(intent);
							} else {
								// The install data reaches the click manager under the same "data"
								// key the service receives.
								Bundle bundle = new Bundle();
				                bundle.putSerializable("data", appInstall);
				                clickManager.onNotificationMessageClick(clickManager.appInstallNotifyAction, bundle);
							}
						}
					} else if (typeString.equals("im_notify")) {
						ArkPushLogUtil.getInstance().getLogger().d("xm received click: IM");
					} else if (typeString.equals("ark_event")) {
						ArkPushLogUtil.getInstance().getLogger().d("xm received click: REMIND");
						MainService.refreshMessages(context, MainService.TYPE_REMIND);
						clickManager.onNotificationMessageClick(clickManager.notifyEventAction, null);
					} else if (typeString.equals("ark_affiche")) {
						ArkPushLogUtil.getInstance().getLogger().d("xm received click: NOTICE");
						MainService.refreshMessages(context, MainService.TYPE_NOTICE);
						clickManager.onNotificationMessageClick(clickManager.noticeAction, null);
					} else if (typeString.equals("ark_cms")) {
						ArkPushLogUtil.getInstance().getLogger().d("xm received click: CHANNEL");
						MainService.refreshMessages(context, MainService.TYPE_CHANNEL);
						clickManager.onNotificationMessageClick(clickManager.channelAction, null);		
					} else if (typeString.equals("ark_suggestions")) {
						ArkPushLogUtil.getInstance().getLogger().d("xm received click: SUGGESTION");
						clickManager.onNotificationMessageClick(clickManager.suggestionAction, null);
					} else if (typeString.equals("ark_circle")) {
						ArkPushLogUtil.getInstance().getLogger().d("hw received click: CIRCLE");
						clickManager.onNotificationMessageClick(clickManager.circlePushAction, null);	
					} else if (typeString.equals("im_media")) {
						ArkPushLogUtil.getInstance().getLogger().e("xm received click: TYPE_VOIP");
						//voip消息
						VoipPushManager.getInstance(context).onOfflineNewMessage(miPushMessage.getContent());
					}else {
						ArkPushLogUtil.getInstance().getLogger().d("xm received click: EXMOBI");
					}
				}
			} catch (Exception t) {
				// Failures, including JSON errors and a failing startService, are logged and do
				// not propagate.
				ArkPushLogUtil.getInstance().getLogger().e(t);
			}
		}
	}
	
}
