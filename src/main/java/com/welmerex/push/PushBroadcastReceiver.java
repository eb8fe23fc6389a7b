/*
 * Dispatches push messages that arrive as broadcasts. An intent whose action is the app's package
 * name plus the SDK push suffix carries a "messagecontent" extra with three "##"-separated fields:
 * the payload JSON, the push id and the type. The type string selects a branch. Most branches
 * build a Notify, PushAppInstall or ExmobiPush and pass it to PushBiz.showNotification, and some
 * first refresh a MainService message category. Any other action is treated as a notification
 * click and forwarded with its extras to NotificationMessageClickManager.
 */
package com.welmerex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.im.yuntx.voip.VoipPushManager;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.mplus.R;
import com.welmerex.push.service.SamsungPushInstallService;
import com.welmerex.push.util.ExmobiPush;
import com.welmerex.push.util.NotificationMessageClickManager;
import com.welmerex.push.util.Notify;
import com.welmerex.push.util.PushAppInstall;
import com.welmerex.push.util.PushBiz;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Base suffix that the event and alarm constants extend, so changing it changes both of them.
	 */
	public static final String NOTIFY_MESSAGE = ".com.welmerex.notify.broadcast.flag";
	public static final String NOTIFY_EVENT_MESSAGE = NOTIFY_MESSAGE + ".event";
	public static final String NOTIFY_ALARM_MESSAGE = NOTIFY_MESSAGE + ".alarm";
	public static final String CHANNEL_MESSAGE = ".com.welmerex.channel.broadcast.flag";
	public static final String NOTICE_MESSAGE = ".com.welmerex.notice.broadcast.flag";
	public static final String QUANZI_MESSAGE = ".com.welmerex.quanzi.broadcast.flag";
	public static final String SUGGESTION_MESSAGE = ".com.welmerex.suggestion.broadcast.flag";
	public static final String APPINSTALL_MESSAGE = ".com.welmerex.appinstall.broadcast.flag";
	public static final String EXMOBIPUSH_MESSAGE = ".com.welmerex.exmobipush.broadcast.flag";
	public static final String VOIP_MESSAGE = ".com.welmerex.voip.broadcast.flag";

	public static final String IM_ONLINE_NOTIFYBROCAST = ".im.online.notifybrocast";
	
	public static final String SPRITEPUSH_MESSAGE = ".com.welmerex.spritepush.broadcast.flag";
	
	/**
	 * Appended to the package name in onReceive to form the only action handled as incoming push
	 * content.
	 */
	private static final String SDK_PUSH_MESSAGE = ".com.welmerex.sdk.push.message";
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is built from the running package, so each app embedding this receiver
		// matches only its own action string.
		String pushMsgAction=context.getApplicationInfo().packageName+SDK_PUSH_MESSAGE;
		if (pushMsgAction.equals(intent.getAction())) {
			String messageContent = intent.getStringExtra("messagecontent");
			// A null or empty content extra is dropped without logging.
			if (StringUtils.isNotEmpty(messageContent)) {
				/**
				 * [0]:json串, [1]:pushid, [2]:type
				 */
				String[] arrcontent = messageContent.split("##");
				// Content that does not split into exactly three parts is ignored: a payload
				// containing "##" yields more than three pieces, and "a##b##" yields two because
				// split removes trailing empty strings.
				if (arrcontent.length == 3) {
					String typeString = arrcontent[2];
					String pushid = arrcontent[1];
					if (typeString.equals("ark_mdm")) {//检管通
						ArkPushLogUtil.getInstance().getLogger().d("received: MDM");
						// The MDM branch uses neither the payload nor the push id.
						PushBiz.mdmCommand();

					} else if (typeString.equals("ark_notify")) {// 系统通知
						ArkPushLogUtil.getInstance().getLogger().d("received: SYS_MSG");
						// The system-message list is refreshed whether or not the payload parses.
						MainService.refreshMessages(context,MainService.TYPE_SYSMSG);

						// Whatever Notify.parse returns goes straight on, without the push id or a
						// notify type being set.
						Notify notify = Notify.parse(arrcontent[0]);
						PushBiz.showNotification(notify, context);

					} else if (typeString.equals("im_message")) {// IM
						ArkPushLogUtil.getInstance().getLogger().d("received: FHIM");
						PushBiz.fhIM(context, arrcontent[0], pushid);

					} else if (typeString.equals("ark_doc")) {// 文档
						// Documents are only logged.
						ArkPushLogUtil.getInstance().getLogger().d("received: DOC");
					} else if (typeString.equals("ark_alarm")) {//警告消息
						ArkPushLogUtil.getInstance().getLogger().d("received: ALARM");
						String appName = context.getString(R.string.app_name);
						// The alarm handler receives the app's display name along with the raw
						// payload and push id.
						PushBiz.doAlarm(context, arrcontent[0], appName, pushid);
					} else if (typeString.equals("ark_appinstall")) {
						ArkPushLogUtil.getInstance().getLogger().d("received: APP_INSTALL");
						PushAppInstall appInstall = PushAppInstall.parse(arrcontent[0]);
						if (appInstall != null) {
							appInstall.setType("appinstall");
							MdmAgent mdm = MAEngineManager.getInstance().getMdmAgent();
							// Install requests go to the service if either KNOX/MDP is usable or
							// the device is managed and runs EMUI; otherwise the user gets a
							// notification.
							boolean isKNOXorMDP = mdm.safeCanUsed(context);
							boolean isEMDM = mdm.isDeviceManaged(context) && mdm.isEMUI(context);
							if(isKNOXorMDP || isEMDM){
								// The incoming intent is reused, so its original action and
								// "messagecontent" extra reach the service along with "data".
								intent.setClass(context, SamsungPushInstallService.class);
								intent.putExtra("data", appInstall);
								context.startService(intent);
							}else{
								PushBiz.showNotification(appInstall, context);
							}
						}

					} else if (typeString.equals("im_notify")) {
						ArkPushLogUtil.getInstance().getLogger().d("received: IM");
						PushBiz.imPushBiz(arrcontent[0], context, pushid);
					} else if (typeString.equals("ark_event")) {
						ArkPushLogUtil.getInstance().getLogger().d("received: REMIND");
						MainService.refreshMessages(context,MainService.TYPE_REMIND);

						Notify notify = Notify.parse(arrcontent[0]);
						if (notify != null) {
							notify.setPushid(pushid);
							notify.setNotifyType(Notify.NOTIFY_TYPE.EVENT);
							PushBiz.showNotification(notify, context);
						}
					} else if (typeString.equals("ark_affiche")) {
						// 收到 【通知公告】 推送
						ArkPushLogUtil.getInstance().getLogger()
								.d("received: NOTICE");
						MainService.refreshMessages(context,MainService.TYPE_NOTICE);

						// A default title comes from resources and is replaced by the payload's
						// "title" when present; malformed JSON keeps the default.
						String title = context.getResources().getString(
								R.string.push_has_new_notice);
						try {
							JSONObject obj = new JSONObject(arrcontent[0]);
							title = obj.optString("title", title);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Notify notify = new Notify();
						notify.setTitle(title);
						notify.setTitleHead(context.getResources().getString(
								R.string.push_has_new_notice_content));

						notify.setNotifyType(Notify.NOTIFY_TYPE.NOTICE);
						PushBiz.showNotification(notify, context);

					} else if (typeString.equals("ark_cms")) {
						// 收到 【新闻频道】 推送
						ArkPushLogUtil.getInstance().getLogger().d("received: CHANNEL");
						MainService.refreshMessages(context,MainService.TYPE_CHANNEL);

						Notify notify = new Notify();
						// optString without a fallback yields an empty string for a missing key,
						// so a payload with no "channelid" still sets arg1 to "".
						String channelId = "";
						try {
							JSONObject obj = new JSONObject(arrcontent[0]);
							notify.setTitle(obj.optString("title"));
							notify.setTitleHead(obj.optString("titlehead"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							JSONObject obj = new JSONObject(arrcontent[0]);
							channelId = obj.optString("channelid");
							notify.setArg1(channelId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						notify.setNotifyType(Notify.NOTIFY_TYPE.CHANNEL);
						
						PushBiz.showNotification(notify, context);

					} else if (typeString.equals("ark_suggestions")) {
						// 收到 【投诉建议】 推送
						ArkPushLogUtil.getInstance().getLogger().d("received: SUGGESTION");
						// Both texts come from resources, so the payload is not read at all.
						Notify notify = new Notify();
						notify.setTitleHead(context.getResources().getString(
								R.string.push_has_new_suggenstion));
						notify.setTitle(context
								.getResources()
								.getString(
										R.string.push_has_new_suggenstion_content));

						notify.setNotifyType(Notify.NOTIFY_TYPE.SUGGESTION);

						PushBiz.showNotification(notify, context);

					} else if (typeString.equals("ark_circle")) {
						// 收到 【企业圈】 推送
						ArkPushLogUtil.getInstance().getLogger().d("received: CIRCLE");

						// Unlike notice and channel pushes, circle pushes refresh no MainService
						// list.
						Notify notify = new Notify();
						try {
							JSONObject obj = new JSONObject(arrcontent[0]);
							notify.setTitle(obj.optString("title"));
							notify.setTitleHead(obj.optString("titlehead"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						notify.setNotifyType(Notify.NOTIFY_TYPE.QUANZI);

						PushBiz.showNotification(notify, context);

					} else if (typeString.equals("sprite")) { // 精灵图推送
						ArkPushLogUtil.getInstance().getLogger()
								.d("received: " + typeString);

						Notify notify = new Notify();

						// Collects a normalized copy of the message (type, app, appname,
						// titlehead, title and content), which becomes the notification's arg1.
						JSONObject msgObj = new JSONObject();

						try {
							msgObj.put("type", typeString);

							JSONObject objContent = new JSONObject(arrcontent[0]);

							// "app" wins whenever the key exists: {"appid":"x"} gives "x", but
							// {"app":"","appid":"x"} gives "".
							String appid = objContent.has("app") ? objContent
									.optString("app", "") : objContent.optString(
									"appid", "");

							msgObj.put("app", appid);
							msgObj.put("appname",
									objContent.optString("appname", ""));
							msgObj.put("titlehead", objContent.optString("titlehead"));
							msgObj.put("title", objContent.optString("title"));

							notify.setTitle(objContent.optString("title"));
							notify.setTitleHead(objContent.optString("titlehead"));

							// 如果 param 不是 数组，会导致解析出错，直接设置 空数组
							try {
								Object jsonobj = objContent.opt("param");
								JSONArray params;
								// A param that is missing, a string or an object is replaced by an
								// empty array, so the content's param becomes {}.
								if (jsonobj != null && jsonobj instanceof JSONArray) {
									params = (JSONArray) jsonobj;
								} else {
									params = new JSONArray();
									ArkPushLogUtil.getInstance().getLogger()
											.d("spritepush消息 param节点不是数组!");
								}
								JSONObject contentJson = new JSONObject();
								// 格式化格式 , key = value .. ..
								for (int i = 0; i < params.length(); i++) {
									String param = params.get(i).toString();
									int index = param.indexOf("=");
									if (index > 0) {
										String key = param.substring(0, index);
										String value = param.substring(index + 1);

										contentJson.put(key, value);
									}
								}
								// The param list is replaced in the payload by the key/value
								// object, and the whole payload is nested under "content".
								objContent.put("param", contentJson);
								msgObj.put("content", objContent);
							} catch (JSONException e) {
								// If this step fails, msgObj still holds type, app, appname and
								// the titles but no content.
								ArkPushLogUtil.getInstance().getLogger()
										.d(e.getMessage());
							}
						} catch (JSONException e) {
							// If the payload itself is not JSON, msgObj holds only "type".
							ArkPushLogUtil.getInstance().getLogger()
									.d(e.getMessage());
						}

						// The notification is shown even after parse failures, carrying whatever
						// msgObj collected.
						notify.setArg1(msgObj.toString());

						notify.setNotifyType(Notify.NOTIFY_TYPE.SPRITE);

						PushBiz.showNotification(notify, context);

					} else if (typeString.equals("im_media")) {
						//voip通知
						VoipPushManager.getInstance(context).onOfflineNewMessage(arrcontent[0]);
					}else {// sdk 推送
						ArkPushLogUtil.getInstance().getLogger().d("received: EXMOBI");
						// Any unlisted type becomes an ExmobiPush built from type, push id and
						// payload, the reverse of the split order.
						ExmobiPush push = new ExmobiPush(arrcontent[2],arrcontent[1], arrcontent[0]);

						PushBiz.showNotification(push, context);

					}
				}

			}

		} else {
			// Every other action, including a missing one, counts as a click on a notification
			// this app posted earlier.
			NotificationMessageClickManager.getInstance(context).onNotificationMessageClick(intent.getAction(), intent.getExtras());
		}

	}
}
