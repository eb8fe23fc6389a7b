/*
 * Turns push-channel events into app actions. Pass-through payloads become local notifications,
 * service starts or refresh calls. Taps on notifications shown by the push channel are routed to
 * NotificationMessageClickManager actions. onReceivePassThroughMessage splits a "##"-delimited
 * string and branches on its type tag. onNotificationMessageClicked picks one of two click parsers
 * by the message's from value: one reads a JSON array of small objects, the other a flat JSON
 * object. Both click parsers share the same type tags and mostly the same action targets, and
 * MainService.refreshMessages runs before dispatch for the message-list types.
 */
package com.welmerex.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.Logger.Log;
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
import com.welmerex.pushsdk.MessageChannelEventBReceiver;
import com.welmerex.pushsdk.PushMessage;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.IMUtil;
import com.welmerex.util.StringUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each of the three overrides calls the super implementation before its own handling, so the base
 * receiver's work runs first even for payloads this class then ignores.
 */
public class PushSDKMessageEventReceiver extends MessageChannelEventBReceiver{

	/**
	 * Log tag used by the Log calls; the per-type messages go through ArkPushLogUtil's logger
	 * instead.
	 */
	private static final String TAG = PushSDKMessageEventReceiver.class.getSimpleName();

	/**
	 * 处理透传推送消息
	 */
	@Override
	public void onReceivePassThroughMessage(final Context context, PushMessage messageinfo) {
		Log.i(TAG, "onReceivePassThroughMessage");
		super.onReceivePassThroughMessage(context, messageinfo);
		// The whole payload arrives as one string; a null or empty string skips all handling
		// through StringUtils.isNotEmpty.
		String pushMessage = messageinfo.getMessageinfo();
		if (StringUtils.isNotEmpty(pushMessage)) {
			// The payload is body##pushid##type. For example '{"title":"A"}##77##ark_event' gives
			// contents[0] the JSON body, contents[1] '77' and contents[2] 'ark_event'.
			// String.split drops trailing empty parts, so 'body##77##' yields two parts and is
			// ignored. A body that itself contains ## yields more than three parts and is ignored
			// too.
			String[] contents = pushMessage.split("##");
			if (contents.length == 3) {
				String typeString = contents[2];
				String pushid = contents[1];
				// Type tags are compared exactly and case-sensitively; any tag not matched below
				// falls through to the final ExmobiPush branch.
				if (typeString.equals("ark_mdm")) {
					//MDM配置更新
					ArkPushLogUtil.getInstance().getLogger().d("received: MDM");
					// For MDM only the tag matters; neither body nor push id is passed on.
					PushBiz.mdmCommand();
				}
				else if (typeString.equals("ark_notify")) {
					//系统消息

					ArkPushLogUtil.getInstance().getLogger().d("received: SYS_MSG");
					// The system-message list is refreshed before the notification is built,
					// whether or not the body parses.
					MainService.refreshMessages(context, MainService.TYPE_SYSMSG);

					// No push id or notify type is set here, so the notification carries whatever
					// Notify.parse produced from the body.
					Notify notify = Notify.parse(contents[0]);
					PushBiz.showNotification(notify, context);
				}
				else if (typeString.equals("im_message")) {
					//自研IM
					ArkPushLogUtil.getInstance().getLogger().d("received: FHIM");
					// The raw body and push id go to PushBiz.fhIM, which owns parsing for this
					// type.
					PushBiz.fhIM(context, contents[0], pushid);
				}
				else if (typeString.equals("ark_doc")) {

					//知识库公告

					ArkPushLogUtil.getInstance().getLogger().d("received: DOC");
				}
				else if (typeString.equals("ark_alarm")) {

					//警告


					ArkPushLogUtil.getInstance().getLogger().d("received: ALARM");

					// The app's display name from resources is passed to doAlarm along with the
					// body and push id.
					String serviceName = context.getString(R.string.app_name);
					PushBiz.doAlarm(context, contents[0], serviceName, pushid);
				}
				else if (typeString.equals("ark_appinstall")) {
					//应用安装
					ArkPushLogUtil.getInstance().getLogger().d("received: APP_INSTALL");

					// When parse returns null, nothing is shown or started for this message.
					PushAppInstall install =PushAppInstall.parse(contents[0]);
					if(install != null) {
						// The install object's type is set to appinstall before either path below
						// receives it.
						install.setType("appinstall");
						MdmAgent mdmAgent = MAEngineManager.getInstance().getMdmAgent();
						boolean isSupportedSecuritySDK = mdmAgent.safeCanUsed(context);
						// A usable security SDK, or a managed device for which isEMUI is true,
						// sends the install to SamsungPushInstallService; otherwise the user only
						// gets a notification.
						boolean isEmuiSupported = mdmAgent.isDeviceManaged(context) && mdmAgent.isEMUI(context);

						if(isSupportedSecuritySDK || isEmuiSupported) {
							Intent intent = new Intent();
							intent.setClass(context, SamsungPushInstallService.class);
							// The install object travels as the 'data' extra; the click handlers
							// pass the same kind of object in a Bundle via putSerializable.
							intent.putExtra("data", install);
							context.startService(intent);
						}
						else {
							PushBiz.showNotification(install,context);
						}
					}

				}
				else if (typeString.equals("im_notify")) {
					//三方IM
					ArkPushLogUtil.getInstance().getLogger().d("received: IM");
					// Argument order here is body, context, push id.
					PushBiz.imPushBiz(contents[0],context, pushid);

				}
				else if (typeString.equals("ark_event")) {
					//事件提醒

					ArkPushLogUtil.getInstance().getLogger().d("received: REMIND");

					MainService.refreshMessages(context, MainService.TYPE_REMIND);

					Notify notify = Notify.parse(contents[0]);
					// A body that Notify.parse rejects still refreshes the remind list but shows
					// nothing. Otherwise the push id and EVENT type are stamped on before display.
					if(notify != null) {
						notify.setPushid(pushid);
						notify.setNotifyType(Notify.NOTIFY_TYPE.EVENT);
						PushBiz.showNotification(notify,context);
					}

				}

				else if (typeString.equals("ark_affiche")) {

					//通知公告

					ArkPushLogUtil.getInstance().getLogger().d("received: NOTICE");

					MainService.refreshMessages(context, MainService.TYPE_NOTICE);

					// A missing title, or contents[0] that is not valid JSON, keeps the resource
					// default.
					String title = context.getResources().getString(R.string.push_has_new_notice);
					try {
						JSONObject obj = new JSONObject(contents[0]);
						title = obj.optString("title", title);
					} catch (JSONException e) {
						e.printStackTrace();
					}


					// The notice notification always uses the fixed resource head text, with the
					// title taken from the body or the default.
					Notify notify = new Notify();
					notify.setTitle(title);
					notify.setTitleHead(context.getResources().getString(R.string.push_has_new_notice_content));
					notify.setNotifyType(Notify.NOTIFY_TYPE.NOTICE);

					PushBiz.showNotification(notify,context);

				}

				else if (typeString.equals("ark_cms")) {

					//频道

					ArkPushLogUtil.getInstance().getLogger().d("received: CHANNEL");

					MainService.refreshMessages(context, MainService.TYPE_CHANNEL);

					// Title, head and channel id are read in two separate parses, so each try
					// fails on its own. On invalid JSON all three stay unset and the CHANNEL
					// notification is still shown.
					Notify notify = new Notify();
					try {
						JSONObject obj = new JSONObject(contents[0]);
						notify.setTitle(obj.optString("title"));
						notify.setTitleHead(obj.optString("titlehead"));

					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						JSONObject obj = new JSONObject(contents[0]);
						// arg1 carries the channel id; optString yields an empty string when the
						// key is absent.
						notify.setArg1( obj.optString("channelid"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					notify.setNotifyType(Notify.NOTIFY_TYPE.CHANNEL);

					PushBiz.showNotification(notify,context);
				}

				else if (typeString.equals("ark_suggestions")) {
					ArkPushLogUtil.getInstance().getLogger().d("received: SUGGESTION");

					// Suggestion notifications ignore the body entirely and use fixed resource
					// strings for head and title.
					Notify notify = new Notify();
					notify.setTitleHead(context.getResources().getString(R.string.push_has_new_suggenstion));
					notify.setTitle(context.getResources().getString(R.string.push_has_new_suggenstion_content));
					notify.setNotifyType(Notify.NOTIFY_TYPE.SUGGESTION);

					PushBiz.showNotification(notify,context);

				}

				else if (typeString.equals("ark_circle")) {
					//圈子
					ArkPushLogUtil.getInstance().getLogger().d("received: CIRCLE");


					// Invalid JSON leaves title and head unset, but the QUANZI notification is
					// still shown.
					Notify notify = new Notify();
					try {
						JSONObject obj = new JSONObject(contents[0]);
						notify.setTitle(obj.optString("title"));
						notify.setTitleHead(obj.optString("titlehead"));

					} catch (JSONException e) {
						e.printStackTrace();
					}

					notify.setNotifyType(Notify.NOTIFY_TYPE.QUANZI);



					PushBiz.showNotification(notify,context);
				} else if (typeString.equals("sprite")) {
					// The whole raw payload, including the push id, is logged here.
					ArkPushLogUtil.getInstance().getLogger().d("received: "+ pushMessage);

					Notify notify = new Notify();
					// obj is the envelope handed to the sprite action: type, app, appname,
					// titlehead, title, content and, later, foreground.
					JSONObject obj = new JSONObject();
					try {
						obj.put("type", typeString);
						JSONObject contentobj = new JSONObject(contents[0]);
						// app prefers the body's app key, then appid, then an empty string. For
						// example {"appid":"x"} gives app 'x', while {"app":"","appid":"x"} gives
						// an empty app because the app key exists.
						obj.put("app", contentobj.has("app")?contentobj.optString("app", ""):contentobj.optString("appid", ""));
						obj.put("appname", contentobj.optString("appname", ""));
						obj.put("titlehead", contentobj.optString("titlehead"));
						obj.put("title", contentobj.optString("title"));
						notify.setTitle(obj.optString("title"));
						notify.setTitleHead(obj.optString("titlehead"));
						try {
							JSONArray array;
							// A param that is missing or not an array is replaced by an empty
							// array, so content.param ends up as an empty object.
							Object jsonobj = contentobj.opt("param");
							if (jsonobj != null && jsonobj instanceof JSONArray) {
								array = (JSONArray) jsonobj;
							} else {
								array = new JSONArray();
								ArkPushLogUtil.getInstance().getLogger().d("spritepush消息 param节点不是数组!");
							}
							// "key=value" 形式的参数转成对象
							JSONObject pobj = new JSONObject();
							// Each element is split at its first '='. For example
							// ["a=1","b=x=y","=z","c"] gives {"a":"1","b":"x=y"}. '=z' has index 0
							// and 'c' has no '=', so both are dropped; a repeated key keeps its
							// last value.
							for (int i = 0; i < array.length(); i++) {
								String param = array.get(i).toString();
								int index = param.indexOf("=");
								if (index > 0) {
									String key = param.substring(0, index);
									String value = param.substring(index + 1);
									pobj.put(key, value);
								}
							}
							// The param array inside the body is replaced by the object, and the
							// modified body becomes content. If this inner step throws, content is
							// left out but the fields set earlier remain.
							contentobj.put("param", pobj);
							obj.put("content", contentobj);
						} catch (JSONException e1) {
							ArkPushLogUtil.getInstance().getLogger().d(e1.getMessage());
						}
					} catch (JSONException e2) {
						// If the body is not valid JSON, obj holds only type and the notification
						// gets no title or head.
						ArkPushLogUtil.getInstance().getLogger().d(e2.getMessage());
					}
					// In the foreground the sprite action runs at once with foreground true and no
					// notification. In the background a SPRITE notification carries the envelope
					// in arg1 with foreground false.
					if (IMUtil.isRunningForeground()) {
						NotificationMessageClickManager nmcm = NotificationMessageClickManager.getInstance(context);
						Bundle bundle = new Bundle();
						try {
							obj.put("foreground", true);
						} catch (JSONException e) {
						}
						// The envelope is passed as a JSON string under 'data'.
						bundle.putString("data", obj.toString());
						nmcm.onNotificationMessageClick(nmcm.spritePushAction, bundle);
					} else {
						try {
							obj.put("foreground", false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						notify.setArg1(obj.toString());
						notify.setNotifyType(Notify.NOTIFY_TYPE.SPRITE);
						PushBiz.showNotification(notify, context);
					}
				} else if(typeString.equals("im_media")){
                    // VoIP payloads are handed over whole; no log line or notification is made
                    // here.
                    VoipPushManager.getInstance(context).onOfflineNewMessage(contents[0]);
			    }
			    else {
                    //其他
					ArkPushLogUtil.getInstance().getLogger().d("received: EXMOBI");

					String exmobi = contents[2];
					String otherType = contents[1];
					// For every unmatched tag, ExmobiPush receives the tag, the second field and
					// the body, in that order.
					ExmobiPush exmobiPush = new ExmobiPush(exmobi, otherType, contents[0]);

					PushBiz.showNotification(exmobiPush, context);

				}

			}
		}
	}


	/**
	 * 处理通知栏点击事件
	 */
	@Override
	public void onNotificationMessageClicked(Context context, PushMessage messageinfo) {
		Log.i(TAG, "onNotificationMessageClicked");
		super.onNotificationMessageClicked(context, messageinfo);

		// The from value selects the payload format. 'HUWWEICLICK' goes to the array parser;
		// 'XIOAMICLICK' or any other value, including null, goes to the object parser.
		if("XIOAMICLICK".equals(messageinfo.getFrom())){
			//代表小米推送消息落地页点击
			onNotificationMessageXiaoMiClicked(context,messageinfo.getMessageinfo());
		}else if("HUWWEICLICK".equals(messageinfo.getFrom())){
			onNotificationMessageHuaWeiClicked(context,messageinfo.getMessageinfo());
		}else{
			onNotificationMessageXiaoMiClicked(context,messageinfo.getMessageinfo());
		}

	}

	/**
	 * 通知到达
	 */
	@Override
	public void onNotificationMessageArrived(Context context, PushMessage messageinfo) {
		Log.i(TAG, "onNotificationMessageArrived");
		// Arrival only runs the base receiver; nothing is shown or refreshed here.
		super.onNotificationMessageArrived(context, messageinfo);
	}

	/**
	 * 华为消息点击处理
	 */
	public static void onNotificationMessageHuaWeiClicked(Context context, String miPushMessage) {

		Log.i(TAG, "onNotificationMessageHuaWeiClicked");
		String content = "收到通知附加消息： " + miPushMessage;

		com.welmerex.pushsdk.utils.Log.d("HW  onEvent---" + content);
		// Without a main activity the payload is stored in PushBiz.pushwaittodo and nothing else
		// happens in this call. A second click before the activity exists overwrites the first.
		if (ActivityManager.getScreenManager().getMainActivity() == null) {
			PushBiz.pushwaittodo = miPushMessage;
			com.welmerex.pushsdk.utils.Log.d("HW  wait main");
		} else {//处理点击各种类型通知
			try {
				// The payload is a JSON array of objects, such as
				// [{"type":"ark_event"},{"title":"T"}]. A non-object element makes the cast throw;
				// the outer catch logs it and skips dispatch.
				JSONArray arrays = new JSONArray(miPushMessage);
				String  type = null;
				String  appid = null;
				String appType = null;
				String  appVersion = null;
				String title = null;
				String titleHead = null;
				// The type comes from the last element that has a type key; other keys are ignored
				// in this pass.
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject json = (JSONObject) arrays.get(i);


					if (json.has("type")) {
						type = json.getString("type");
					}
				}

				// Without any type key, nothing is dispatched.
				if(type == null){
					ArkPushLogUtil.getInstance().getLogger().e("hw push type string null");
					return;
				}

				NotificationMessageClickManager nmcm =
						NotificationMessageClickManager.getInstance(context);
				// Most actions get a null bundle; only app install, VoIP and sprite build one.
				Bundle bundle = null;

				if (type.equals("ark_mdm")) {
					//MDM配置更新
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: MDM");
					PushBiz.mdmCommand();
				} else if (type
						.equals("ark_notify")) {
					//系统消息
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: SYS_MSG");
					// As in the pass-through path, the list refresh happens before the click
					// action.
					MainService.refreshMessages(context, MainService.TYPE_SYSMSG);
					nmcm.onNotificationMessageClick(nmcm.notifyAction, bundle);

				} else if (type.equals("im_message")) {
					//自研聊天信息
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: FHIM");

					nmcm.onNotificationMessageClick(nmcm.imPushAction, bundle);
				} else if (type.equals("ark_doc")) {
					//知识库公告
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: DOC");

				} else if (type.equals("ark_alarm")) {
					//警告
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: ALARM");
				} else if (type
						.equals("ark_appinstall")) {
					//应用安装
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: APP_INSTALL");
					// Each array element yields every install field it holds. An element
					// holding both appid and title fills both.
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject json = (JSONObject) arrays.get(i);
						if (json.has("appid")) {
							appid = json.getString("appid");
						} if (json.has("apptype")) {
							appType = json.getString("apptype");
						} if (json.has("appversion")) {
							appVersion = json.getString("appversion");
						} if (json.has("title")) {
							title = json.getString("title");
						} if (json.has("titlehead")) {
							titleHead = json.getString("titlehead");
						}
					}
					// All five install fields must pass StringUtil.areNotEmpty; otherwise the
					// click is logged and dropped.
					if(!StringUtil.areNotEmpty(appid,appType,appVersion,title,titleHead)){
						ArkPushLogUtil.getInstance().getLogger().e("hw push app install param null");
						return;
					}
					PushAppInstall install = new PushAppInstall(appid,appType,appVersion,title,titleHead,type);
					if(install != null) {
						MdmAgent mdmAgent = MAEngineManager.getInstance().getMdmAgent();

						// Only safeCanUsed decides here. A managed device for which isEMUI is
						// true, but without a usable security SDK, takes the click-manager path.
						if(mdmAgent.safeCanUsed(context)) {
							Intent intent = new Intent();
							intent.setClass(context, SamsungPushInstallService.class);
							intent.putExtra("data", install);
							context.startService(intent);
						}
						else {
							Bundle mbundle = new Bundle();
							// The install object is passed to appInstallNotifyAction as a
							// Serializable under 'data'.
							mbundle.putSerializable("data",install);
							nmcm.onNotificationMessageClick(nmcm.appInstallNotifyAction,mbundle);
						}
					}
				} else if (type.equals("im_notify")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: IM");
				} else if (type.equals("ark_event")) {
					//事件通知
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: REMIND");
					MainService.refreshMessages(context, MainService.TYPE_REMIND);
					nmcm.onNotificationMessageClick(nmcm.notifyEventAction, bundle);
				} else if (type.equals("ark_affiche")) {
					//通知公告
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: NOTICE");
					MainService.refreshMessages(context, MainService.TYPE_NOTICE);
					nmcm.onNotificationMessageClick(nmcm.noticeAction, bundle);
				} else if (type.equals("ark_cms")) {
					//频道
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: CHANNEL");
					MainService.refreshMessages(context, MainService.TYPE_CHANNEL);
					nmcm.onNotificationMessageClick(nmcm.channelAction, bundle);
				} else if(type.equals(
						"ark_suggestions")) {
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: SUGGESTION");
					nmcm.onNotificationMessageClick(nmcm.suggestionAction, bundle);
				} else if (type
						.equals("ark_circle")) {
					//圈子
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: CIRCLE");
					nmcm.onNotificationMessageClick(nmcm.circlePushAction, bundle);
				} else if(type.equals("im_media")){
					ArkPushLogUtil.getInstance().getLogger().e("hw received click: TYPE_VOIP");

					// A key present in several elements keeps its last value. For example
					// [{"code":1},{"meetingid":"m"},{"x":2}] gives {"code":1,"meetingid":"m"}.
					JSONObject jsonObject = new JSONObject();
					// Only the listed keys are copied, every one an array element holds. Any
					// other key in an element is dropped.
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject json = (JSONObject) arrays.get(i);
						if (json.has("code")) {
							jsonObject.put("code", json.get("code"));
						} if (json.has("meetingid")) {
							jsonObject.put("meetingid", json.get("meetingid"));
						} if (json.has("calling")) {
							jsonObject.put("calling", json.get("calling"));
						} if (json.has("called")) {
							jsonObject.put("called", json.get("called"));
						} if (json.has("meetingtype")) {
							jsonObject.put("meetingtype", json.get("meetingtype"));
						} if (json.has("depname")) {
							jsonObject.put("depname", json.get("depname"));
						} if (json.has("dispalyname")) {
							jsonObject.put("dispalyname", json.get("dispalyname"));
						} if (json.has("jianpin")) {
							jsonObject.put("jianpin", json.get("jianpin"));
						} if (json.has("loginid")) {
							jsonObject.put("loginid", json.get("loginid"));
						} if (json.has("msg")) {
							jsonObject.put("msg", json.get("msg"));
						}
					}

					Bundle mbundle = new Bundle();
					// The gathered call fields go to voipPushAction as a JSON string under 'data'.
					mbundle.putString("data", jsonObject.toString() );
					nmcm.onNotificationMessageClick(nmcm.voipPushAction, mbundle); }
				 else if(type.equals("sprite")){
						ArkPushLogUtil.getInstance().getLogger().d("hw received click: SPRITE");

						JSONObject obj = new JSONObject();
						try {
							obj.put("type", type);
							JSONObject contentobj = new JSONObject();
							// Every key of every element is merged into one body, with later
							// elements overwriting earlier ones. This flattens the array into the
							// shape the pass-through sprite branch parses from its JSON body.
							for (int k = 0; k < arrays.length(); k++) {
								JSONObject json = (JSONObject) arrays.get(k);
								JSONArray names = json.names();
								for (int j = 0; names != null && j < names.length(); j++) {
									String key = names.getString(j);
									contentobj.put(key, json.get(key));
								}
							}
							// Same app-then-appid fallback as in the pass-through sprite branch.
							obj.put("app", contentobj.has("app")?contentobj.optString("app", ""):contentobj.optString("appid", ""));
							obj.put("appname", contentobj.optString("appname", ""));
							obj.put("titlehead", contentobj.optString("titlehead"));
							obj.put("title",contentobj.optString("title"));
								try {
									JSONArray array;
									Object jsonobj = contentobj.opt("param");
									if (jsonobj != null &&  jsonobj instanceof JSONArray) {
										array = (JSONArray) jsonobj;
									} else {
										array = new JSONArray();
										ArkPushLogUtil.getInstance().getLogger().d("spritepush消息 param节点不是数组!");
									}
									// "key=value" 形式的参数转成对象
									JSONObject pobj = new JSONObject();
									for (int i = 0; i < array.length(); i++) {
										String param = array.get(i).toString();
										int index = param.indexOf("=");
										if (index > 0) {
											String key = param.substring(0, index);
											String value = param.substring(index + 1);
											pobj.put(key, value);
										}
									}
									contentobj.put("param", pobj);
									obj.put("content", contentobj);
								} catch (JSONException e1) {
									ArkPushLogUtil.getInstance().getLogger().d(e1.getMessage());
								}		
						} catch (JSONException e2) {
							ArkPushLogUtil.getInstance().getLogger().d(e2.getMessage());
						}
						try {
							// The foreground flag reflects the app state at click time, and the
							// sprite action is dispatched either way, with no notification.
							obj.put("foreground", IMUtil.isRunningForeground());
						} catch (JSONException e) {
						}
						bundle = new Bundle();
						bundle.putString("data", obj.toString());
						nmcm.onNotificationMessageClick(nmcm.spritePushAction, bundle);
						
					}else{
					ArkPushLogUtil.getInstance().getLogger().d("hw received click: EXMOBI");
				}
			}
			catch(Exception e){
				// Any parse or cast failure above is logged here, so no exception leaves this
				// method.
				ArkPushLogUtil.getInstance().getLogger().e(e);
			}
		}
	}

	/**
	 * Parses a flat JSON object click payload and dispatches on its type key, using the same
	 * targets as the array-based handler for most tags. A null payload is logged and ignored.
	 */
	public void onNotificationMessageXiaoMiClicked(Context context,String miPushMessage){
		Log.i(TAG, "onNotificationMessageXiaoMiClicked");
		if (miPushMessage == null) {
			ArkPushLogUtil.getInstance().getLogger().e("xm push message is null");
			return;
		}

		try {
			// A payload that is not a JSON object throws here and is logged by the catch below.
			JSONObject jsonObject= new JSONObject(miPushMessage);
			ArkPushLogUtil.getInstance().getLogger().d("xm push message = " + jsonObject);

            // A missing type key makes getString throw, which the catch below logs.
            String type = jsonObject.getString("type");
            if(type == null){
                ArkPushLogUtil.getInstance().getLogger().e("xm push type string null");
                return;
			}
			NotificationMessageClickManager nmcm =
					NotificationMessageClickManager.getInstance(context);
			// Every action except app install gets a null bundle.
			Bundle bundle = null;

            if (type.equals("ark_mdm")) {
                //MDM配置更新
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: MDM");
                PushBiz.mdmCommand();
            } else if (type
                    .equals("ark_notify")) {
                //系统消息
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: SYS_MSG");
                MainService.refreshMessages(context, MainService.TYPE_SYSMSG);
                nmcm.onNotificationMessageClick(nmcm.notifyAction, bundle);

            } else if (type.equals("im_message")) {
                //自研聊天信息
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: FHIM");

                nmcm.onNotificationMessageClick(nmcm.imPushAction, bundle);
            } else if (type.equals("ark_doc")) {
                //知识库公告
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: DOC");

            } else if (type.equals("ark_alarm")) {
                //警告
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: ALARM");
            } else if (type
                    .equals("ark_appinstall")) {
                //应用安装
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: APP_INSTALL");

                // All five keys are required. getString throws on any missing one, the catch logs
                // it, and no install is dispatched.
                PushAppInstall install = new PushAppInstall(jsonObject.getString("appid"),jsonObject.getString("apptype"),
                        jsonObject.getString("appversion"),jsonObject.getString("title"),jsonObject.getString("titlehead"),
                        type);
                if(install != null) {
                    MdmAgent mdmAgent = MAEngineManager.getInstance().getMdmAgent();
                    boolean isSupportedSecuritySDK = mdmAgent.safeCanUsed(context);

                    // Only safeCanUsed picks the service path.
                    if(isSupportedSecuritySDK) {
                        Intent intent = new Intent();
                        intent.setClass(context, SamsungPushInstallService.class);
                        intent.putExtra("data", install);
                        context.startService(intent);
                    }
                    else {
                    	Bundle mbundle = new Bundle();
                    	mbundle.putSerializable("data",install);
                        nmcm.onNotificationMessageClick(nmcm.appInstallNotifyAction,mbundle);
                    }
                }
            } else if (type.equals("im_notify")) {
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: IM");
            } else if (type.equals("ark_event")) {
                //事件通知
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: REMIND");
                MainService.refreshMessages(context, MainService.TYPE_REMIND);
                nmcm.onNotificationMessageClick(nmcm.notifyEventAction, bundle);
            } else if (type.equals("ark_affiche")) {
                //通知公告
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: NOTICE");
                MainService.refreshMessages(context, MainService.TYPE_NOTICE);
                nmcm.onNotificationMessageClick(nmcm.noticeAction, bundle);
            } else if (type.equals("ark_cms")) {
                //频道
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: CHANNEL");
                MainService.refreshMessages(context, MainService.TYPE_CHANNEL);
                nmcm.onNotificationMessageClick(nmcm.channelAction, bundle);
            } else if(type.equals(
                    "ark_suggestions")) {
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: SUGGESTION");
                nmcm.onNotificationMessageClick(nmcm.suggestionAction, bundle);
            } else if (type
                    .equals("ark_circle")) {
                //圈子
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: CIRCLE");
                nmcm.onNotificationMessageClick(nmcm.circlePushAction, bundle);
            } else if(type.equals("im_media")){
                ArkPushLogUtil.getInstance().getLogger().e("xm received click: TYPE_VOIP");
                // VoIP clicks carry no call data here; the bundle passed is null.
                nmcm.onNotificationMessageClick(nmcm.voipPushAction, bundle);
            }
            else {
                // Unmatched tags are only logged, as are the doc, alarm and im_notify tags in
                // their own branches.
                ArkPushLogUtil.getInstance().getLogger().d("xm received click: EXMOBI");
            }
        }
		catch(Exception e){
            ArkPushLogUtil.getInstance().getLogger().e(e);
        }
	}


}
