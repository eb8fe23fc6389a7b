/*
 * Routes a tapped push notification to the screen for its content, chosen by the broadcast action
 * string the notification carried. One shared instance is built from the first Context passed to
 * getInstance and derives one action string per notification kind from the package name.
 * onNotificationMessageClick compares the incoming action with each string in turn and runs the
 * matching branch. Most branches close a running Exmobi app and ask PushBiz.startTopActivity to
 * bring the app forward with a page id. Then, only when a main activity exists, they open that
 * page inside the pad main screen or start a phone activity.
 */
package com.welmerex.push.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.channel.ui.ContentListActivity;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.remind.ClassifyActivity;
import com.welmerex.mobileark.ui.activity.im.remind.RemindUndoActivity;
import com.welmerex.mobileark.ui.activity.more.MineFeedbackActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleMessageActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.mplus.R;
import com.welmerex.sprite.FHSpriteUtil;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;

import java.io.File;
import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessageClickManager {
	/**
	 * Shared instance. Once set it is never replaced, so the context it holds is the one from the
	 * first call.
	 */
	private static NotificationMessageClickManager mInstance = null;
	private Handler handler;
    /**
     * Context used to start activities, show toasts and read the package name. The singleton keeps
     * it for as long as the instance is held.
     */
    private Context context;
    
    /**
     * Action strings are set once in the constructor, and each selects one branch of
     * onNotificationMessageClick. imPushAction and voipPushAction share a branch.
     */
    public String notifyAction;
    public String noticeAction;
    public String channelAction;
    public String notifyEventAction;
    public String notifyAlarmAction;
    public String suggestionAction;
    public String appInstallNotifyAction;
    public String exmobiPushAction;
    public String spritePushAction;
    public String imPushAction;
    public String circlePushAction;
    public String voipPushAction;
    
	/**
	 * Double-checked locking. The outer null test skips the lock once the instance exists, and the
	 * inner test stops two threads that both saw null from each building one. The context argument
	 * is used only on the very first call; later calls return the existing instance whatever
	 * context they pass.
	 */
	public static NotificationMessageClickManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (NotificationMessageClickManager.class) {
				if (mInstance == null) {
					mInstance = new NotificationMessageClickManager(context);
				}
			}
		}
		return mInstance;
	}
	
	private NotificationMessageClickManager() {
		super();
	}
	
	/**
	 * Each action is the package name plus a fixed suffix, so a broadcast matches only if its
	 * sender used the same package. For package "pkg", notifyAction is
	 * "pkg.com.welmerex.notify.broadcast.flag".
	 */
	private NotificationMessageClickManager(Context context) {
		this.context = context;
		this.notifyAction = context.getApplicationInfo().packageName + ".com.welmerex.notify.broadcast.flag";
		this.noticeAction = context.getApplicationInfo().packageName + ".com.welmerex.notice.broadcast.flag";
		this.channelAction = context.getApplicationInfo().packageName + ".com.welmerex.channel.broadcast.flag";
		this.notifyEventAction = context.getApplicationInfo().packageName + ".com.welmerex.notify.broadcast.flag.event";
		this.notifyAlarmAction = context.getApplicationInfo().packageName + ".com.welmerex.notify.broadcast.flag.alarm";
		this.suggestionAction = context.getApplicationInfo().packageName + ".com.welmerex.suggestion.broadcast.flag";
		this.appInstallNotifyAction = context.getApplicationInfo().packageName + ".com.welmerex.appinstall.broadcast.flag";
		this.exmobiPushAction = context.getApplicationInfo().packageName + ".com.welmerex.exmobipush.broadcast.flag";
		this.spritePushAction = context.getApplicationInfo().packageName + ".com.welmerex.spritepush.broadcast.flag";
		// Unlike the other actions, this suffix has no com.welmerex segment, so for package pkg it
		// is pkg.im.online.notifybrocast.
		this.imPushAction = context.getApplicationInfo().packageName + ".im.online.notifybrocast";
		this.circlePushAction = context.getApplicationInfo().packageName + ".com.welmerex.quanzi.broadcast.flag";
		this.voipPushAction = context.getApplicationInfo().packageName + ".com.welmerex.voip.broadcast.flag";
	}
	
	/**
	 * Dispatches a click by exact, case-sensitive action match, so a null or unknown action falls
	 * through every test and does nothing. The channel, app-install, Exmobi and sprite branches
	 * read the bundle without a null check, so they need a non-null bundle. Within a branch, the
	 * same page id goes to both PushBiz.startTopActivity and ActivityUtil.startPageById, for
	 * example mobileark_pushlist for system messages.
	 */
	public void onNotificationMessageClick(String action, Bundle bundle) {
		if (notifyAction.equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: SYS_MSG");
		    // Closes an Exmobi app only when the framework is initialised and reports a running
		    // app id. The same guard opens most branches.
		    if (ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId() != null) {
				ExmobiUtil.exit(context);
			}
		    
		    PushBiz.startTopActivity(context, null, "mobileark_pushlist");
			
			// With no main activity, the startTopActivity call above is the only action taken for
			// this click.
			Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
			if(mainActivity == null){
				return;
			}
			Activity act = ActivityManager.getScreenManager().currentActivity();
			
			// On pads, pages open inside MainPadActivity rather than as separate activities. A
			// null current activity or the watchdog screen stops here.
			if(ActivityUtil.isPad(context)){
				if(act == null || act instanceof WatchDogMySelfActivity){
					return;
				}
				
				// Unlike the notice and channel branches, the tab is not switched to message when
				// MainPadActivity is already on top.
				if(act instanceof MainPadActivity){
					MainPadActivity padMainAct = (MainPadActivity) act;
					ActivityUtil.startPageById(padMainAct,"mobileark_pushlist",null);
				} else {
					// Any other screen is popped so that only MainPadActivity remains. The main
					// activity is then fetched again and type-checked, because the stack has just
					// changed.
					ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
					Activity currentAct = ActivityManager.getScreenManager().getMainActivity();
					if(currentAct instanceof MainPadActivity){
						MainPadActivity mainPad = (MainPadActivity) currentAct;
						mainPad.selectTab("message");						
						ActivityUtil.startPageById(mainPad,"mobileark_pushlist",null);
					}
				}				
				
			} else {
				// Already on the system message list, so starting it again would stack a
				// duplicate.
				if(act instanceof SysMsgActivity){
					return;
				}
				Intent intent = new Intent(context, SysMsgActivity.class);
				// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
				// Context that is not an Activity, such as the application context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else if (noticeAction.equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: NOTICE");
			if (ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId() != null) {
				ExmobiUtil.exit(context);
			}
			
			PushBiz.startTopActivity(context, null, "mobileark_pushnoticelist");
			
			Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
			if(mainActivity == null){
				return;
			}
			Activity act = ActivityManager.getScreenManager().currentActivity();
			
			if(ActivityUtil.isPad(context)){
				if(act == null || act instanceof WatchDogMySelfActivity){
					return;
				}
				
				if(act instanceof MainPadActivity){
					MainPadActivity padMainAct = (MainPadActivity) act;
					padMainAct.selectTab("message");
					ActivityUtil.startPageById(padMainAct,"mobileark_pushnoticelist",null);
				} else {
					ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
					Activity currentAct = ActivityManager.getScreenManager().getMainActivity();
					if(currentAct instanceof MainPadActivity){
						MainPadActivity mainPad = (MainPadActivity) currentAct;
						mainPad.selectTab("message");
						ActivityUtil.startPageById(mainPad,"mobileark_pushnoticelist",null);
					}
				}
				
			} else {
				if(act instanceof NoticeActivity){
					return;
				}
				
				Intent intent = new Intent(context, NoticeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);				
			}
		} else if(channelAction.equals(action)){
			ArkPushLogUtil.getInstance().getLogger().d("clicked: CHANNEL");
			if (ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId() != null) {
				ExmobiUtil.exit(context);
			}
			// Read under the key channelCode here and passed to the phone screen under
			// channelcode. The pad page gets it as the startPageById argument.
			String channelCode = bundle.getString("channelCode");
			Bundle cbundle = new Bundle();
			cbundle.putString("channelCode", channelCode);
			// Unlike the other branches, the channel code travels to startTopActivity in a fresh
			// bundle.
			PushBiz.startTopActivity(context, cbundle, "mobileark_channelnoticelist");
			
			Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
			if(mainActivity == null){
				return;
			}
			Activity act = ActivityManager.getScreenManager().currentActivity();
			
			if(ActivityUtil.isPad(context)){
				if(act == null || act instanceof WatchDogMySelfActivity){
					return;
				}
				if(act instanceof MainPadActivity){
					MainPadActivity padMainAct = (MainPadActivity) act;
					padMainAct.selectTab("message");
					ActivityUtil.startPageById(padMainAct,"mobileark_channelnoticelist",channelCode);
				} else {
					ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
					Activity currentAct = ActivityManager.getScreenManager().getMainActivity();
					if(currentAct instanceof MainPadActivity){
						MainPadActivity mainPad = (MainPadActivity) currentAct;
						mainPad.selectTab("message");
						ActivityUtil.startPageById(mainPad,"mobileark_channelnoticelist",channelCode);
					}
				}
				
			} else {
				if(act instanceof ContentListActivity){
					return;
				}
				
				Intent intent = new Intent(context, ContentListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("channelcode", channelCode);
				context.startActivity(intent);
			}
			
		} else if(appInstallNotifyAction.equals(action)){
			ArkPushLogUtil.getInstance().getLogger().d("clicked: APP_INSTALL");
			if (ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId() != null) {
				ExmobiUtil.exit(context);
			}
			
			Serializable serializableExtra = bundle.getSerializable("data");
			// The instanceof test also rejects null, and any other payload is ignored with no
			// feedback.
			if(serializableExtra != null && serializableExtra instanceof PushAppInstall){
				PushAppInstall appInstall = ((PushAppInstall) serializableExtra);
				
				PushBiz.doAppInstall(context, appInstall);
			}
		} else if (notifyEventAction.equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: REMIND");
			// Remind and Exmobi clicks initialise the Exmobi framework when needed, instead of
			// closing a running app.
			if(!ExmobiUtil.isInit()){				
				ExmobiUtil.init(context, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL, ActivityUtil.isPad(context));
			}
			// A running Exmobi app is left open. In the foreground the user only gets a toast; in
			// the background the app is brought to the event list page first, then the toast is
			// shown.
			if(ExmobiUtil.getRunningExmobiAppId() != null){
				if(ActivityUtil.isAppOnForeground(context)){
					Toast.makeText(context, Utils.getString(R.string.push_has_new_remind), Toast.LENGTH_LONG).show();
				} else {
					PushBiz.startTopActivity(context, null, "mobileark_pusheventlist");
					Toast.makeText(context, Utils.getString(R.string.push_has_new_remind), Toast.LENGTH_LONG).show();
				}
				
			} else {
				// With no Exmobi app running, navigation follows the system message pattern,
				// except that the watchdog screen is tested after MainPadActivity.
				PushBiz.startTopActivity(context, null, "mobileark_pusheventlist");
				
				Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
				if(mainActivity == null){
					return;
				}
				Activity act = ActivityManager.getScreenManager().currentActivity();
				if(ActivityUtil.isPad(context)){
					if(act == null){
						return;
					}
					
					if(act instanceof MainPadActivity){
						MainPadActivity padMainAct = (MainPadActivity) act;
						ActivityUtil.startPageById(padMainAct,"mobileark_pusheventlist",null);
					} else if(act instanceof WatchDogMySelfActivity){
						return;
					} else {
						ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
						Activity currentAct = ActivityManager.getScreenManager().getMainActivity();
						if(currentAct instanceof MainPadActivity){
							MainPadActivity mainPad = (MainPadActivity) currentAct;
							mainPad.selectTab("message");
							ActivityUtil.startPageById(mainPad,"mobileark_pusheventlist",null);
						}
					}
				} else {
					// The check is against RemindUndoActivity, but ClassifyActivity is what gets
					// started.
					if(act instanceof RemindUndoActivity){
						return;
					}
					Intent intent = new Intent(context, ClassifyActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		} else if (notifyAlarmAction.equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: ALARM");
			// Alarm clicks only bring the app forward, with no page id and no further navigation.
			PushBiz.startTopActivity(context, null, null);
		} else if (exmobiPushAction.equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: EXMOBI");
			if(!ExmobiUtil.isInit()){				
				ExmobiUtil.init(context, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL, ActivityUtil.isPad(context));
			}
			
			if(ExmobiUtil.getRunningExmobiAppId() != null){
				if(ActivityUtil.isAppOnForeground(context)){
					Toast.makeText(context, Utils.getString(R.string.push_has_new_exmobi), Toast.LENGTH_LONG).show();
				}else{
					PushBiz.startTopActivity(context, null, "mobileark_pusheventlist");
					Toast.makeText(context, Utils.getString(R.string.push_has_new_exmobi), Toast.LENGTH_LONG).show();
				}
				
			} else {
				PushBiz.startTopActivity(context, null, "mobileark_pusheventlist");
				// Cast without a type check, so the bundle's data entry must be an ExmobiPush. A
				// null or other object throws here, and nothing in this method catches it.
				ExmobiPush pushdata = (ExmobiPush)bundle.getSerializable("data");
				ExmobiUtil.openPushPage(context, pushdata.pushmsgtype, pushdata.pushId, pushdata.msgcontent);
			}
		} else if (spritePushAction.equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: SPRITE");
			if (ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId() != null) {
				ExmobiUtil.exit(context);
			}
			// The sprite payload is a JSON string. A missing or empty one ends the branch without
			// action.
			final String pushdata = bundle.getString("data");
			
				try{
				   if(pushdata != null && !StringUtils.isEmpty(pushdata)){
					   // Before a main activity exists, the whole bundle goes to startTopActivity
					   // and this method stops without parsing. Otherwise only the page id is
					   // passed and parsing continues here.
					   if(ActivityManager.getScreenManager().getMainActivity() == null){
						   PushBiz.startTopActivity(context, bundle, "mobileark_openspriteapp");
						   return;
					   } else {
						   PushBiz.startTopActivity(context, null, "mobileark_openspriteapp");
					   }
					   
					   final JSONObject jsonObject = new JSONObject(pushdata);
					   String appId = jsonObject.optString("app");
					   String typeString = jsonObject.optString("type");
					   String appname = jsonObject.optString("appname", "");
					   // The title falls back to titlehead, then to an empty string when neither
					   // key is present.
					   final String title = jsonObject.optString("title", jsonObject.optString("titlehead"));
					   
					   // An empty app id shows a toast and stops.
					   if(StringUtils.isEmpty(appId)){
						   Toast.makeText(context, "appId 不能为空!", Toast.LENGTH_LONG).show();
						   return;
					   } else {
						   // Builds the path to app.json inside the installed folder that AppUtils
						   // gives for appId and "1". No file there means the app is not
						   // installed, which is shown as a toast with appname.
						   final String mAppJsonPath = Utils.getAppDirectory(AppUtils.getAppInstalledFolderName(appId,"1")).concat("app.json");   // 拼接路径
						   File file=new File(mAppJsonPath);
						   if(!file.exists()){
							   Toast.makeText(context, appname + " 该应用未安装!", Toast.LENGTH_LONG).show();
							   return;
						   }
						  
						   
						   // A running sprite app gets the payload directly: pushMessage when the
						   // foreground flag is true, pushMessageClick otherwise. getBoolean
						   // throws JSONException if foreground is missing or not a boolean value,
						   // and the outer catch logs it.
						   if(FHSpriteUtil.isRunningSpriteApp(context, appId)){
							   if(jsonObject.getBoolean("foreground")){
								   FHSpriteUtil.pushMessage(ActivityManager.getScreenManager().currentActivity(), jsonObject);
							   }else{
								   FHSpriteUtil.pushMessageClick(ActivityManager.getScreenManager().currentActivity(), jsonObject);
							   }						   
						   }else{
							   // Otherwise the server is asked about appId. The dialog that opens
							   // the app appears only when the request succeeds, the response
							   // permits it and it carries a non-empty scheme. A permitted
							   // response with an empty scheme ends silently; refusal and failure
							   // are only logged.
							   CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent(appId, "1", "");
							   final CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
							   LightHttpClient lclient = new LightHttpClient();
							   lclient.sendHttpMsg(cReq, cRsp, new LightHttpClient.HttpClientListener() {								
								@Override
								public void onReceiveRsp(boolean success) {
									if(success){
										if(cRsp.isPermit()){
											if(StringUtils.isNotEmpty(cRsp.getScheme())){
												// The dialog is built on the UI thread of whichever
												// activity is current when the response arrives, not
												// the one current at click time.
												ActivityManager.getScreenManager().currentActivity().runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														try {
															final JSONObject param = new JSONObject();
															// The dialog shows the push title. The negative
															// button carries the OK label and opens the app; the
															// positive button carries the cancel label and only
															// dismisses.
															new CustomDialog.Builder(ActivityManager.getScreenManager().currentActivity()).setTitle(R.string.app_update_tip)
																.setMessage(title)
																.setNegativeButton(R.string.mobileark_ok_string,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		ArkPushLogUtil.getInstance().getLogger().d("received: SPRITE openApp");
																		try {
																			// The response scheme is passed through replaceValue
																			// and parseStrForSprite, stored in the payload, and
																			// the payload is wrapped as {type: notification,
																			// data: payload}. A JSONException is only printed,
																			// and openApp still runs with whatever param holds.
																			jsonObject.put("scheme", ExmobiUtil.parseStrForSprite(ExmobiUtil.replaceValue(cRsp.getScheme(), false)));
																			param.put("type", "notification");
																			param.put("data", jsonObject);
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																		FHSpriteUtil.openApp(ActivityManager.getScreenManager().currentActivity(), appId, mAppJsonPath, param, null);
																		dialog.dismiss();
																	}
																}
															).setPositiveButton(R.string.cancel,
																		
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																		}
																	}
																)
																.create().show();
														} catch (Exception e) {
															// Errors while building or showing the dialog are
															// logged with the payload type and go no further.
															ArkPushLogUtil.getInstance().getLogger().d("received: " + typeString + " [" + e.getMessage() + "]");
														}
														
													}
												});
											}
										}else{
											ArkPushLogUtil.getInstance().getLogger().d("received: " + typeString + " [" + cRsp.getResultmessage() + "]");
										}
									}else{
										ArkPushLogUtil.getInstance().getLogger().d("received: " + typeString + " [" + cRsp.getResultmessage() + "]");
									}
								}
							});
						   }
					   }			
				   }				
				}catch(final Exception ex){
					// Exceptions raised during this call from parsing, the file check or delivery
					// are logged, and the method returns.
					ArkPushLogUtil.getInstance().getLogger().d("exception: SPRITE " + ex.getMessage());
					return;
			   }
		} else if (imPushAction.equals(action)
				|| voipPushAction.equals(action)) {
			// IM and VoIP clicks share this branch, and both log as IM.
			ArkPushLogUtil.getInstance().getLogger().d("clicked: IM");
			if (ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId() != null) {
				ExmobiUtil.exit(context);
			}
			
			PushBiz.startTopActivity(context, null, "mobileark_messagechat");
			Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
			if(mainActivity == null){
				return;
			}
			Activity act = ActivityManager.getScreenManager().currentActivity();
			
			if(ActivityUtil.isPad(context)){
				if(act == null){
					return;
				}
				
				// On pads, the message tab is selected on the main activity when MainPadActivity
				// or the watchdog screen is on top. Otherwise the stack is cut back to
				// MainPadActivity first. This branch opens no page; it only chooses the tab.
				if(act instanceof MainPadActivity || act instanceof WatchDogMySelfActivity){
					// 不用判断ToPadWatchDogMySelfActivity, 选中tab即可
					if(mainActivity instanceof MainPadActivity){
						MainPadActivity mainPad = (MainPadActivity) mainActivity;
						mainPad.selectTab("message");
					}

				} else {
					ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
					Activity currentAct = ActivityManager.getScreenManager().getMainActivity();
					if(currentAct instanceof MainPadActivity){
						MainPadActivity mainPad = (MainPadActivity) currentAct;
						mainPad.selectTab("message");
					}
				}
				
			} else {
				if(act == null){
					return;
				}
				
				// Phones follow the same pattern with MainActivity. An open chat screen is left as
				// it is, and any other screen is popped back to MainActivity before the message
				// tab is chosen.
				if(act instanceof MainActivity || act instanceof WatchDogMySelfActivity){
					// 不用判断ToWatchDogMySelfActivity, 选中tab即可
					if(mainActivity instanceof MainActivity){
						MainActivity main = (MainActivity) mainActivity;
						main.selectTab("message");
					}
				} else {
					if(act instanceof MessageChatActivity){
						return;
					}
					ActivityManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
					Activity currentAct = ActivityManager.getScreenManager().getMainActivity();
					if(currentAct instanceof MainActivity){
						MainActivity main = (MainActivity) currentAct;
						main.selectTab("message");
						
					}
				}				
			}	
		} else if (suggestionAction.equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: SUGGESTION");
			if (ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId() != null) {
				ExmobiUtil.exit(context);
			}
			
			PushBiz.startTopActivity(context, null, "mobileark_suggestion");
			Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
			if(mainActivity == null){
				return;
			}
			Activity act = ActivityManager.getScreenManager().currentActivity();
			
			// On pads, the suggestion page opens in MainPadActivity, after other screens are
			// popped when needed. The message tab is not selected here.
			if(ActivityUtil.isPad(context)){
				if(act == null){
					return;
				}
				
				if(act instanceof MainPadActivity || act instanceof WatchDogMySelfActivity){
					if(mainActivity instanceof MainPadActivity){
						MainPadActivity mainPad = (MainPadActivity) mainActivity;
						ActivityUtil.startPageById(mainPad,"mobileark_suggestion",null);
					}
				} else {
					ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
					Activity currentAct = ActivityManager.getScreenManager().getMainActivity();
					if(currentAct instanceof MainPadActivity){
						MainPadActivity mainPad = (MainPadActivity) currentAct;
						ActivityUtil.startPageById(mainPad,"mobileark_suggestion",null);
					}
				}
				
			} else {
				if(act == null){
					return;
				}
				// An open feedback screen is refreshed in place instead of a second copy being
				// started.
				if(act instanceof MineFeedbackActivity){
					MineFeedbackActivity mineFeedbackActivity = (MineFeedbackActivity) act;
					mineFeedbackActivity.refresh();
				} else {
					Intent intent = new Intent(context, MineFeedbackActivity.class);
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            context.startActivity(intent);
				}
			}
			
		} else if (circlePushAction.equals(action)) {
			ArkPushLogUtil.getInstance().getLogger().d("clicked: CIRCLE");
			if (ExmobiUtil.isInit() && ExmobiUtil.getRunningExmobiAppId() != null) {
				ExmobiUtil.exit(context);
			}
			
			PushBiz.startTopActivity(context, null, "mobileark_quanzi");
			
			Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
			if(mainActivity == null){
				return;
			}
			Activity act = ActivityManager.getScreenManager().currentActivity();
			
			// nothing to do on pads
			if(!ActivityUtil.isPad(context)){
				// As with feedback, an open circle message screen is refreshed; otherwise a new
				// one is started.
				if(act == null){
					return;
				}
				if(act instanceof CircleMessageActivity){
					CircleMessageActivity circleMessageActivity = (CircleMessageActivity) act;
					circleMessageActivity.refresh();
				} else {
					Intent intent = new Intent(context, CircleMessageActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
			
		}
	}
	
	
}
