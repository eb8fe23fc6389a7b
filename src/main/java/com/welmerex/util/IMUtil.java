package com.welmerex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.BTUserItem;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mplus.R;
import com.welmerex.push.util.PushBiz;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM helpers shared by the chat screens: the own account, where a chat's files are kept, the
 * state of the open chat, read receipts, no-disturb and member lookups.
 */
public class IMUtil {

	/** Key (SharedPreferencesHelper): the PC client of the own account is online. */
	public static final String PCONLINE_ECISONLINE = "pconline_ecisonline";

	/** Key: the PC client has set "no notices on mobile while the PC is online". */
	public static final String PCONLINE_ECISNOTDISTURB = "pconline_ecisnotdisturb";

	/** Key: mobile notices are forced on while the PC is online. */
	public static final String PCONLINE_MOBILEDISTURB = "pconline_mobiledisturb";

	/** The PC is online and keeps the mobile quiet; set by getAllDisturb. */
	public static boolean pcOnlineAndNotdistrub = false;

	/** Session of the chat open on the phone, "" when none is. */
	public static String phoneChatSessionid = "";

	/** Session of the chat open in the pad's right pane, "" when none is. */
	public static String padRightFragmentSessionid = "";

	/** Whether the open chat is a group chat. */
	public static boolean isGroupMsg = false;

	/** The private flag (1 private) of the open chat. */
	public static int isPrivateMsg = 0;

	/** Whether the screen on top is a private chat. */
	public static boolean topActivityIsPrivateMsg = false;

	/** Id of the message the open chat marks for a moment after jumping to it. */
	public static String checkMessage = "";

	/** The contact data mode (online or local) the IM lookups use. */
	public static boolean contactTypeOnline = false;

	/** Head pictures of group members by group id, loaded by getPuzzle. */
	public static final Map<String, List<Bitmap>> groupPuzzleMap = new HashMap<String, List<Bitmap>>();

	private static Context context() {
		return Global.getInstance().getContext();
	}

	/* ------------------------------------------------------------------ */
	/* own account                                                        */
	/* ------------------------------------------------------------------ */

	/** The IM account of the logged-in user. */
	public static String getMineLoginName() {
		return GlobalConfig.im_account == null ? "" : GlobalConfig.im_account;
	}

	public static boolean isSelfimAcount(String account) {
		return !TextUtils.isEmpty(account) && account.equals(getMineLoginName());
	}

	/** Whether messages are sent encrypted: the server policy "encryptmsg" is "1". */
	public static boolean isEncryptMsg(int isPrivate) {
		return GlobalSet.policy != null && "1".equals(GlobalSet.policy.encryptmsg);
	}

	/* ------------------------------------------------------------------ */
	/* where a chat's files are kept                                      */
	/* ------------------------------------------------------------------ */

	private static String chatDir(String sessionid, String kind) {
		File dir = new File(Utils.getSysDirectory("im_files") + "/" + getMineLoginName() + "/" + sessionid + "/" + kind);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	/** Folder (ending with '/') of the pictures of a chat. */
	public static String getImageSavePath(String sessionid) {
		return chatDir(sessionid, "image");
	}

	/** Folder (ending with '/') of the files of a chat. */
	public static String getImFileSavePath(String sessionid) {
		return chatDir(sessionid, "file");
	}

	/** Folder (ending with '/') of the voice messages of a chat. */
	public static String getAudioSavePath(String sessionid) {
		return chatDir(sessionid, "audio");
	}

	/** The first frame of a GIF of a chat, kept beside its pictures. */
	public static String getGifFirstFrameSavePath(String sessionid, String fileName) {
		return getImageSavePath(sessionid) + "first_" + fileName + ".png";
	}

	/** The chat whose folders hold the files of msg. */
	public static String getImFileChatId(YuntxBaseMsg msg) {
		return msg.getSessionid();
	}

	/* ------------------------------------------------------------------ */
	/* pictures and heads                                                 */
	/* ------------------------------------------------------------------ */

	/**
	 * The picture at path made small: its longer side about maxSide pixels and, as a JPEG, about
	 * maxKb kilobytes at most.
	 */
	public static Bitmap getimage(String path, float maxSide, int maxKb) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (longer / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.toByteArray().length / 1024 > maxKb && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Turns the picture at path upright as its EXIF orientation says, in place. */
	public static void rotaingDegreeImage(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int degree = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
			if (degree == 0) {
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				return;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			Utils.saveBitmapToFile(rotated, path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Shows the head picture at url, or the default head when there is none. */
	public static void setimage(String url, ImageView view) {
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(R.drawable.im_default_head);
		} else {
			ImageLoader.getInstance().displayImage(url, view);
		}
	}

	private static final int[] HEAD_COLORS = { 0xFF5B9BF3, 0xFF4CC6A3, 0xFFF5A623, 0xFFEF6C6C, 0xFF9A7BE3,
			0xFF3DB6D9 };

	/**
	 * A text head for a person without a picture: the last two characters of a Chinese name, or
	 * the first letters of the short spelling, on a round patch whose colour follows the name.
	 */
	public static void setIconText(TextView view, String jianpin, String name) {
		String text = "";
		if (!TextUtils.isEmpty(name)) {
			char first = name.charAt(0);
			if (first >= 0x4E00 && first <= 0x9FA5) {
				text = name.length() > 2 ? name.substring(name.length() - 2) : name;
			} else if (!TextUtils.isEmpty(jianpin)) {
				text = jianpin.length() > 2 ? jianpin.substring(0, 2) : jianpin;
			} else {
				text = name.length() > 2 ? name.substring(0, 2) : name;
			}
		} else if (!TextUtils.isEmpty(jianpin)) {
			text = jianpin.length() > 2 ? jianpin.substring(0, 2) : jianpin;
		}
		view.setText(text.toUpperCase());
		view.setTextColor(Color.WHITE);
		int key = (jianpin != null ? jianpin : name != null ? name : "").hashCode();
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(HEAD_COLORS[Math.abs(key % HEAD_COLORS.length)]);
		view.setBackgroundDrawable(bg);
	}

	public static void setIconText(TextView view, EnterDetailInfo info) {
		if (info == null) {
			setIconText(view, "", "");
		} else {
			setIconText(view, info.mShortNamePY, info.mName);
		}
	}

	/**
	 * Loads the kept head pictures of every group into groupPuzzleMap off the main thread; the
	 * handler then gets 1027.
	 */
	public static void getPuzzle(final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				YuntxMsgManger store = YuntxMsgManger.getInstance(context());
				for (YuntxGroupInfo group : store.getGroupAndDiscusList()) {
					List<Bitmap> heads = new ArrayList<Bitmap>();
					for (YuntxGroupPersionInfo p : store.getGroupPuzzle(group.getGroupid())) {
						if (p.bitmap != null && heads.size() < 9) {
							heads.add(p.bitmap);
						}
					}
					synchronized (groupPuzzleMap) {
						groupPuzzleMap.put(group.getGroupid(), heads);
					}
				}
				if (handler != null) {
					handler.sendEmptyMessage(1027);
				}
			}
		}.start();
	}

	/**
	 * A picture edited by another app (the "data" bitmap of its result) is kept in the open
	 * chat's picture folder and sent there.
	 */
	public static void setPicToView(Intent data, Context context) {
		Bitmap bitmap = data.getParcelableExtra("data");
		if (bitmap == null || TextUtils.isEmpty(phoneChatSessionid)) {
			return;
		}
		String path = getImageSavePath(phoneChatSessionid) + "edit_" + System.currentTimeMillis() + ".jpg";
		if (Utils.saveBitmapToFile(bitmap, path)) {
			ImCoreHelperManger.getInstance().sendMessage_Image(getMineLoginName(), phoneChatSessionid, path, true,
					isPrivateMsg);
		}
	}

	/* ------------------------------------------------------------------ */
	/* shared files                                                       */
	/* ------------------------------------------------------------------ */

	/**
	 * Whether a text message is a shared cloud-disk file: JSON with "fileName" and "fileUrl".
	 */
	public static boolean isFileShare(String text) {
		if (TextUtils.isEmpty(text) || !text.trim().startsWith("{")) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(text);
			return json.has("fileName") && json.has("fileUrl");
		} catch (Exception e) {
			return false;
		}
	}

	/** The fields of a shared file: fileName, fileFrom, fileUrl and filePassword. */
	public static Map<String, String> getSharedFile(String text) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(text);
			map.put("fileName", json.optString("fileName"));
			map.put("fileFrom", json.optString("fileFrom"));
			map.put("fileUrl", json.optString("fileUrl"));
			map.put("filePassword", json.optString("filePassword"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/* ------------------------------------------------------------------ */
	/* reading, drafts, revoking                                          */
	/* ------------------------------------------------------------------ */

	/** Whether any session of the recent list has unread messages. */
	public static boolean hasUnRead(Context context) {
		for (YuntxNoticeMsg notice : YuntxMsgManger.getInstance(context).getSessionNoticeList()) {
			if (notice.getUnreadcount() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The open chat is read: its messages are marked read here, the server gets the read
	 * receipts and the recent list shows no unread count for it.
	 */
	public static void setMsgReadandAck(BTUserItem userItem, String groupId, Context context, int isPrivate) {
		String sessionid = !TextUtils.isEmpty(groupId) ? groupId : userItem.getLoginName();
		if (TextUtils.isEmpty(sessionid)) {
			return;
		}
		YuntxMsgManger store = YuntxMsgManger.getInstance(context);
		FhimUtils.setMsgReadandFhimAck(sessionid, isPrivate);
		if (!TextUtils.isEmpty(groupId)) {
			store.groupMsgUpdateUnread(sessionid, 0, null, isPrivate);
		} else {
			store.persionMsgUpdateUnread(sessionid, 0, null, isPrivate);
		}
		store.persionMsgUnreadNumZero(sessionid, 0, null, isPrivate);
	}

	/** Keeps the unsent text of a chat on its recent-list entry. */
	public static void saveDraft(Context context, String sessionid, String draft, int isPrivate) {
		YuntxMsgManger.getInstance(context).updateNoticeDraft(sessionid, draft, isPrivate);
	}

	/**
	 * Whether the long-press menu offers withdrawing msg: an own message that reached the server
	 * (state 0) within the withdraw time limit.
	 */
	public static boolean isShowRevokeView(int messagestate, YuntxBaseMsg msg) {
		return msg != null && isSelfimAcount(msg.getFrom()) && messagestate == 0 && msg.getMessagebodytype() != 10
				&& FhimUtils.isMsgCanRevoke(msg.getMessageid()) == FhimUtils.MESSAGE_CAN_REVOKE;
	}

	/* ------------------------------------------------------------------ */
	/* deleting chats                                                     */
	/* ------------------------------------------------------------------ */

	/** Clears the messages of a group chat; its recent-list entry stays, empty. */
	public static void delImGroupChatHistory(Context context, String groupName, String groupId) {
		delImGroupChatHistory(context, groupId);
	}

	/** Clears the messages of a group chat. */
	public static void delImGroupChatHistory(Context context, String groupId) {
		YuntxMsgManger.getInstance(context).deleteSessionMessages(groupId, true);
		YuntxImUtil.sendBroadCastRefresh(context);
	}

	/** Clears the messages of a one-to-one chat. */
	public static void delImPersionChatHistory(Context context, String sessionid) {
		YuntxMsgManger.getInstance(context).deleteSessionMessages(sessionid, false);
		YuntxImUtil.sendBroadCastRefresh(context);
	}

	/**
	 * The group of the open chat was dissolved: a dialog says so and the chat closes.
	 */
	public static void delGroupDialog(Context context, final Activity toClose) {
		final Activity activity = toClose != null ? toClose : ActivityManager.getScreenManager().currentActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.imutils_dialog_hint)
				.setMessage(R.string.im_group_dissolved).setCancelable(false)
				.setPositiveButton(R.string.im_dialog_ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).show();
	}

	/* ------------------------------------------------------------------ */
	/* downloads                                                          */
	/* ------------------------------------------------------------------ */

	public static void fileDoladDialog(Context context, YuntxBaseMsg msg) {
		fileDoladDialog(context, msg, false);
	}

	/**
	 * Asks whether to download the file of msg (again, when missing says the kept copy is gone);
	 * cloud-disk files go through the cloud download.
	 */
	public static void fileDoladDialog(Context context, final YuntxBaseMsg msg, boolean missing) {
		if (msg.getMessagebodytype() == 16) {
			FhimUtils.yunPanfileDoladDialog(context, msg);
			return;
		}
		if (YuntxImUtil.fileDownLoadHahmap.containsKey(msg.getMessageid())) {
			return;
		}
		new AlertDialog.Builder(context).setTitle(R.string.imutils_dialog_hint)
				.setMessage(missing ? R.string.im_file_missing_download : R.string.imutils_dialog_yesornodownload)
				.setPositiveButton(R.string.imutils_dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						FhimUtils.downloadDoc(msg);
					}
				}).setNegativeButton(R.string.imutils_dialog_no, null).show();
	}

	/** Asks whether to download the video of msg. */
	public static void videlFileDoladDialog(Context context, final YuntxBaseMsg msg) {
		new AlertDialog.Builder(context).setTitle(R.string.imutils_dialog_hint)
				.setMessage(R.string.imutils_dialog_yesornodownload)
				.setPositiveButton(R.string.imutils_dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ImCoreHelperManger.getInstance().downloadDocument(msg);
					}
				}).setNegativeButton(R.string.imutils_dialog_no, null).show();
	}

	/**
	 * After logging in again: file downloads of the chat that were started and not finished
	 * (status 2) go on.
	 */
	public static void AutoReceivefile(List<YuntxBaseMsg> messages, Context context) {
		if (messages == null) {
			return;
		}
		for (YuntxBaseMsg msg : messages) {
			if (msg.getMessagebodytype() == 3 && msg.getMediadownloadstatus() == 2
					&& !YuntxImUtil.fileDownLoadHahmap.containsKey(msg.getMessageid())
					&& !new File(msg.getLocalpath() == null ? "" : msg.getLocalpath()).exists()) {
				FhimUtils.downloadDoc(msg);
			}
		}
	}

	/** Tells that the file to send or open is no longer on the device. */
	public static void notFindFileShow(Context context) {
		Toast.makeText(context, R.string.im_file_not_found, Toast.LENGTH_SHORT).show();
	}

	/* ------------------------------------------------------------------ */
	/* no-disturb and notices                                             */
	/* ------------------------------------------------------------------ */

	/**
	 * Whether the PC client keeps the mobile quiet now (PC online with its no-disturb on and the
	 * mobile not forced); kept in pcOnlineAndNotdistrub too.
	 */
	public static boolean getAllDisturb() {
		SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(context());
		pcOnlineAndNotdistrub = sph.getBoolean(PCONLINE_ECISONLINE, false)
				&& sph.getBoolean(PCONLINE_ECISNOTDISTURB, true) && !sph.getBoolean(PCONLINE_MOBILEDISTURB, false);
		return pcOnlineAndNotdistrub;
	}

	/** Whether the group chat is set to no-disturb. */
	public static boolean getImGroupIsDisturb(Context context, String groupId) {
		if ("true".equals(YuntxImUtil.noticeDisturbMap.get(groupId))) {
			return true;
		}
		YuntxGroupInfo group = YuntxMsgManger.getInstance(context).getGroupByGroupId(groupId);
		return group != null && group.getIsnodisturb() == 1;
	}

	/** Whether the one-to-one chat is set to no-disturb. */
	public static boolean getImSingleIsDisturb(Context context, String account) {
		return "1".equals(FhimMessageListener.imPersionDisturbMap.get(account));
	}

	/** Keeps the no-disturb setting ("1" on) of a group on the device. */
	public static void setImGroupIsDisturb(Context context, String groupName, String groupId, String disturb,
			Handler handler) {
		boolean on = "1".equals(disturb);
		YuntxImUtil.noticeDisturbMap.put(groupId, on ? "true" : "false");
		YuntxMsgManger.getInstance(context).updateGroupDisturb(groupId, on ? 1 : 0, 0, null);
	}

	/** A message came in while the app is open: plays the sound and vibration of the settings. */
	public static void notifyType(Context context) {
		int defaults = PushBiz.pushNotifyType(context);
		if ((defaults & Notification.DEFAULT_SOUND) != 0) {
			Ringtone ringtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
		if ((defaults & Notification.DEFAULT_VIBRATE) != 0) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(300);
			}
		}
	}

	/** Whether a screen of the app is showing. */
	public static boolean isRunningForeground() {
		return MobileArkApplication.isApplicationVisible();
	}

	public static boolean isRunningForeground(Context context) {
		return isRunningForeground();
	}

	/* ------------------------------------------------------------------ */
	/* contact data mode                                                  */
	/* ------------------------------------------------------------------ */

	/** At start: the contact data mode saved by the last contact login. */
	public static void initContactTypeOnline() {
		GlobalConfig.mdatatypeisonline = "2".equals(com.welmerex.mos.contact.utils.ActivityUtil
				.getPreference(context(), "mdatatypeisonline", "1", false));
		contactTypeOnline = GlobalConfig.mdatatypeisonline;
	}

	/** After a contact login: IM follows the contact data mode now in force and redraws names. */
	public static void changeContactTypeOnlne() {
		if (contactTypeOnline != GlobalConfig.mdatatypeisonline) {
			contactTypeOnline = GlobalConfig.mdatatypeisonline;
			YuntxImUtil.sendBroadCastRefresh(context());
		}
	}

	/* ------------------------------------------------------------------ */
	/* groups                                                             */
	/* ------------------------------------------------------------------ */

	/** A stored group in the form of the contact server's group list. */
	public static GetIMGroupResponse.IMGroupInfo getMosGroupByGroupInfo(YuntxGroupInfo group) {
		GetIMGroupResponse.IMGroupInfo info = new GetIMGroupResponse.IMGroupInfo();
		info.im_groupid = group.getGroupid();
		info.group_id = group.getGroupid();
		info.name = group.getName();
		info.owner = group.getOwner();
		info.count = group.getCount() + "";
		info.declared = group.getDeclared();
		info.disturb = group.getIsnodisturb() + "";
		info.isdiscuss = group.getIsdiscuss();
		info.groupTodo = group.getGrouptodo();
		info.reName = group.getRename();
		return info;
	}

	/** The stored group, or null. */
	public static GetIMGroupResponse.IMGroupInfo getIMGroupByIMGroupId(Context context, String groupId) {
		YuntxGroupInfo group = YuntxMsgManger.getInstance(context).getGroupByGroupId(groupId);
		return group == null ? null : getMosGroupByGroupInfo(group);
	}

	/** Stored groups and discussion groups whose name holds key. */
	public static ArrayList<GetIMGroupResponse.IMGroupInfo> getIMGroupBySearch(Context context, String key) {
		ArrayList<GetIMGroupResponse.IMGroupInfo> list = new ArrayList<GetIMGroupResponse.IMGroupInfo>();
		for (YuntxGroupInfo g : YuntxMsgManger.getInstance(context).searchGroupByKey(key, false)) {
			list.add(getMosGroupByGroupInfo(g));
		}
		return list;
	}

	/** Stored groups whose name holds key: discussion groups only, or groups only. */
	public static ArrayList<GetIMGroupResponse.IMGroupInfo> getIMGroupBySearch(Context context, String key,
			boolean isDiscuss) {
		ArrayList<GetIMGroupResponse.IMGroupInfo> list = new ArrayList<GetIMGroupResponse.IMGroupInfo>();
		for (YuntxGroupInfo g : YuntxMsgManger.getInstance(context).searchGroupByKey(key, false)) {
			if (YuntxGroupInfo.FHISDISCUSS.equals(g.getIsdiscuss()) == isDiscuss) {
				list.add(getMosGroupByGroupInfo(g));
			}
		}
		return list;
	}

	/** The stored members of a group with their contact details from the local contacts. */
	public static ArrayList<IMGroupMemberInfo> getAllIMGroupMemberByGroupId(Context context, String groupId) {
		ArrayList<IMGroupMemberInfo> list = new ArrayList<IMGroupMemberInfo>();
		for (YuntxGroupPersionInfo p : YuntxMsgManger.getInstance(context).getGroupPersionList(groupId)) {
			EnterDetailInfo info = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(p.getImaccount());
			if (info != null) {
				IMGroupMemberInfo member = new IMGroupMemberInfo();
				member.info = info;
				list.add(member);
			}
		}
		return list;
	}

	/**
	 * The stored members of a group with their contact details from the contact server; the
	 * handler gets what 1 with the list of IMGroupMemberInfo.
	 */
	public static void getAllIMGroupMemberByGroupIdOnlinetype(Context context, String groupId, final Handler handler) {
		StringBuilder accounts = new StringBuilder();
		for (YuntxGroupPersionInfo p : YuntxMsgManger.getInstance(context).getGroupPersionList(groupId)) {
			accounts.append(p.getImaccount()).append(',');
		}
		String username = Global.getInstance().getPersonInfo().getAccount() + "@"
				+ Global.getInstance().getSettinfo().getEcid();
		ContactFrameworkManager.getContactInstance().getMembersByIMAccounts_OnLinetype(accounts.toString(), username,
				new Handler() {
					@SuppressWarnings("unchecked")
					@Override
					public void handleMessage(Message msg) {
						if (msg.what != Constants.ONLINE_IMMEMBER_OK) {
							return;
						}
						ArrayList<IMGroupMemberInfo> members = new ArrayList<IMGroupMemberInfo>();
						ArrayList<EnterDetailInfo> infos = (ArrayList<EnterDetailInfo>) msg.obj;
						if (infos != null) {
							for (EnterDetailInfo info : infos) {
								IMGroupMemberInfo member = new IMGroupMemberInfo();
								member.info = info;
								members.add(member);
							}
						}
						Message out = Message.obtain();
						out.what = 1;
						out.obj = members;
						handler.sendMessage(out);
					}
				});
	}
}
