/*
 * A started Service with no work of its own: onStartCommand passes the requested type to the
 * static refreshMessages, which other code also calls directly. Channels refresh through
 * ChannelMessageManager; system messages rebuild from local data on the sub thread; reminders and
 * notices wait for a LightHttpClient reply first. All but channels end in updateSession, which
 * builds at most one list item from the first stored record of its kind, hands it to
 * YuntxMsgManger, then sends the refresh broadcast even when nothing was built or an exception was
 * caught.
 */
package com.welmerex.mobileark.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.channel.manager.ChannelMessageManager;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.GetEventListEvent;
import com.welmerex.mobileark.net.event.GetNoticeListEvent;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.net.rsp.GetEventListRsp;
import com.welmerex.mobileark.net.rsp.more.GetNoticeListRsp;
import com.welmerex.mobileark.service.event.EventRefreshRemind;
import com.welmerex.mobileark.service.event.EventRefreshSysMsg;
import com.welmerex.mobileark.sharestore.ThreadManager;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.push.util.Notify;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台消息（频道、系统消息、提醒、公告、工作圈）的后台同步，并维护消息列表中它们的各一项。
 * <p>
 * refreshMessages 的类型："100" 全部，"101" 频道，"102" 系统消息，"103" 提醒，"104" 公告。
 * doTask 的任务 "200" 按 bundle 的 "type" 重建消息列表中的一项：2 系统消息，3 提醒，4 公告，
 * 5 工作圈（"text"、"time" 为显示的文字和时间，"onlyDots" 为 "true" 时只刷新列表）。
 * 每次改动后广播 "com.fh.arkallmessage_action"，消息列表据此刷新。
 */
public class MainService extends Service {

	public static final String TYPE_ALL = "100";
	public static final String TYPE_CHANNEL = "101";
	public static final String TYPE_SYSMSG = "102";
	public static final String TYPE_REMIND = "103";
	public static final String TYPE_NOTICE = "104";
	/**
	 * The only task id doTask accepts; any other id is ignored.
	 */
	public static final String TASK_UPDATE_SESSION = "200";

	/**
	 * Read in onStartCommand; a missing value or null intent means TYPE_ALL.
	 */
	private static final String EXTRA_TYPE = "refresh_type";

	/** 消息列表中各项的会话编号与消息类型 */
	private static final String SESSION_SYSMSG = "ark_sysmsg";
	/**
	 * newNotice uses each session id as the message id too, so every update of one kind carries
	 * the same pair of ids.
	 */
	private static final String SESSION_REMIND = "ark_remind";
	private static final String SESSION_NOTICE = "ark_notice";
	private static final String SESSION_CIRCLE = "ark_circle";
	private static final int BODYTYPE_NOTICE = 12;
	private static final int BODYTYPE_CIRCLE = 14;
	private static final int BODYTYPE_SYSMSG = 18;
	private static final int BODYTYPE_REMIND = 20;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or missing extra refreshes everything.
		String type = intent == null ? null : intent.getStringExtra(EXTRA_TYPE);
		refreshMessages(this, type == null ? TYPE_ALL : type);
		// START_NOT_STICKY: if the process is killed, the service is not restarted until someone
		// starts it again.
		return START_NOT_STICKY;
	}

	/**
	 * 登录后启动服务并同步全部平台消息
	 */
	public static void startAfterLogin(Context context) {
		Intent intent = new Intent(context, MainService.class);
		intent.putExtra(EXTRA_TYPE, TYPE_ALL);
		// startService can throw, for example when the app is in the background on newer Android,
		// so the refresh then runs directly in the caller.
		try {
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			refreshMessages(context, TYPE_ALL);
		}
	}

	/**
	 * IM 取完离线消息后：同步全部平台消息并重建消息列表中的各项
	 */
	public static void doAfterLoginImmediately(Activity activity) {
		if (activity == null) {
			return;
		}
		refreshMessages(activity, TYPE_ALL);
	}

	/**
	 * 从服务器同步一类平台消息（见类说明）
	 */
	public static void refreshMessages(Context context, String type) {
		if (context == null || type == null) {
			return;
		}
		// Callbacks and sub-thread tasks hold only the application context, so pending requests do
		// not keep an Activity alive.
		final Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		boolean all = TYPE_ALL.equals(type);
		if (all || TYPE_CHANNEL.equals(type)) {
			ChannelMessageManager.getInstance(ctx).refresh();
		}
		if (all || TYPE_SYSMSG.equals(type)) {
			// No network request here: the system-message item is rebuilt only from what
			// PushMsgManager already stores.
			ThreadManager.executeOnSubThread(new Runnable() {
				public void run() {
					updateSession(ctx, 2, null);
					EventBus.getDefault().post(new EventRefreshSysMsg());
				}
			});
		}
		if (all || TYPE_REMIND.equals(type)) {
			final GetEventListRsp rsp = new GetEventListRsp();
			new LightHttpClient().sendHttpMsg(new GetEventListEvent(), rsp, new LightHttpClient.HttpClientListener() {
				// success is ignored: the item is rebuilt from RemindDb either way, so a failed
				// request still redraws from stored data.
				public void onReceiveRsp(boolean success) {
					updateSession(ctx, 3, null);
					EventBus.getDefault().post(new EventRefreshRemind());
				}
			});
		}
		if (all || TYPE_NOTICE.equals(type)) {
			GetNoticeListEvent req = new GetNoticeListEvent();
			req.setTimeStamp(NotifyDb.getInstance().getTimeStamp());
			final GetNoticeListRsp rsp = new GetNoticeListRsp();
			new LightHttpClient().sendHttpMsg(req, rsp, new LightHttpClient.HttpClientListener() {
				public void onReceiveRsp(boolean success) {
					// Unlike reminders and system messages, notices post no EventBus event.
					updateSession(ctx, 4, null);
				}
			});
		}
	}

	/**
	 * 执行任务；"200" 在后台重建消息列表中的一项
	 */
	public static void doTask(Context context, String taskId, final Bundle bundle) {
		// All three conditions must hold; otherwise the call does nothing and sends no broadcast.
		if (context == null || !TASK_UPDATE_SESSION.equals(taskId) || bundle == null) {
			return;
		}
		final Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		ThreadManager.executeOnSubThread(new Runnable() {
			public void run() {
				// getInt returns 0 for a missing "type", which reaches the default case: nothing
				// is built, but the refresh broadcast is still sent.
				updateSession(ctx, bundle.getInt("type"), bundle);
			}
		});
	}

	private static void updateSession(Context context, int type, Bundle bundle) {
		try {
			YuntxNoticeMsg notice = null;
			switch (type) {
			case 2: {
				List<Notify> msgs = PushMsgManager.getInstance(context).getAllMsg();
				if (msgs != null && !msgs.isEmpty()) {
					// The first entry of getAllMsg is taken as the one to show.
					Notify latest = msgs.get(0);
					// The head title is preferred; an empty or null one falls back to the plain
					// title.
					notice = newNotice(context, SESSION_SYSMSG, R.string.session_name_sysmsg, BODYTYPE_SYSMSG,
							!TextUtils.isEmpty(latest.getTitleHead()) ? latest.getTitleHead() : latest.getTitle());
				}
				break;
			}
			case 3: {
				ArrayList<RemindEventInfo> reminds = RemindDb.getInstance().queryAllRemind();
				if (reminds != null && !reminds.isEmpty()) {
					notice = newNotice(context, SESSION_REMIND, R.string.session_name_remind, BODYTYPE_REMIND, reminds.get(0).title);
				}
				break;
			}
			case 4: {
				ArrayList<NotifyEventInfo> notices = NotifyDb.getInstance().queryAllNotify();
				if (notices != null && !notices.isEmpty()) {
					notice = newNotice(context, SESSION_NOTICE, R.string.session_name_notice, BODYTYPE_NOTICE, notices.get(0).title);
				}
				break;
			}
			case 5: {
				// A null bundle or onlyDots "true" builds nothing, leaving only the broadcast that
				// follows.
				if (bundle != null && !"true".equals(bundle.getString("onlyDots"))) {
					notice = newNotice(context, SESSION_CIRCLE, R.string.session_name_circle, BODYTYPE_CIRCLE, bundle.getString("text"));
					String time = bundle.getString("time");
					// An empty or "-1" time keeps the current time set by newNotice; "12345" sets
					// both order time and timestamp to 12345, and unparsable text keeps the
					// current time.
					if (!TextUtils.isEmpty(time) && !"-1".equals(time)) {
						try {
							notice.setOrdertime(Long.parseLong(time));
							notice.setTimestamp(Long.parseLong(time));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
			default:
				break;
			}
			if (notice != null) {
				YuntxMsgManger.getInstance(context).updateNoticeMessage(notice, false, 0, null, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the list is told to refresh even after an exception or when no item
		// was built.
		context.sendBroadcast(new Intent(ChannelMessageManager.ACTION_REFRESH));
	}

	private static YuntxNoticeMsg newNotice(Context context, String sessionid, int nameRes, int bodytype, String text) {
		YuntxNoticeMsg notice = new YuntxNoticeMsg();
		notice.setSessionid(sessionid);
		notice.setMessageid(sessionid);
		notice.setSessionname(context.getString(nameRes));
		notice.setMessagebodytype(bodytype);
		// A null text is stored as "".
		notice.setText(text == null ? "" : text);
		// One clock read feeds both fields so they always match.
		long now = System.currentTimeMillis();
		notice.setOrdertime(now);
		notice.setTimestamp(now);
		return notice;
	}
}
