/*
 * Receives the IM store's callbacks through the static listener mStoreEventListener and turns
 * connection, login and kickoff events into YuntxConstant flags plus broadcasts for the UI.
 * Incoming messages take one of two paths. While GETOFFMESSAGESTATE is OFFMESSAGE_START, live
 * messages are only buffered in onLineMessageList. thrradeOfficeMessage later merges that buffer
 * with the offline batch, removes duplicates through offLineMsgIdMap and locationMessageMap, and
 * routes system notices and chat messages to MessageManger. Send results update the stored message
 * and notify any HTML5 SendMessageListener keyed by the localseq string. All state is static and
 * shared across the SDK callback thread and the sub-threads started here; only the
 * onLineMessageList monitor guards the merge.
 */
package com.welmerex.im.fhim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.Logger.Log;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.OtherMessageInputEvent;
import com.welmerex.im.iminfo.ReadReplyMessageEvent;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.imout.FhimMessageToOut;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.im.yuntx.voip.YuntxVoIPHelper;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.sharestore.ThreadManager;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mplus.R;
import com.welmerex.rtc.service.store.IMStoreBasicListener;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Holds only static members; each method is reached statically or from the single
 * mStoreEventListener instance.
 */
public class FhimMessageListener {

	private static final String TAG = FhimMessageListener.class.getSimpleName();
	/**
	 * These are Message.what codes: ResandMessage, GetAllGroup and GetAllGroupAnddelNotice go to
	 * resendHand, ShowToastMessage goes to mToastHandler with the error text in obj, and
	 * RefreshNotice2/RefreshNotice4 are passed to delNoticeMsgBySessionid.
	 */
	public static final int ResandMessage = 1;
	public static final int ShowToastMessage = 2;
	public static final int GetAllGroupAnddelNotice = 3;
	public static final int RefreshNotice = 4;
	public static final int RefreshNotice2 = 5;
	public static final int RefreshNotice3 = 6;
	public static final int RefreshNotice4 = 7;
	public static final int GetAllGroup = 8;
	/**
	 * Read once when the class initializes, so Global's context must already be set by then; every
	 * broadcast below goes through it.
	 */
	private static Context mContext = Global.getInstance().getContext();

	/**
	 * Gates FhimMessageToOut.imInitOk: the first getOffMessageStartOrEnd(false) seen while this is
	 * true clears it and fires the call.
	 */
	public static boolean isFirstLoginOk = true;

	/**
	 * Keys are localseq written as a decimal string; a value of "true" marks a message this client
	 * sent, so its echo is dropped on receive and a successful file send is handled specially.
	 */
	public static HashMap<String, String> sendMessagesMap = new HashMap<String, String>(); // 注意线程安全
	// HTML5调用时，存储SendMessageListener对象
	public static HashMap<String, SendMessageListener> sendMessagesMapHtml5 = new HashMap<String, SendMessageListener>();
	
	/**
	 * Keyed by localseq; a false value stops progress updates for that send, and the entry is
	 * removed once a file message's send result arrives.
	 */
	public static HashMap<Long, Boolean> fileSendingMap = new HashMap<Long, Boolean>();
	public static HashMap<Long, Boolean> fileDownloadingMap = new HashMap<Long, Boolean>();
	public static HashMap<String, DownloadFile> yunpandownloadFileMap = new HashMap<String, DownloadFile>();
	public static HashMap<String, String> imPersionDisturbMap = new HashMap<String, String>();
	/**
	 * Buffers live messages during an offline fetch and also serves as the lock shared by the
	 * merge and IMStore_onNewMsg.
	 */
	public static List<IMCommNormalMessage> onLineMessageList = new ArrayList<IMCommNormalMessage>();

	/**
	 * Msgids of the most recent offline batch, rebuilt on each merge; a live push with one of
	 * these ids is dropped.
	 */
	public static HashMap<Long, Long> offLineMsgIdMap = new HashMap<Long, Long>();
	/**
	 * Every msgid already handled on either path; entries are only added in this class, so it
	 * deduplicates across batches and live pushes.
	 */
	public static HashMap<Long, Boolean> locationMessageMap = new HashMap<Long, Boolean>();

	/**
	 * Set to true on a login result of 200.
	 */
	public static boolean imLoginStaus = false;

	/**
	 * Resets the failure counter and every error flag, ends the connecting indicator (which
	 * broadcasts im_connectingload), then broadcasts im_isloginsuccessed.
	 */
	public static void connectSuc(String type) {

		ImLogUtil.getInstance().getLogger().d(TAG + ":connect" + type + "fhim连接成功");
		YuntxConstant.imFailedNumber = 0;
		imConnectStartOrEnd(false);
		YuntxConstant.isLoinedFailed = false;
		YuntxConstant.isLogedOutByOther = false;
		YuntxConstant.isLogSuc = true;
		YuntxConstant.isnetbroken = false;
		Intent intent = new Intent();
		intent.setAction("im_isloginsuccessed");
		mContext.sendBroadcast(intent);
	}

	public static void connectFail(String type) {

		// Ending the offline state here stops a failed connection from leaving new messages stuck
		// in the buffer.
		FhImloginUtil.GETOFFMESSAGESTATE = FhImloginUtil.OFFMESSAGE_END;
		ImLogUtil.getInstance().getLogger().d(TAG + ":connectFail" + type + "fhim连接失败");

		imConnectStartOrEnd(false);
		YuntxConstant.isLoinedFailed = true;

		YuntxConstant.isLogSuc = false;
		Intent intent = new Intent();

		// The failure broadcast fires only when the counter passes 3. Example: counts 1, 2 and 3
		// are silent; the fourth failure makes it 4, so it resets to 0 and sends
		// im_isloginedfailed.
		YuntxConstant.imFailedNumber++;
		if (YuntxConstant.imFailedNumber > 3) {
			YuntxConstant.imFailedNumber = 0;
			intent.setAction("im_isloginedfailed");
			mContext.sendBroadcast(intent);
		}

	}

	/**
	 * reason must be non-null because equals is called on it. "del" means the account was removed;
	 * any other value is treated as a login from another device.
	 */
	public static void ononKickoff(String reason) {
		FhImloginUtil.GETOFFMESSAGESTATE = FhImloginUtil.OFFMESSAGE_END;
		YuntxVoIPHelper.isYuntxLogin = false;
		if (reason.equals("del")) {

			ImLogUtil.getInstance().getLogger().d(TAG + ":ononKickoff delim用户被删除");
			// Clearing the saved password and passing needAutoLogin false keep the login screen
			// from signing straight back in.
			Utils.savePasswordInfo("");
			// The current activity serves as the Intent's context, so one must be in the
			// foreground.
			Activity mActivity = ActivityManager.getScreenManager().currentActivity();
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.putExtra("needAutoLogin", false);
			mActivity.startActivity(intent);
			// This runs after startActivity so the new LoginActivity is the one kept while the
			// other activities are closed.
			ActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
		} else {

			ImLogUtil.getInstance().getLogger().d(TAG + ":ononKickofffhim账号异地登陆");
			YuntxConstant.isLogedOutByOther = true;
			YuntxConstant.isLogSuc = false;
			Intent intent = new Intent();
			intent.setAction("is_LogedOutByOther");
			mContext.sendBroadcast(intent);
		}

	}

	/**
	 * 判断是不是自己发送者的消息， 分为好友，公告,云盘
	 */
	public static boolean isMysendmessage(final IMCommNormalMessage msg) {
		// Returns true only for messages whose sender is this account and that match one of three
		// cases: friend userdata from a terminal other than 3, notice userdata sent to a receiver
		// that is not this account, or file-download userdata with mime 1 from terminal 2.
		boolean isaway = false;
		if (IMUtil.isSelfimAcount(msg.sender + "")) {

			if (YuntxImUtil.jsonisfriend(msg.userdata) && msg.terminalType != 3) {
				isaway = true;
			}
			if (YuntxImUtil.jsonisGonggao(msg.userdata) && !IMUtil.isSelfimAcount(msg.receiver + "")) {
				isaway = true;
			}
			if (YuntxImUtil.isFileDownloadData(msg.userdata) && ContentParser.getMimeType(msg) == 1
					&& msg.terminalType == 2) {
				isaway = true;
			}
		}
		return isaway;
	}

	/**
	 * Runs on a sub-thread and mutates the caller's list. It merges buffered live messages,
	 * removes repeats, routes system notices away, posts the rest as a batch, then applies revokes
	 * and read receipts and starts downloads.
	 */
	public static void thrradeOfficeMessage(final List<IMCommNormalMessage> msgs) {
		ImLogUtil.getInstance().getLogger().d("listener messageOffsize" + msgs.size());

		ThreadManager.executeOnSubThread(() -> {
			// Setting the state to END inside the same lock that IMStore_onNewMsg takes ensures
			// every message either lands in the buffer before the merge or takes the live path
			// after it.
			synchronized (onLineMessageList) {
			FhImloginUtil.GETOFFMESSAGESTATE = FhImloginUtil.OFFMESSAGE_END;
			offLineMsgIdMap.clear();
			for (int i = 0; i < msgs.size(); i++) {
				offLineMsgIdMap.put(msgs.get(i).msgid, msgs.get(i).msgid);
			}
			// Example: offline msgids {101, 102} and buffered {102, 103}; 103 is appended, and 102
			// is skipped because the offline copy already exists.
			for (IMCommNormalMessage message : onLineMessageList) {
				if (!offLineMsgIdMap.containsKey(message.msgid)) {
					msgs.add(message);
				}
			}
			onLineMessageList.clear();

			// A msgid seen before, including a repeat inside this batch, is removed; i is
			// decremented so the element that shifted into slot i is not skipped.
			for (int i = 0; i < msgs.size(); i++) {
				if (locationMessageMap.containsKey(msgs.get(i).msgid)) {
					msgs.remove(msgs.get(i));
					i--;
				} else {
					locationMessageMap.put(msgs.get(i).msgid, true);
				}
			}
			}

			final List<YuntxBaseMsg> channelMsgList = new ArrayList<YuntxBaseMsg>();
			final List<String> quanziList = new ArrayList<String>();
			final List<String> myFavoritesList = new ArrayList<String>();
			// A system notice can go to several of the three lists before it is removed from msgs;
			// a non-notice flagged in sendMessagesMap is removed as this client's own echo.
			for (int i = 0; i < msgs.size(); i++) {
				if (FhimMessageToOut.isSysnotice(msgs.get(i))) {

					if (FhimMessageToOut.needToChannel(msgs.get(i))) {
						channelMsgList.add(FhimUtils.IMCommToBaseMsg(msgs.get(i), 1, true));
					}
					if (FhimMessageToOut.needToQuanzi(msgs.get(i))) {
						quanziList.add(msgs.get(i).userdata);
					}
					if (FhimMessageToOut.needToMyFavorites(msgs.get(i))) {
						myFavoritesList.add(msgs.get(i).userdata);
					}
					msgs.remove(msgs.get(i));
					i--;
				} else {
					// 添加判断 是不是自己发送的消息
					if ("true".equals(sendMessagesMap.get("" + msgs.get(i).localseq))) {
						msgs.remove(msgs.get(i));
						i--;
					}
				}
			}
			// Each non-empty list is handed to its own new thread, so this loop does not wait on
			// channel, quanzi or favorites delivery.
			if (channelMsgList.size() > 0) {
				new Thread() {
					public void run() {
						FhimMessageToOut.sendToChannel(channelMsgList);
					}
				}.start();

			}

			if (quanziList.size() > 0) {
				new Thread() {
					public void run() {
						FhimMessageToOut.sendToQuanzi(quanziList);
					}
				}.start();
			}

			if (myFavoritesList.size() > 0) {
				new Thread() {
					public void run() {
						FhimMessageToOut.sendToMyFavorites(myFavoritesList);
					}
				}.start();
			}
			// When no chat messages remain, the loading state ends here and the group fetch is
			// scheduled for 2 seconds later.
			if (msgs.size() < 1) {
				FhimMessageListener.getOffMessageStartOrEnd(false);
				FhimMessageListener.getAllGroupAnddelNotice();
			}

			final List<YuntxBaseMsg> imOffMessageList = new ArrayList<YuntxBaseMsg>();
			for (int i = 0; i < msgs.size(); i++) {
				// Private messages are skipped when the policy's privatemsg is "0" and the message
				// carries privatemsg 1.
				if ("0".equals(GlobalSet.policy.privatemsg) && 1 == msgs.get(i).privatemsg) {
					continue;
				}

				// Mime 9 and 10 are left for the loop below; empty mime 8, mime 12 on a tablet and
				// this account's own messages are not posted.
				if (ContentParser.getMimeType(msgs.get(i)) == 9) {
					continue;
				} else if (ContentParser.getMimeType(msgs.get(i)) == 10) {
					continue;
				} else if (ContentParser.getMimeType(msgs.get(i)) == 8 && StringUtils.isEmpty(msgs.get(i).content)) {
					continue;
				} else if (ContentParser.getMimeType(msgs.get(i)) == 12
						&& ActivityUtil.isPad(Global.getInstance().getContext())) {
					continue;
				} else if (isMysendmessage((msgs.get(i)))) {
					continue;
				} else {
					// Time comes from the first 10 digits of msgid taken as seconds, so msgid
					// needs at least 10 digits. Example: msgid 1234567890987 gives "1234567890",
					// which becomes 1234567890000 ms.
					msgs.get(i).time = Long.parseLong((msgs.get(i).msgid + "").substring(0, 10)) * 1000;
					imOffMessageList.add(FhimUtils.IMCommToBaseMsg(msgs.get(i), 1, true));
				}
			}
			if (imOffMessageList.size() > 0) {
				MessageManger.postReceiveMessageOffTrans(imOffMessageList);
			}

			// This loop sees every message left after filtering, including those skipped above:
			// mime 10 revokes without notifying, mime 9 receipts are collected with the
			// msgid-derived time, and each message is passed to FhimDownload.
			List<IMCommNormalMessage> listRepaly = new ArrayList<IMCommNormalMessage>();
			for (int i = 0; i < msgs.size(); i++) {

				if (ContentParser.getMimeType(msgs.get(i)) == 10) {
					MessageManger.getInstance().message_Revoke(msgs.get(i).content, msgs.get(i), false);
				}
				// The notice cleanup runs once, on the last index, and not at all when msgs is
				// empty.
				if (i == msgs.size() - 1) {
					YuntxMsgManger.getInstance(Global.getInstance().getContext()).delNoticeMsgBySessionid(
							"wozhishiyigeceshi", true, RefreshNotice4, FhimMessageListenerHandlers.mToastHandler, 0);
				}
				if (ContentParser.getMimeType(msgs.get(i)) == 9) {
					msgs.get(i).time = Long.parseLong((msgs.get(i).msgid + "").substring(0, 10)) * 1000;
					listRepaly.add(msgs.get(i));
				}
				FhimUtils.FhimDownload(msgs.get(i));
			}
			// Called even with an empty list.
			MessageManger.getInstance().modifyOhterMsgReadTrans(listRepaly);
			// The resend pass is queued 2 seconds after the batch is handled.
			FhimMessageListenerHandlers.resendHand.sendEmptyMessageDelayed(ResandMessage, 2 * 1000);
		});

	}

	/**
	 * Handles a further batch with only the private-message filter, converts with mode 0 and posts
	 * everything. The loop that follows acts only at the last index, so the notice cleanup runs
	 * once when msgs is non-empty and not at all when it is empty.
	 */
	public static void threadOfficeMessageMore(final List<IMCommNormalMessage> msgs) {
		ThreadManager.executeOnSubThread(() -> {
			final List<YuntxBaseMsg> imOffMessageList = new ArrayList<YuntxBaseMsg>();
			for (int i = 0; i < msgs.size(); i++) {
				if ("0".equals(GlobalSet.policy.privatemsg) && 1 == msgs.get(i).privatemsg) {
					continue;
				}
				imOffMessageList.add(FhimUtils.IMCommToBaseMsg(msgs.get(i), 0, true));
			}

			if (imOffMessageList.size() > 0) {
				MessageManger.postReceiveMessageOffTrans(imOffMessageList);
			}

			for (int i = 0; i < msgs.size(); i++) {
				if (i == msgs.size() - 1) {
					YuntxMsgManger.getInstance(Global.getInstance().getContext()).delNoticeMsgBySessionid(
							"wozhishiyigeceshi", true, RefreshNotice4, FhimMessageListenerHandlers.mToastHandler, 0);
				}
			}
		});
	}

	/**
	 * The single listener registered with the IM store; the callbacks with empty bodies ignore
	 * their events.
	 */
	static IMStoreBasicListener mStoreEventListener = new IMStoreBasicListener() {

		@Override
		public void IMStore_onNewMsg() {

		}

		@Override
		public void IMStore_onDialogChanged() {

		}

		@Override
		public void IMStore_onMsgOtherRead(int dialogId, long[] msgIdArray) {

		}

		// Every result overwrites time with the local clock. A failure notifies the HTML5 listener
		// and toasts code 5015. A success acks the session and notifies the HTML5 listener. A sent
		// revoke (mime 10) returns early, and the others then update the stored message.
		@Override
		public void IMStore_onMsgSent(IMCommNormalMessage msg, int result, String strErrReason) {
			FhimUtils.saveRevokeMsg(msg);
			Log.d(TAG, "===msg sent, result=" + result + ", msg: " + msg);
			boolean isNeedUpdeDb = true;
			msg.sendingStatus = IMCommNormalMessage.SEND_SUCCESS;
			msg.time = System.currentTimeMillis();
			if (result != 200) {
				msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
				ImLogUtil.getInstance().getLogger()
						.d(FhimMessageListener.TAG + msg.localseq + "_fhim消息发送失败" + strErrReason);

				// The listener is removed after its one call, so a later result for the same
				// localseq finds none.
				SendMessageListener listener = sendMessagesMapHtml5.get("" + msg.localseq);
				if (listener != null) {
					listener.onFailed("error：send failed");
					sendMessagesMapHtml5.remove("" + msg.localseq);
				}
				if (result == 5015) {
					Message message = new Message();
					message.obj = strErrReason;
					message.what = ShowToastMessage;
					FhimMessageListenerHandlers.mToastHandler.sendMessage(message);
				}

			} else {
				// Messages whose content holds the "{reader:" marker are not acked as read.
				if (!msg.content.contains("{reader:")) {
					FhimUtils.setMsgReadandFhimAck(FhimUtils.getSessionid(msg), msg.privatemsg);
				}

				SendMessageListener listener = sendMessagesMapHtml5.get("" + msg.localseq);
				if (listener != null) {
					listener.onSuccess();
					sendMessagesMapHtml5.remove("" + msg.localseq);
				}
				if (ContentParser.getMimeType(msg) == 10) {
					MessageManger.getInstance().message_Revoke(msg.content, msg, true);
					return;
				}
			}

			// For file messages (mime 3), a successful send flagged in sendMessagesMap is stored
			// with mode 0, and 5010 goes through the file-failure update; both skip the generic
			// update below.
			if (ContentParser.getMimeType(msg) == 3) {
				fileSendingMap.remove(msg.localseq);
				if (result == 200) {

					if ("true".equals(sendMessagesMap.get("" + msg.localseq))) {
						isNeedUpdeDb = false;
						YuntxBaseMsg baseMsg = FhimUtils.IMCommToBaseMsg(msg, 0);
						FhGroupManger.getInstance().setDiscusName(baseMsg);
						MessageManger.getInstance().updateMsgAftersendResult(baseMsg, FhimUtils.isGroup(msg.group));
					}
				} else if (result == 5010) {
					isNeedUpdeDb = false;
					MessageManger.getInstance().updateMsgAftersendResult_File(FhimUtils.IMCommToBaseMsg(msg, 0),
							FhimUtils.isGroup(msg.group), result);
				}
			}
			if (isNeedUpdeDb) {

				// The generic update stores mode 2, except for reader-marker content and the
				// "another received file" text.
				if (!msg.content.contains("{reader:")
						&& !msg.content.contains(Utils.getString(R.string.im_message_anotherreceivedfile))) {
					YuntxBaseMsg baseMsg = FhimUtils.IMCommToBaseMsg(msg, 2);
					FhGroupManger.getInstance().setDiscusName(baseMsg);
					MessageManger.getInstance().updateMsgAftersendResult(baseMsg, FhimUtils.isGroup(msg.group));
				}

			}

		}

		@Override
		public void IMStore_onMsgSendProgress(IMCommNormalMessage msg, int progress, long size) {
			// containsKey runs first, so a missing entry lets progress through without unboxing
			// null, and only an explicit false stops it.
			if (fileSendingMap.containsKey(msg.localseq)) {
				if (!fileSendingMap.get(msg.localseq)) {
					return;
				}
			}
			// Writes the progress to storage, then broadcasts it as a float with isComplete false,
			// keyed by the localseq string.
			YuntxMsgManger.getInstance(mContext).updateMsgProgress("" + msg.localseq, progress, 1, size, 0, null);
			Intent it = new Intent();
			it.setAction("refresh_progress_action");
			it.putExtra("issend", true);
			it.putExtra("messageid", "" + msg.localseq);
			it.putExtra("isComplete", false);
			it.putExtra("progress", (float) progress);
			mContext.sendBroadcast(it);
		}

		@Override
		public void IMStore_onMsgReadedChanged() {

		}

		@Override
		public void IMStore_onGetOfflineMsgs(List<IMCommNormalMessage> msgList) {
			thrradeOfficeMessage(msgList);
		}

		@Override
		public void IMStore_onGetOfflineMsgs() {

		}

		@Override
		public void IMStore_onConnectionClosed() {
			// A closed connection counts toward the same failure counter as a failed connect.
			connectFail("onConnectionClosed()");

		}

		@Override
		public void IMStore_toastMsg(String strType) {

			Toast.makeText(Global.getInstance().getContext(), strType, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void IMStore_onConnecting() {
			imConnectStartOrEnd(true);
		}

		@Override
		public void IMStore_onConnectResult(boolean isSuccess) {
			if (isSuccess) {
				connectSuc("onConnectResult");
			} else {
				connectFail("onConnectResult");
			}
		}

		@Override
		public void IMStore_onOnlineStatusChanged() {
		}

		@Override
		public void IMStore_onLoginResult(int nCode, String strReason) {
			// On code 200 the group fetch is queued with no delay before connectSuc; every other
			// code counts as a connection failure.
			if (nCode == 200) {
				imLoginStaus = true;
				FhimMessageListenerHandlers.resendHand.sendEmptyMessageDelayed(GetAllGroup, 0);
				connectSuc("onLoginResult");
			} else {
				connectFail("onLoginResult");
			}

		}

		@Override
		public void IMStore_onKickoff(String strType) {
			ononKickoff(strType);
		}

		@Override
		public void IMStore_onMsgReadedChanged(int dialogId, long[] msgIdArray) {
			FhimUtils.receiverSelMsgRead(dialogId, msgIdArray);

		}

		@Override
		public void IMStore_onSelfStatusChange(int pcStatus, int mobileStatus, int mobileToPc) {
			// pcStatus 1 and mobileToPc 1 set their flags true and any other value sets them
			// false; the disturb settings are then reloaded and im_ecispconlinechange is
			// broadcast.
			System.out.println("fhimOnMessage14" + pcStatus);
			SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(Global.getInstance().getContext());
			if (pcStatus == 1) {
				sph.putBoolean(IMUtil.PCONLINE_ECISONLINE, true);
			} else {
				sph.putBoolean(IMUtil.PCONLINE_ECISONLINE, false);
			}
			if (mobileToPc == 1) {
				sph.putBoolean(IMUtil.PCONLINE_MOBILEDISTURB, true);
			} else {
				sph.putBoolean(IMUtil.PCONLINE_MOBILEDISTURB, false);
			}
			IMUtil.getAllDisturb();
			Intent in = new Intent();
			in.setAction("im_ecispconlinechange");
			Global.getInstance().getContext().sendBroadcast(in);

		}

		@Override
		public void IMStore_onInputStatusChanged(int userid, int status) {
			// Forwards the typing status of userid to EventBus subscribers.
			OtherMessageInputEvent event = new OtherMessageInputEvent(userid, status);
			EventBus.getDefault().post(event);
		}

		// checkNetShow runs first, so a stale failure or loading flag is cleared as soon as any
		// message arrives. Outside the offline fetch the msgid is recorded, so a duplicate push
		// returns at the first test.
		@Override
		public void IMStore_onNewMsg(IMCommNormalMessage message) {
			checkNetShow();

			// While offline messages are being fetched (state 1), incoming messages are only
			// buffered for thrradeOfficeMessage to merge; it records their msgids. Messages this
			// client sent itself are not buffered.
			synchronized (onLineMessageList) {
			if (FhImloginUtil.GETOFFMESSAGESTATE == FhImloginUtil.OFFMESSAGE_START) {
				if (!"true".equals(sendMessagesMap.get("" + message.localseq))) {
					onLineMessageList.add(message);
				}
				return;
			}

			if (!locationMessageMap.containsKey(message.msgid)) {
				locationMessageMap.put(message.msgid, true);
			} else {
				return;
			}
			// A push whose msgid was in the last offline batch has already been delivered there.
			if (offLineMsgIdMap.containsKey(message.msgid)) {
				return;
			}
			}

			// A read receipt (mime 9) only marks the other side's messages read, stamped with the
			// local clock.
			if (ContentParser.getMimeType(message) == 9) {
				MessageManger.getInstance().modifyOhterMsgRead(message, message.privatemsg, message.content,
						message.receiver + "", true, false, System.currentTimeMillis());
				return;
			}

			// Unlike the offline path, a live notice goes only to the first matching target
			// (channel, quanzi, favorites, then voip) and is sent on this thread. If none matches,
			// a personal-disturb notice triggers the RefreshNotice2 cleanup.
			if (FhimMessageToOut.isSysnotice(message)) {
				final List<YuntxBaseMsg> channelMsgList = new ArrayList<YuntxBaseMsg>();
				if (FhimMessageToOut.needToChannel(message)) {
					channelMsgList.add(FhimUtils.IMCommToBaseMsg(message, 1));
					FhimMessageToOut.sendToChannel(channelMsgList);
				} else {
					final List<String> quanziList = new ArrayList<String>();
					if (FhimMessageToOut.needToQuanzi(message)) {
						quanziList.add(message.userdata);
						FhimMessageToOut.sendToQuanzi(quanziList);
					} else {
						final List<String> myFavoritesList = new ArrayList<String>();
						if (FhimMessageToOut.needToMyFavorites(message)) {
							myFavoritesList.add(message.userdata);
							FhimMessageToOut.sendToMyFavorites(myFavoritesList);
						} else {

							final List<String> voipList = new ArrayList<String>();
							if (FhimMessageToOut.needToVoip(message)) {

								voipList.add(message.userdata);
								FhimMessageToOut.sendToVoip(voipList);
							} else {

								if (FhimMessageToOut.isImPersionDisturb(message)) {
									YuntxMsgManger.getInstance(Global.getInstance().getContext()).delNoticeMsgBySessionid(
											"wozhishiyigeceshi", true, RefreshNotice2, FhimMessageListenerHandlers.mToastHandler,
											0);
								}
							}
						}
					}
				}

			} else if (ContentParser.getMimeType(message) == 10) {
				// A live revoke is applied with notification set to true.
				MessageManger.getInstance().message_Revoke(message.content, message, true);
			} else if (ContentParser.getMimeType(message) == 8 && StringUtils.isEmpty(message.content)) {

			} else if (ContentParser.getMimeType(message) == 12 && ActivityUtil.isPad(Global.getInstance().getContext())) {

			} else {

				// This message is posted with the local time rather than a msgid-derived time, and
				// only when it is neither flagged in sendMessagesMap nor this account's own.
				if (!"true".equals(sendMessagesMap.get("" + message.localseq)) && !isMysendmessage((message))) {
					message.time = System.currentTimeMillis();
					MessageManger.postReceiveMessage(FhimUtils.IMCommToBaseMsg(message, 1),
							FhimUtils.isGroup(message.group));
					FhimUtils.FhimDownload(message);
				}

				// Read-reply events are posted for one-to-one messages other than mime 8, outside
				// the own-message check above; mime 3 and 4 carry false, all other types true.
				if (ContentParser.getMimeType(message) != 9 && ContentParser.getMimeType(message) != 10
						&& ContentParser.getMimeType(message) != 8) {
					if (FhimUtils.isGroup(message.group)) {
						// 群消息回执
					} else {
						if (ContentParser.getMimeType(message) == 4 || ContentParser.getMimeType(message) == 3) {
							EventBus.getDefault().post(
									new ReadReplyMessageEvent(message.sender, message.msgid, false, message.privatemsg));
						} else {
							EventBus.getDefault().post(
									new ReadReplyMessageEvent(message.sender, message.msgid, true, message.privatemsg));
						}
					}
				}
			}
		}

		// One send that carried several contents: msgContents on the template is split into
		// per-item copies, and msgArray supplies each item's msgid and localseq. A null or empty
		// msgArray does nothing.
		@Override
		public void IMStore_onMoreMsgSent(IMCommNormalMessage imCommNormalMessage, int result, String resultmsg,
				JsonArray msgArray) {

			if (msgArray == null || msgArray.size() == 0) {

			} else {
				// Wrapping the text as {msgContents:...} lets the lenient parser read the bare
				// JSON array under a key.
				JsonElement jelement = new JsonParser().parse("{msgContents:" + imCommNormalMessage.msgContents + "}");
				JsonObject jobject = jelement.getAsJsonObject();
				JsonArray msgContentsArray = jobject.get("msgContents").getAsJsonArray();
				if (msgContentsArray == null || msgContentsArray.size() == 0) {
					return;
				}
				List<IMCommNormalMessage> messageList = new ArrayList<IMCommNormalMessage>();
				for (int i = 0; i < msgArray.size(); i++) {
					// The Gson round trip gives each item its own copy of the template's fields.
					IMCommNormalMessage message = new Gson().fromJson(new Gson().toJson(imCommNormalMessage),
							IMCommNormalMessage.class);
					// When msgArray is longer than msgContents, the extra copies keep the
					// template's content. Example: 3 results and 2 contents leave item 2 with the
					// original mime and content.
					if (i < msgContentsArray.size()) {
						JsonObject msgContentObj = (JsonObject) msgContentsArray.get(i);
						if (msgContentObj.has("mime")) {
							message.mime = msgContentObj.get("mime").getAsString();
						}
						if (msgContentObj.has("content")) {
							if (msgContentObj.get("content") != null) {
								message.content = msgContentObj.get("content").getAsString();
								// Content arrives base64-encoded and is decoded before any marker
								// check.
								message.content = Utils.base64Decode(message.content);
							}
						}
						if (msgContentObj.has("userdata")) {
							if (msgContentObj.get("userdata") != null && !msgContentObj.get("userdata").isJsonNull()) {
								message.userdata = msgContentObj.get("userdata").getAsString();
							} else {
								// A JSON null userdata becomes an empty string.
								message.userdata = "";
							}

						}
						if (msgContentObj.has("isencrypt")) {
							message.isencrypt = msgContentObj.get("isencrypt").getAsInt();
						}
					}

					// Each msgArray entry must be a JSON object, since it is cast directly.
					JsonObject objResult = (JsonObject) msgArray.get(i);
					if (objResult.has("msgid")) {
						message.msgid = objResult.get("msgid").getAsLong();
					}
					if (objResult.has("localseq")) {
						if (objResult.get("localseq") != null) {
							message.localseq = objResult.get("localseq").getAsLong();
						} else {
							message.localseq = 0;
						}
					}
					messageList.add(message);
				}
				// Each item follows onMsgSent's rules, without the HTML5 listener or revoke
				// branches; only the last index uses the MoreMsg update. Example: with 3 items,
				// indices 0 and 1 call updateMsgAftersendResult and index 2 calls
				// updateMsgAftersendResultMoreMsg.
				for (int i = 0; i < messageList.size(); i++) {
					FhimUtils.saveRevokeMsg(messageList.get(i));
					boolean isNeedUpdeDb = true;
					messageList.get(i).sendingStatus = IMCommNormalMessage.SEND_SUCCESS;
					messageList.get(i).time = System.currentTimeMillis();
					if (result != 200) {
						messageList.get(i).sendingStatus = IMCommNormalMessage.SEND_FAILURE;
						ImLogUtil.getInstance().getLogger()
								.d(FhimMessageListener.TAG + messageList.get(i).localseq + "_fhim消息发送失败" + resultmsg);
						if (result == 5015) {
							Message message = new Message();
							message.obj = resultmsg;
							message.what = ShowToastMessage;
							FhimMessageListenerHandlers.mToastHandler.sendMessage(message);
						}

					} else {
						if (!messageList.get(i).content.contains("{reader:")) {
							FhimUtils.setMsgReadandFhimAck(FhimUtils.getSessionid(messageList.get(i)),
									messageList.get(i).privatemsg);
						}
					}

					if (ContentParser.getMimeType(messageList.get(i)) == 3) {
						fileSendingMap.remove(messageList.get(i).localseq);
						if (result == 200) {

							if ("true".equals(sendMessagesMap.get("" + messageList.get(i).localseq))) {
								isNeedUpdeDb = false;
								YuntxBaseMsg baseMsg = FhimUtils.IMCommToBaseMsg(messageList.get(i), 0);
								FhGroupManger.getInstance().setDiscusName(baseMsg);
								if (i == messageList.size() - 1) {
									MessageManger.getInstance().updateMsgAftersendResultMoreMsg(baseMsg,
											FhimUtils.isGroup(messageList.get(i).group));
								} else {
									MessageManger.getInstance().updateMsgAftersendResult(baseMsg,
											FhimUtils.isGroup(messageList.get(i).group));
								}

							}
						} else if (result == 5010) {
							isNeedUpdeDb = false;
							if (i == messageList.size() - 1) {
								MessageManger.getInstance().updateMsgAftersendResult_FileMoremsg(
										FhimUtils.IMCommToBaseMsg(messageList.get(i), 0),
										FhimUtils.isGroup(messageList.get(i).group), result);
							} else {
								MessageManger.getInstance().updateMsgAftersendResult_File(
										FhimUtils.IMCommToBaseMsg(messageList.get(i), 0),
										FhimUtils.isGroup(messageList.get(i).group), result);
							}

						}
					}
					if (isNeedUpdeDb) {
						if (messageList.get(i).content.contains("{reader:") || messageList.get(i).content
								.contains(Utils.getString(R.string.im_message_anotherreceivedfile))) {
							// Only this message skips the update; the loop continues with the rest.
							continue;
						}

						YuntxBaseMsg baseMsg = FhimUtils.IMCommToBaseMsg(messageList.get(i), 2);
						FhGroupManger.getInstance().setDiscusName(baseMsg);
						if (i == messageList.size() - 1) {
							MessageManger.getInstance().updateMsgAftersendResultMoreMsg(baseMsg,
									FhimUtils.isGroup(messageList.get(i).group));
						} else {
							MessageManger.getInstance().updateMsgAftersendResult(baseMsg,
									FhimUtils.isGroup(messageList.get(i).group));
						}
					}
				}

			}
		}

		@Override
		public void IMStore_onGroupChanged(long infoId) {
			// The numeric infoId is converted to the local string group id first.
			FhGroupManger.getInstance().groupChanged(FhimUtils.getLocStringGroupId(infoId));
		}
	};

	/**
	 * Sets the connecting flag; ending it also clears isNeedShowConnect, and im_connectingload is
	 * broadcast in both cases.
	 */
	private static void imConnectStartOrEnd(boolean isConnect) {
		ImLogUtil.getInstance().getLogger().d("im连接中" + isConnect);
		YuntxConstant.isImConnecting = isConnect;

		if (!isConnect) {
			YuntxConstant.isNeedShowConnect = false;
		}

		Intent intent = new Intent();
		intent.setAction("im_connectingload");
		mContext.sendBroadcast(intent);

	}

	/**
	 * Same pattern for the offline-loading flag; the first end seen while isFirstLoginOk is true
	 * also calls imInitOk.
	 */
	public static void getOffMessageStartOrEnd(boolean isLoading) {

		ImLogUtil.getInstance().getLogger().d("消息收取中" + isLoading);
		YuntxConstant.isLoadOffMessage = isLoading;

		if (!isLoading) {
			YuntxConstant.isNeedShowLoadMessage = false;
		}

		Intent intent = new Intent();
		intent.setAction("im_connectingload");
		mContext.sendBroadcast(intent);
		if (isLoading == false && isFirstLoginOk == true) {
			isFirstLoginOk = false;
			FhimMessageToOut.imInitOk();
		}

	}

	/**
	 * The two flag groups are checked independently, so one call can send zero, one or two
	 * broadcasts, and only when a flag was actually set.
	 */
	private static void checkNetShow() {

		if (YuntxConstant.isLoinedFailed || YuntxConstant.isLogedOutByOther || YuntxConstant.isnetbroken) {
			YuntxConstant.isLoinedFailed = false;
			YuntxConstant.isLogedOutByOther = false;
			YuntxConstant.isnetbroken = false;
			Intent intent = new Intent();
			intent.setAction("im_isloginsuccessed");
			mContext.sendBroadcast(intent);
		}
		if (YuntxConstant.isImConnecting || YuntxConstant.isLoadOffMessage) {
			YuntxConstant.isImConnecting = false;
			YuntxConstant.isLoadOffMessage = false;
			Intent intent = new Intent();
			intent.setAction("im_connectingload");
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * The group fetch and notice cleanup run on resendHand 2 seconds later.
	 */
	public static void getAllGroupAnddelNotice() {
		FhimMessageListenerHandlers.resendHand.sendEmptyMessageDelayed(GetAllGroupAnddelNotice, 2 * 1000);
	}

}
