package com.welmerex.push.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.mobiark.mdm.CallBackListener;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.app.GetAppDownloadUrlEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.GetAppDownloadUrlRsp;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.mplus.R;
import com.welmerex.push.PushBroadcastReceiver;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;

/**
 * What the app does with a pushed message: shows it as a notification whose click is broadcast to
 * PushBroadcastReceiver with the action of its kind (see NotificationMessageClickManager), brings
 * the app to the front on a click, and carries out pushed management orders.
 */
public class PushBiz {

	/** A clicked vendor notification that came before the main screen existed; MainActivity handles it once it starts. */
	public static String pushwaittodo = "";

	private static final String CHANNEL_ID = "push";

	private PushBiz() {
	}

	/**
	 * The management server changed the device policy: fetch and apply it.
	 */
	public static void mdmCommand() {
		MAEngineManager.getInstance().getMdmAgent().updateDevicePolicy(new CallBackListener() {
			@Override
			public void doAction() {
				ArkPushLogUtil.getInstance().getLogger().d("mdm policy update running");
			}

			@Override
			public void resultCode(String resultCode) {
				ArkPushLogUtil.getInstance().getLogger().d("mdm policy update: " + resultCode);
			}
		});
	}

	public static void showNotification(Notify notify, Context context) {
		if (notify == null) {
			return;
		}
		String pkg = context.getApplicationInfo().packageName;
		Bundle extras = new Bundle();
		String suffix;
		switch (notify.getNotifyType()) {
		case EVENT:
			suffix = PushBroadcastReceiver.NOTIFY_EVENT_MESSAGE;
			break;
		case NOTICE:
			suffix = PushBroadcastReceiver.NOTICE_MESSAGE;
			break;
		case CHANNEL:
			suffix = PushBroadcastReceiver.CHANNEL_MESSAGE;
			extras.putString("channelCode", notify.getArg1());
			break;
		case SUGGESTION:
			suffix = PushBroadcastReceiver.SUGGESTION_MESSAGE;
			break;
		case QUANZI:
			suffix = PushBroadcastReceiver.QUANZI_MESSAGE;
			break;
		case SPRITE:
			suffix = PushBroadcastReceiver.SPRITEPUSH_MESSAGE;
			extras.putString("data", notify.getArg1());
			break;
		default:
			suffix = PushBroadcastReceiver.NOTIFY_MESSAGE;
			PushMsgManager.getInstance(context).insert(notify);
			// the message list's entry is made from what is kept, so once it is kept
			MainService.refreshMessages(context, MainService.TYPE_SYSMSG);
			break;
		}
		post(context, pkg + suffix, extras, notify.getTitleHead(), notify.getTitle(), notify.getNotifyType().ordinal());
	}

	public static void showNotification(PushAppInstall app, Context context) {
		Bundle extras = new Bundle();
		extras.putSerializable("data", app);
		post(context, context.getApplicationInfo().packageName + PushBroadcastReceiver.APPINSTALL_MESSAGE, extras,
				app.getTitleHead(), app.getTitle(), 20);
	}

	public static void showNotification(ExmobiPush push, Context context) {
		Bundle extras = new Bundle();
		extras.putSerializable("data", push);
		post(context, context.getApplicationInfo().packageName + PushBroadcastReceiver.EXMOBIPUSH_MESSAGE, extras,
				context.getString(R.string.app_name), context.getString(R.string.push_has_new_exmobi), 21);
	}

	/**
	 * A chat message of the app's own IM pushed while the app was not connected.
	 */
	public static void fhIM(Context context, String content, String pushid) {
		showIm(context, ImNotify.parsefhim(content), pushid);
	}

	/**
	 * A message of a third-party IM.
	 */
	public static void imPushBiz(String content, Context context, String pushid) {
		showIm(context, ImNotify.parse(content), pushid);
	}

	private static void showIm(Context context, ImNotify notify, String pushid) {
		if (notify == null) {
			return;
		}
		notify.setPushid(pushid);
		String from = notify.getNoticeFrom();
		post(context, context.getApplicationInfo().packageName + PushBroadcastReceiver.IM_ONLINE_NOTIFYBROCAST, new Bundle(),
				TextUtils.isEmpty(from) ? context.getString(R.string.app_name) : from, notify.getDisplayTitleHead(), 22);
	}

	/**
	 * A warning of the management server, shown under the service's name; a click only brings
	 * the app up.
	 */
	public static void doAlarm(Context context, String content, String serviceName, String pushid) {
		Notify notify = Notify.parse(content);
		String text = notify != null && !TextUtils.isEmpty(notify.getTitle()) ? notify.getTitle() : content;
		post(context, context.getApplicationInfo().packageName + PushBroadcastReceiver.NOTIFY_ALARM_MESSAGE, new Bundle(),
				serviceName, text, 23);
	}

	/**
	 * Brings the app to the front. Without a main screen the app is started, with the extras
	 * and the page flag (a boolean extra named flag, read by the main screen to open that page);
	 * with one in the background its task comes forward.
	 */
	public static void startTopActivity(Context context, Bundle bundle, String flag) {
		Activity main = ActivityManager.getScreenManager().getMainActivity();
		if (main == null) {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (launch == null) {
				return;
			}
			if (bundle != null) {
				launch.putExtras(bundle);
			}
			if (flag != null) {
				launch.putExtra(flag, true);
			}
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(launch);
		} else if (!ActivityUtil.isAppOnForeground(context)) {
			Activity top = ActivityManager.getScreenManager().currentActivity();
			Intent front = new Intent(context, (top != null ? top : main).getClass());
			front.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(front);
		}
	}

	/**
	 * A clicked install order: asked on the screen shown now, or, before the app runs, by the
	 * main screen once it has started.
	 */
	public static void doAppInstall(Context context, PushAppInstall app) {
		Activity current = ActivityManager.getScreenManager().currentActivity();
		if (ActivityManager.getScreenManager().getMainActivity() == null || current == null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", app);
			startTopActivity(context, bundle, "mobileark_pushinstallapp");
		} else {
			showDialog(current, app);
		}
	}

	/**
	 * Asks whether to install the app; yes fetches its download address and downloads and
	 * installs it.
	 */
	public static void showDialog(final Activity activity, final PushAppInstall app) {
		new AlertDialog.Builder(activity).setTitle(app.getTitleHead()).setMessage(app.getTitle())
				.setPositiveButton(R.string.mobileark_ok_string, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(activity, app);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private static void download(final Activity activity, final PushAppInstall app) {
		GetAppDownloadUrlEvent req = new GetAppDownloadUrlEvent(app.getAppid(), app.getAppType(), app.getAppVersion());
		final GetAppDownloadUrlRsp rsp = new GetAppDownloadUrlRsp();
		new LightHttpClient().sendHttpMsg(req, rsp, new LightHttpClient.HttpClientListener() {
			@Override
			public void onReceiveRsp(boolean success) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (rsp.isOK() && rsp.downloadurl != null) {
							AppDataInfo item = new AppDataInfo();
							item.appid_ = app.getAppid();
							item.serversion_ = app.getAppVersion();
							rsp.parseAppDataInfo(item);
							AppBiz.doDownloadApp(activity, item, true, false, true, true);
						} else {
							ArkPushLogUtil.getInstance().getLogger().d("app download url: " + rsp.getResultmessage());
						}
					}
				});
			}
		});
	}

	/**
	 * Sound and vibration of a new message as the phone's ringer mode allows: both when it
	 * rings, vibration only in vibrate mode, none when silent.
	 */
	public static int pushNotifyType(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int mode = am == null ? AudioManager.RINGER_MODE_NORMAL : am.getRingerMode();
		if (mode == AudioManager.RINGER_MODE_SILENT) {
			return 0;
		}
		if (mode == AudioManager.RINGER_MODE_VIBRATE) {
			return Notification.DEFAULT_VIBRATE;
		}
		return Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
	}

	private static void post(Context context, String action, Bundle extras, String title, String text, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent click = new Intent(action);
		click.setClass(context, PushBroadcastReceiver.class);
		click.putExtras(extras);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		PendingIntent pi = PendingIntent.getBroadcast(context, id, click, flags);
		Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(pushNotifyType(context) | Notification.DEFAULT_LIGHTS)
				.build();
		nm.notify(id, notification);
	}
}
