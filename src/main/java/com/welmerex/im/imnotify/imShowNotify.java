/*
 * Posts Android status-bar notifications for incoming IM messages, with one path for messages
 * received while connected and one for pushed offline messages. The one-argument online entry
 * resolves the sender's contact record, either synchronously from the local directory or through
 * an asynchronous online lookup. It then hands the message and the record to the three-argument
 * method, which builds the title and text and posts the notification. Both posting methods share
 * the static message, builder and last-sound timestamp, so sound suppression spans online and
 * offline notifications alike. Notifications are keyed by a tag (session or sender) plus a fixed
 * id, so a newer one for the same tag replaces the older.
 */
package com.welmerex.im.imnotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.push.util.PushBiz;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.IMUtil;
import com.welmerex.util.SystemUtil;
import com.welmerex.util.YuntxImUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class imShowNotify {

	private static final String TAG = imShowNotify.class.getSimpleName();

	/**
	 * Id for offline notifications. It differs from the online id, so an offline and an online
	 * notification with the same tag do not replace each other.
	 */
	public static final int NOTIFY_IMNOTICE_OFFLINE = 39321;

	/**
	 * Last message being shown. Both online entry points write it, and the end of the
	 * three-argument method reads it again for the do-not-disturb check and the tag.
	 */
	static YuntxBaseMsg notice;
	private static final int IMNOTICEONLINE = 1001;
	static  NotificationCompat.Builder   mBuilder  = null;
	/**
	 * Time in milliseconds of the last notification posted by either path. It keeps sound and
	 * vibration from repeating in quick bursts.
	 */
	private static long currentTime = 0l;

	// 通知在线消息，这个id，表示某一条人告诉我来消息了。
	public static void showNotification(Object data, Context context) {
		
		// A null message posts nothing. The sender account is taken only when the session id is
		// non-empty; otherwise it stays "".
		if (data == null) {
			return;
		}
		notice = (YuntxBaseMsg) data;
		String imacount = "";
		if (StringUtils.isNotEmpty(notice.getSessionid())) {
			imacount = notice.getFrom();
		}
		EnterDetailInfo mypersonDetailInfo;
		// In local-directory mode the record, possibly null, is looked up synchronously and the
		// notification is posted right away.
		if(!GlobalConfig.mdatatypeisonline){
			mypersonDetailInfo = ContactFrameworkManager
					.getContactInstance().getMemberByIMAccountUNControl(
							imacount);
			showNotification(data, context, mypersonDetailInfo);
		}else{
			final String theaccount = imacount;
		final HashMap<String, EnterDetailInfo> persondetail = new HashMap<String, EnterDetailInfo>();
		// In online mode an empty account posts nothing at all.
		if (StringUtils.isNotEmpty(imacount) && imacount.length() > 0) {
			EnterDetailInfo personDetailInfo = new EnterDetailInfo();
			// The Handler binds to the calling thread's Looper, so the callback below runs on that
			// thread once the lookup finishes. Only this callback posts the notification in online
			// mode.
			ArrayList<EnterDetailInfo> personDetailInfoList = ContactFrameworkManager
					.getContactInstance().getMembersByIMAccounts_OnLinetype(
							theaccount,
							Global.getInstance().getPersonInfo().getAccount() + "@"
							+Global.getInstance().getSettinfo().getEcid(), new Handler(){
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									
									switch (msg.what) {
									case Constants.ONLINE_IMMEMBER_OK:
										 ArrayList<EnterDetailInfo> persioninfos = new ArrayList<EnterDetailInfo>();
										 persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
										if (persioninfos != null) {

											for (int i = 0; i < persioninfos
													.size(); i++) {
												EnterDetailInfo personDetailInfo = persioninfos
														.get(i);
												// Indexes the results by IM account so the sender
												// can be picked out. The map also holds any entries
												// that the synchronous return filled in before the
												// callback ran.
												persondetail.put(
														personDetailInfo.im_account,
														personDetailInfo);

											}
										}
										EnterDetailInfo theperson = persondetail.get(theaccount);
										showNotification(data, context, theperson);
										break;
									// On lookup failure the three-argument method is still called,
									// with null, so it falls back to the local directory or the
									// sender name.
									case Constants.ONLINE_IMMEMBER_ERROR:
										showNotification(data, context,
												null);
										break;

									default:
										break;
									}
									
								}
					});
			// A list returned synchronously is only stored in the shared map for the callback's
			// later lookup; it posts nothing by itself.
			if (personDetailInfoList != null && personDetailInfoList.size() > 0) {

				for (int i = 0; i < personDetailInfoList.size(); i++) {
					EnterDetailInfo personDetailInfo1 = personDetailInfoList
							.get(i);
					imacount = personDetailInfo1.im_account;
					persondetail.put(imacount, personDetailInfo1);
				}

			}
		}
		
		}
	}

	// 通知在线消息，这个id，表示某一条人告诉我来消息了。
	public static void showNotification(Object data, Context context,
			EnterDetailInfo mypersonDetailInfo) {
		// A message with an empty session id posts nothing. When the text is empty, the title
		// stays "" and the text keeps the default resource string. Example: a one-to-one message
		// "hi" from a contact whose mName is "X" gives the title "X" and the text "X:hi".
		if (data == null) {
			return;
		}
		String ns = Context.NOTIFICATION_SERVICE;

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		 
		String contentTitle = "";

		CharSequence contentText = context
				.getString(R.string.push_noticification_title);
		PendingIntent contentIntent = null;
		if (data instanceof YuntxBaseMsg) {
			notice = (YuntxBaseMsg) data;
			String imacount = "";
			if (StringUtils.isNotEmpty(notice.getSessionid())) {
				imacount = notice.getFrom();
			} else {
				return;
			}
			// Tapping the notification sends a broadcast with this package-prefixed action.
			// Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent
			// for it.
			Intent notificationIntent = new Intent(context
					.getApplicationInfo().packageName
					+ ".im.online.notifybrocast");
			if (StringUtils.isNotEmpty(notice.getText())) {
				// A private message hides its body behind a fixed placeholder.
				if (notice.getPrivatemsg() == 1) {
					contentText = "[消息]";
				} else {

					contentText = notice.getText();
				}
				
				// The sender is resolved in order: the passed record, then the local directory,
				// then a new record named after the sender name or, if that is empty, the account.
				if (mypersonDetailInfo == null) {
					mypersonDetailInfo = ContactFrameworkManager
							.getContactInstance().getMemberByIMAccountUNControl(
									imacount);
					if (mypersonDetailInfo == null) {
						mypersonDetailInfo = new EnterDetailInfo();
						if (StringUtils.isNotEmpty(notice.getSendername())) {
							mypersonDetailInfo.mName = notice.getSendername();
						} else {

							mypersonDetailInfo.mName = imacount;
						}
					}

				}

				// The group title falls back from the session name, to the group name in the
				// userdata JSON, to the name stored in the database. The text is prefixed with the
				// sender's name.
				if (YuntxImUtil.isGroupMessage(notice.getSessionid())) {

					contentTitle = notice.getSessionname();
					if (StringUtils.isEmpty(contentTitle)) {
						contentTitle = YuntxImUtil
								.getGroupnameByJson(notice.getUserdata());
					}
					if (StringUtils.isEmpty(contentTitle)) {
						contentTitle = YuntxImUtil
								.getGroupNameFromDB(notice.getSessionid());
					}
					contentText = mypersonDetailInfo.mName + ":" + contentText;
				} else {

					if (StringUtils.isNotEmpty(mypersonDetailInfo.mName)) {
						contentTitle = mypersonDetailInfo.mName;

						contentText = mypersonDetailInfo.mName + ":"
								+ contentText;
					}

					// A message whose sender name equals this fixed string overrides both title
					// and text and uses the raw message text, even for private messages.
					if (StringUtils.isNotEmpty(notice.getSendername())
							&& (notice.getSendername()
									.equals("通知公告"))) {

						contentTitle = notice.getSendername();
						contentText = notice.getSendername() + ":"
								+ notice.getText();
					}

				}

			}
			contentIntent = PendingIntent.getBroadcast(context, 0,
					notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(contentTitle).setContentText(contentText)
				.setContentIntent(contentIntent).setTicker(contentTitle)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
				.setDefaults(Notification.DEFAULT_LIGHTS)
				.setSmallIcon(R.drawable.icon);
		Notification myNotify = mBuilder.build();
		// The gap is measured against the previous notification from either path, before the
		// timestamp is reset.
		long ct = System.currentTimeMillis()-currentTime;
        currentTime = System.currentTimeMillis();
		// Example: a message 4000 ms after the last one gives ct 4000, which is not above 10000,
		// so only lights are used. At 12000 ms the sound or vibration bits from PushBiz are added.
		if (YuntxImUtil.IsNoDisturb(notice.getSessionid()) || IMUtil.getAllDisturb()) {
			//免打扰时候，没有通知音。
			myNotify.defaults = Notification.DEFAULT_LIGHTS;
		} else {
            if(ct>10000){
    			myNotify.defaults = PushBiz.pushNotifyType(context) | Notification.DEFAULT_LIGHTS;
            }else{
            	myNotify.defaults = Notification.DEFAULT_LIGHTS;
            }
		}
		
		// Assignment replaces any earlier flags. The notification is dismissed when tapped.
		myNotify.flags = Notification.FLAG_AUTO_CANCEL;
		myNotify.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Group notifications are tagged by session id, so all messages of one group share a
		// single entry. Other notifications are tagged by sender account.
		if (YuntxImUtil.isGroupMessage(notice.getSessionid())) {

			mNotificationManager.notify(notice.getSessionid(), IMNOTICEONLINE,
					myNotify);
		} else if (mypersonDetailInfo == null) {
			mNotificationManager.notify(notice.getFrom(), IMNOTICEONLINE,
					myNotify);
		} else {
			mNotificationManager.notify(notice.getFrom(), IMNOTICEONLINE,
					myNotify);
		}
		
		SystemUtil.addNumShortCut(context, "1");
	}
 

	// 通知离线消息，这个id，表示所有人都还有离线消息。
	public static void showNotification(String titleHead,
			String noticeFrom, String content,
			Context context,
			String pushId) {

		// While the app is in the foreground this method only logs. Otherwise the notification is
		// tagged with noticeFrom and the offline id, so a newer offline notice from the same
		// source replaces the older one.
		Log.e("init--------------"
				+ "notify_im_notice_offline" + "------------" + titleHead);
		if (IMUtil.isRunningForeground()) {
			Log.e("6_PUSH_TYPE_FHIM: ark isRuning return");
		} else {
			NotificationManager mNotificationManager;
			String ns = Context.NOTIFICATION_SERVICE;
			mNotificationManager = (NotificationManager) context
					.getSystemService(ns);
			CharSequence tickerText = titleHead;
			long when = System.currentTimeMillis();
			Intent notificationIntent = new Intent(context
					.getApplicationInfo().packageName
					+ ".im.online.notifybrocast");
			PendingIntent contentIntent = PendingIntent.getBroadcast(context,
					0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle(tickerText).setContentText(content)
					.setContentIntent(contentIntent).setTicker(titleHead)
					.setWhen(when).setPriority(Notification.PRIORITY_DEFAULT)
					.setOngoing(false).setDefaults(Notification.DEFAULT_LIGHTS)
					.setSmallIcon(R.drawable.icon);
			Notification notification = mBuilder.build();
			notification.icon = R.drawable.icon;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.contentIntent = contentIntent;
			// This path uses a 5000 ms window instead of 10000. It checks only the global
			// do-not-disturb switch, since there is no session to check.
			long ct = System.currentTimeMillis()-currentTime;
			if (IMUtil.getAllDisturb()) {
				//免打扰时候，没有通知音。
				notification.defaults = Notification.DEFAULT_LIGHTS;
			} else {
				if(ct>5000){
				notification.defaults = PushBiz.pushNotifyType(context) | Notification.DEFAULT_LIGHTS;
				}else{
				notification.defaults = Notification.DEFAULT_LIGHTS;
				}
			}
			// The timestamp is reset after the decision, so the next call of either path measures
			// from this post.
			currentTime = System.currentTimeMillis();
			Log.e("7_PUSH_TYPE_FHIM: message is notify");
			mNotificationManager.notify(noticeFrom, 
					NOTIFY_IMNOTICE_OFFLINE, notification);
			
			SystemUtil.addNumShortCut(context, "1");
		}
	}

}
