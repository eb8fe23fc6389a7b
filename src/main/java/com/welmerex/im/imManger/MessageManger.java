/*
 * Stores incoming IM messages, decides when to raise a notification, and updates stored messages
 * after sends, downloads, read receipts and revocations; it also resends stored messages that
 * match the resend queries. postReceiveMessage sorts one live message by body type and by flags in
 * its userdata JSON, gates alerts, and saves it through YuntxMsgManger. The save callbacks then
 * update the conversation's notice entry. postReceiveMessageOffTrans applies the same sorting to
 * an offline batch and writes everything in two calls at the end. Most update calls pass
 * mNotifyHandler together with a what code (13, 14, 19) so the database layer can trigger the
 * matching refresh broadcast. Static state is shared by all methods: the context captured at class
 * load, the alert throttle timestamp, and the @-me and reply-me maps kept in YuntxImUtil.
 */
package com.welmerex.im.imManger;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.imnotify.imShowNotify;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageManger {
	private static final String TAG = MessageManger.class.getSimpleName();
	private static MessageManger sInstance;
	/**
	 * Read once when the class loads, so Global must already hold its context before this class is
	 * first touched; every static and instance method uses this value.
	 */
	private static Context context = Global.getInstance().getContext();
	private static Context pushContext;
	public static final String INTENT_ACTION_SYNC_MESSAGE = "com.yuntongxun.ecdemo_sync_message";
	public static final int messageSending = 0;
	public static final int messageReceive = 1;
	/**
	 * Besides being a handler code, messageSendResult is passed as a separate argument in the two
	 * file send-result updates.
	 */
	public static final int messageSendResult = 2;
	private static final int IM_MESSAGESOFFLINE = 3;
	public static String lastMessageId = "";
	/**
	 * Time of the last alert window reset. It starts at 0, so the first foreground message always
	 * clears the 10-second check.
	 */
	private static long currentTime = 0;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of whichever
	 * thread initialises this class, and that thread must have one. Its what codes select which
	 * refresh broadcast is sent.
	 */
	public static Handler mNotifyHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case messageReceive:
			// Code 18 is posted by getOffLineMessage; it shares the live-receive path and never
			// reads msg.obj.
			case 18:
				YuntxImUtil.sendBroadCastRefresh(context);
				ActivityManager.getScreenManager().showImFlag();
				
				break;
			// Code 19 is passed by the read-receipt, revoke and private image read-time updates.
			case 19:
				YuntxImUtil.sendBroadCastRefresh(context);
				break;
			case messageSendResult:
				YuntxImUtil.sendBroadCastRefresh(context);
				break;
			// Code 13 comes from the receive-result, image-receive and download-progress updates
			// and sends the file refresh broadcast.
			case 13:
				YuntxImUtil.sendBroadCastfileFresh(context);
				
				break;
			// Code 14 comes from send-result updates and from saving received messages of body
			// type 10.
			case 14:
				YuntxImUtil.sendBroadCastRefreshSendResult(context);
				
				
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Creates the instance lazily on first call and returns that same instance afterwards.
	 */
	public static MessageManger getInstance() {
		if (null == sInstance) {
			sInstance = new MessageManger();
		}
		return sInstance;
	}


	/**
	 * Casts obj to YuntxBaseMsg before the switch, so anything posted here must carry that type or
	 * null. Only what 5 does any work.
	 */
	private static Handler offmesageHandeler = new Handler() {
		public void handleMessage(android.os.Message message) {
			super.handleMessage(message);
			YuntxBaseMsg msg = (YuntxBaseMsg) message.obj;
			switch (message.what) {
			case 5:
				ImFriendsManger.getInstance(context).rejectFriendChangedb(msg);
				break;

			default:
				break;
			}
		};
	};
	private HashMap<String, Float> msgDownloadSend = new HashMap<String, Float>();
	private boolean isFirstSync = false;

	public static void init() {
		
	}

	/**
	 * 存储收到的消息
	 * 
	 * @param msg
	 */
	public static void postReceiveMessage( YuntxBaseMsg msg, boolean isGroup) {
		
		// Messages of body type 10 skip notification, notice-entry and revoke bookkeeping; they
		// are only saved, and the save reports back with code 14.
		if (10 == msg.getMessagebodytype()) {
			if (isGroup) {
				YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msg,
						14, mNotifyHandler);
			} else {
				YuntxMsgManger.getInstance(context).saveYuntxPersionMsg(msg,
						14, mNotifyHandler);
			}
			
		} else {
			// 自己发的、删除/接受好友、文件下载数据以及免打扰的会话不提醒
			if (!IMUtil.isSelfimAcount(msg.getFrom())
					&& !YuntxImUtil.jsonisdeletefriend(msg.getUserdata())
					&& !YuntxImUtil.jsonisacceptfriend(msg.getUserdata())
					&& !(YuntxImUtil.isFileDownloadData(msg.getUserdata())&&1==msg.getMessagebodytype())
					&& !(isGroup&&IMUtil.getImGroupIsDisturb(context, msg.getSessionid())&&!YuntxImUtil.jsonisatself(msg.getUserdata()))
					&& !(!isGroup&&IMUtil.getImSingleIsDisturb(context, msg.getSessionid()))) {
				// Reached only after the filter above passes. The message is not from the own
				// account, not a friend delete or accept, not file-download data with body type 1,
				// and its session is not muted. A muted group still alerts when the message
				// @-mentions the user.
				if (!IMUtil.isRunningForeground(context)) {
					// The notification is suppressed only when PC-online is true, PC
					// do-not-disturb is true and mobile-disturb is false. With the defaults
					// (false, true, false), PC-online false makes the condition true, so the
					// notification is shown.
					if(!SharedPreferencesHelper.getInstance(Global.getInstance().getContext()).getBoolean(IMUtil.PCONLINE_ECISONLINE, false)||
							!SharedPreferencesHelper.getInstance(Global.getInstance().getContext()).getBoolean(IMUtil.PCONLINE_ECISNOTDISTURB, true)
							||SharedPreferencesHelper.getInstance(Global.getInstance().getContext()).getBoolean(IMUtil.PCONLINE_MOBILEDISTURB, false)){
						// Body type 23, and single chats whose session maps to "1" in
						// imPersionDisturbMap, get no notification; every other message does.
						if(23==msg.getMessagebodytype()){
						}else if(!isGroup&&"1".equals(FhimMessageListener.imPersionDisturbMap.get(msg.getSessionid()))){
						}else{
							imShowNotify.showNotification(msg, context);
						}
					}

				} else {
					long ct = System.currentTimeMillis() - currentTime;
					
					// The foreground alert needs the same PC gate and more than 10000 ms since
					// currentTime. It also needs pcOnlineAndNotdistrub to be false and the session
					// to be open in neither the phone chat nor the pad right fragment. Example:
					// messages in a closed session at t=0 s and t=5 s give ct=5000, so the second
					// message does not alert.
					if((!SharedPreferencesHelper.getInstance(Global.getInstance().getContext()).getBoolean(IMUtil.PCONLINE_ECISONLINE, false)||
							!SharedPreferencesHelper.getInstance(Global.getInstance().getContext()).getBoolean(IMUtil.PCONLINE_ECISNOTDISTURB, true)
							||SharedPreferencesHelper.getInstance(Global.getInstance().getContext()).getBoolean(IMUtil.PCONLINE_MOBILEDISTURB, false))&&
							ct > 1000 * 10
							&& !IMUtil.pcOnlineAndNotdistrub
							&& !IMUtil.phoneChatSessionid.equals(msg.getSessionid())
							&& !IMUtil.padRightFragmentSessionid.equals(msg.getSessionid())
									){

						if(!isGroup&&"1".equals(FhimMessageListener.imPersionDisturbMap.get(msg.getSessionid()))){
						}else{
						IMUtil.notifyType(context);
						}
					}

					// The window is reset only for sessions not currently on screen. In the
					// example above, a third message at t=12 s still sees ct=7000, because t=5 s
					// reset the window.
					if (!IMUtil.phoneChatSessionid.equals(msg
							.getSessionid())
							&& !IMUtil.padRightFragmentSessionid.equals(msg
									.getSessionid())) {
						currentTime = System.currentTimeMillis();
					}

				}
			}
			
			// Plain chat messages, meaning those flagged as neither friend, announcement nor
			// friend-type, are stored here; the other kinds are handled by the branches below.
			if (!YuntxImUtil.jsonisfriend(msg.getUserdata())&&!YuntxImUtil.jsonisGonggao(msg.getUserdata())&&!YuntxImUtil.jsonisfriendType(msg.getUserdata())) {
				if (isGroup) {
					// Every save in this method (except body type 10 above) runs only when
					// YuntxImUtil.imisSendfailed returns true for the message.
					if (YuntxImUtil.imisSendfailed(msg)) {
						// The callback runs after the save. It stores the session's first unread
						// @-me or reply-me message id, but only if none is stored yet, so the
						// earliest one is kept. It then updates the notice with code 1, which
						// refreshes the list and shows the IM flag.
						YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msg, 0,
								new Handler() {
									public void handleMessage(
											android.os.Message message) {
										super.handleMessage(message);
										
										// 保存@我的消息
										if(YuntxImUtil.jsonisatself(msg.getUserdata())&&StringUtils.isEmpty(YuntxImUtil.atmeGroupHashmap.get(msg.getSessionid()))&&msg.getIsread()==0){
											YuntxImUtil.atmeGroupHashmap.put(msg.getSessionid(),msg.getMessageid());
											
										}
										
										// 保存回复我的消息
										if(YuntxImUtil.isReplySelf(msg.getUserdata())&&StringUtils.isEmpty(YuntxImUtil.replyMeGroupHashmap.get(msg.getSessionid()))&&msg.getIsread()==0){
											YuntxImUtil.replyMeGroupHashmap.put(msg.getSessionid(),msg.getMessageid());
											
										}
										
										
										updateNoticeMessage( msg,isGroup,
												1,mNotifyHandler);
										
									};
									
								});
					}
				} else if (YuntxImUtil.imisSendfailed(msg)&&!(YuntxImUtil.isFileDownloadData(msg.getUserdata())&&1==msg.getMessagebodytype()&&msg.getFrom().equals(GlobalConfig.im_account))) {
					
					// Single-chat file-download data sent from the own im_account is not saved.
					// Other file-download data with body type 1 only broadcasts a refresh in the
					// callback and leaves the notice entry unchanged.
					YuntxMsgManger.getInstance(context).saveYuntxPersionMsg(msg, 0,
							new Handler() {
								public void handleMessage(
										android.os.Message message) {
									super.handleMessage(message);

									if(YuntxImUtil.isFileDownloadData(msg.getUserdata())&&1==msg.getMessagebodytype()){
										YuntxImUtil.sendBroadCastRefresh(context);
									}else{
										updateNoticeMessage(msg, isGroup,
												1,mNotifyHandler);
									}

								};

							});
				}
			} else if (YuntxImUtil.jsonisGonggao(msg.getUserdata())) {
				// 公告
				MainService.refreshMessages(context,
						"104");
			}else if(YuntxImUtil.jsonisfriendType(msg.getUserdata())){
				// Friend-type messages only reload friends and friend groups; nothing is stored.
				ImFriendsManger.getInstance(context).getFriendAndFriendgroup();
			}else if (YuntxImUtil.jsonisfriend(msg.getUserdata())) {
				// The friend list is reloaded before the message is handled, for both the accept
				// case and the other friend events.
				ImFriendsManger.getInstance(context).getFriendAndFriendgroup();
				if(YuntxImUtil.jsonisacceptfriend(msg.getUserdata())){
					if(IMUtil.isSelfimAcount(msg.getFrom())){
						// An accept gets a fixed text when it comes from the own account. It is
						// then changed to body type 10 and saved with no callback. The return that
						// follows skips the saveRevokeMsg step at the end of this method.
						msg.setText("我们现在已经是好友了");
					}
					msg.setMessagebodytype(10);
					if (YuntxImUtil.imisSendfailed(msg)) {
						 YuntxMsgManger.getInstance(context).saveYuntxPersionMsg(msg, 0,null);
					}
				
				 
				 updateNoticeMessage(msg, false,
				 1,mNotifyHandler);
				 return;
				}else{
				// The result of changeImfriendToYuntxbaseMsg is what gets saved to the group table
				// and shown as a group notice below.
				YuntxBaseMsg msgf=ImFriendsManger.getInstance(context).changeImfriendToYuntxbaseMsg(msg);
				
				// Friend events sent from the own account change nothing beyond the friend reload
				// above.
				if(!IMUtil.isSelfimAcount(msg.getFrom())){
					if(YuntxImUtil.jsonisdeletefriend(msg.getUserdata())){
						// A friend delete removes that session's personal notice with code 2 and
						// stores nothing.
						ImMsgModify.deletePersionNoticeBySessionid(context, msg.getSessionid(), 2, mNotifyHandler,0);
						
					}
					 else if(YuntxImUtil.jsonisrejcedfriend(msg.getUserdata())){
						 
						 // 拒绝好友更新本地数据库
						 ImFriendsManger.getInstance(context).rejectFriendChangedb(msg);
						 if (YuntxImUtil.imisSendfailed(msg)) {
							 // A rejection and any other friend event store and notify the same
							 // way; only a rejection first updates the friend database.
							 YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msgf, 0,null);
							
						}
						 updateNoticeMessage(msgf, true,
						 1,mNotifyHandler);
					 }else{
						 if (YuntxImUtil.imisSendfailed(msg)) {
							 YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msgf, 0,null);
						}
						 
						 updateNoticeMessage(msgf, true,
						 1,mNotifyHandler);
					 }
				}
				
				}  
				 
			}
			
			// Runs for each message that reaches the end of the non-10 branch. getFrom must not be
			// null, or equals throws.
			if (msg.getFrom().equals(IMUtil.getMineLoginName())) {
				FhimUtils.saveRevokeMsg(msg.getMessageid());
			}
		}
	}
	
	

	/**
	 * Processes an offline batch without per-message callbacks or alerts. Messages to store are
	 * collected in a list, and notices in a map keyed by session id plus privatemsg. Both are
	 * written once after the loop, so for each key only the last message in list order stays.
	 * Example: two messages in session "s1" with privatemsg 0 both use key "s10", and the later
	 * one wins.
	 */
	public static void postReceiveMessageOffTrans(List<YuntxBaseMsg> msgs) {
		List<YuntxBaseMsg> historyMessageList= new ArrayList<YuntxBaseMsg>();
		HashMap<String, YuntxBaseMsg> noticeMessageMap=new HashMap<String, YuntxBaseMsg>();
		boolean needRefreshNotice=false;
		// If one message throws, the rest of the batch is skipped. What was already collected is
		// still saved, because the writes come after the catch.
		try{
			for(int i=0;i<msgs.size();i++){
				if (10 == msgs.get(i).getMessagebodytype()) {
					historyMessageList.add(msgs.get(i));
				} 
				
				else if (!YuntxImUtil.jsonisfriend(msgs.get(i).getUserdata())&&!YuntxImUtil.jsonisGonggao(msgs.get(i).getUserdata())&&!YuntxImUtil.jsonisfriendType(msgs.get(i).getUserdata())) {
					if (YuntxImUtil.imisSendfailed(msgs.get(i))&&!(YuntxImUtil.isFileDownloadData(msgs.get(i).getUserdata())&&1==msgs.get(i).getMessagebodytype()&&msgs.get(i).getFrom().equals(GlobalConfig.im_account))) {
						// Only group @-me ids are recorded on this path; reply-me ids are not
						// tracked for offline messages.
						if(msgs.get(i).isGroup()&&YuntxImUtil.jsonisatself(msgs.get(i).getUserdata())
								&&StringUtils.isEmpty(YuntxImUtil.atmeGroupHashmap.get(msgs.get(i).getSessionid()))&&msgs.get(i).getIsread()==0){
							YuntxImUtil.atmeGroupHashmap.put(msgs.get(i).getSessionid(),msgs.get(i).getMessageid());
							
						}
						
						historyMessageList.add(msgs.get(i));
						// File-download data with body type 1 is stored but never creates a
						// notice.
						if(YuntxImUtil.isFileDownloadData(msgs.get(i).getUserdata())&&1==msgs.get(i).getMessagebodytype()){
							
						}else{
							noticeMessageMap.put(msgs.get(i).getSessionid()+msgs.get(i).getPrivatemsg(), msgs.get(i));
						}
					}
				} else if (YuntxImUtil.jsonisGonggao(msgs.get(i).getUserdata())) {
					// Any number of announcements lead to a single refresh after the loop.
					needRefreshNotice=true;
				}else if(!YuntxImUtil.jsonisfriendType(msgs.get(i).getUserdata())&&YuntxImUtil.jsonisfriend(msgs.get(i).getUserdata())){
					if(YuntxImUtil.jsonisacceptfriend(msgs.get(i).getUserdata())){
						if(IMUtil.isSelfimAcount(msgs.get(i).getFrom())){
							
							msgs.get(i).setText("我们现在已经是好友了");
							
						}
						// Same as the live accept path: body type 10, stored only when
						// imisSendfailed holds, and always given a notice.
						msgs.get(i).setMessagebodytype(10);
						if (YuntxImUtil.imisSendfailed(msgs.get(i))) {
							historyMessageList.add(msgs.get(i));
						}
						noticeMessageMap.put(msgs.get(i).getSessionid()+msgs.get(i).getPrivatemsg(), msgs.get(i));
					
					}else{
						// The converter changes this message in place and returns it, so msgf and
						// msgs.get(i) are the same object. Every such notice key becomes the fixed
						// session id plus privatemsg, which collapses these friend events into one
						// entry per privatemsg value.
						YuntxBaseMsg msgf=changeOffLineImfriendToYuntxbaseMsg(msgs.get(i));
						
						// For the own account this branch does nothing, including for accepts.
						if(IMUtil.isSelfimAcount(msgs.get(i).getFrom())){
							
							if(YuntxImUtil.jsonisacceptfriend(msgs.get(i).getUserdata())){
							}
						}else{
							if(YuntxImUtil.jsonisdeletefriend(msgs.get(i).getUserdata())){
								// Unlike the other cases, a delete removes the notice right away
								// inside the loop instead of waiting for the batch write.
								ImMsgModify.deletePersionNoticeBySessionid(context, msgs.get(i).getSessionid(), 2, mNotifyHandler,0);
								
							}
							else if(YuntxImUtil.jsonisrejcedfriend(msgs.get(i).getUserdata())){
								 
								if (YuntxImUtil.imisSendfailed(msgs.get(i))) {
									historyMessageList.add(msgf);
									
								}
								noticeMessageMap.put(msgf.getSessionid()+msgs.get(i).getPrivatemsg(), msgf);
							 }else{
								 if (YuntxImUtil.imisSendfailed(msgs.get(i))) {
									 historyMessageList.add(msgf);
									
								 }
								
								 noticeMessageMap.put(msgf.getSessionid()+msgs.get(i).getPrivatemsg(), msgf);
							 }
						}
						
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(needRefreshNotice){
			 MainService.refreshMessages(context,
			 "104");
		}
		// The list may be empty; both writes still run.
		ImMsgModify.saveHistoryMessage(historyMessageList);
		ImMsgModify.updateOffNoticeMessage(noticeMessageMap);
		
	}
	
	
	/**
	 * Converts the message to notice form and passes privatemsg so private and normal
	 * conversations keep separate notice entries; whattodo becomes the what code sent to handler.
	 */
	private static void updateNoticeMessage( YuntxBaseMsg yuntx,boolean isGroup,int whattodo,Handler handler){
		YuntxMsgManger.getInstance(context).updateNoticeMessage(YuntxImUtil.msgChangtoNotice(yuntx, isGroup),
				isGroup, whattodo, handler,yuntx.getPrivatemsg());
	}
	
	/**
	 * 
	 * 文件中转站 发送成功后
	 * 
	 * @param msg
	 */
	public void updateMsgAfterRecResult(YuntxBaseMsg msg, boolean isgroup,
			boolean isSuc) {
		// Code 13 makes mNotifyHandler send the file refresh broadcast once the update is done.
		YuntxMsgManger.getInstance(context).updatePersionMsg(msg, isgroup,
				isSuc, 13, mNotifyHandler);

	}
	


	/**
	 * 
	 * 文件中转站 发送成功后
	 * 
	 * @param msg
	 */
	public void updateMsgAfterRecImageResult(YuntxBaseMsg msg,
			boolean isgroup, boolean isSuc) {
		// Same flow as updateMsgAfterRecResult, but uses the image-specific update.
		YuntxMsgManger.getInstance(context)
				.updatePersionImageRecMsg(msg, isgroup,
						isSuc, 13, mNotifyHandler);

	}

	/**
	 * 
	 * 大图下载中
	 * 
	 * @param imageMsgid
	 */
	public void updateFileMsgDownLoading(String imageMsgid,
			boolean isgroup) {
		// Marks the message as downloading by id; the code 13 callback refreshes file views.
		YuntxMsgManger.getInstance(context)
				.updateFileMsgDownLoading(imageMsgid, isgroup,
						13,mNotifyHandler);

	}


	/**
	 * 
	 * 文件中转站 发送成功后 ---发送失败
	 * 
	 * @param msg
	 */
	public static void updateMsgAftersendResult( YuntxBaseMsg msg,
			boolean isgroup) {
		// Passes success true with code 14, so the send-result refresh broadcast follows.
		YuntxMsgManger.getInstance(context)
				.updatePersionMsg( msg, isgroup,
						true, 14, mNotifyHandler);
	}
	
	public static void updateMsgAftersendResultMoreMsg( YuntxBaseMsg msg,
			boolean isgroup) {
		// Same update with a null handler, so no broadcast is sent.
		YuntxMsgManger.getInstance(context)
				.updatePersionMsg( msg, isgroup,
						true, 14, null);
	}


	/**
	 * 
	 * 文件中转站 发送成功后 ---发送失败
	 * 
	 * @param msg
	 */
	public static void updateMsgAftersendResult_File( YuntxBaseMsg msg,
			boolean isgroup, int messageSendResultfile) {
		// Passes success false, the caller's file result value and messageSendResult (2) as the
		// callback code.
		YuntxMsgManger.getInstance(context)
				.updatePersionMsg( msg, isgroup,
						false, messageSendResultfile, messageSendResult, mNotifyHandler);
	}

	
	
	/**
	 * 
	 * 文件中转站 发送成功后 ---发送失败
	 * 
	 * @param msg
	 */
	public static void updateMsgAftersendResult_FileMoremsg( YuntxBaseMsg msg,
			boolean isgroup, int messageSendResultfile) {
		// Same as updateMsgAftersendResult_File with a null handler, so no refresh follows.
		YuntxMsgManger.getInstance(context)
				.updatePersionMsg( msg, isgroup,
						false, messageSendResultfile, messageSendResult, null);
	}


	/**
	 * modify reader msgstate by receivemessage
	 * 
	 */
	public void modifyOhterMsgRead( IMCommNormalMessage msg,
			int privatemsg,String content,String fromto,boolean refresh,boolean isOffLineMessage,
			long time) {

		// Both stay empty if parsing fails or a key is missing. The values are read as longs and
		// turned into decimal strings, so a non-numeric msgid throws after reader may already be
		// set.
		String reader = "", msgId = "";

		try {
			JsonElement jelement = new JsonParser()
					.parse(content);
			if (jelement.isJsonObject()) {
				JsonObject jobject = jelement.getAsJsonObject();

				if (jobject.has("reader")) {
					reader = "" + jobject.get("reader").getAsLong();
				}

				if (jobject.has("msgid")) {
					msgId = "" + jobject.get("msgid").getAsLong();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		

		
		// When the reader is the logged-in user, the update is keyed on fromto instead.
		if (reader.equals(IMUtil.getMineLoginName())) {
			reader = fromto;
		}

			// 单聊
			// 更新联系人列表
			YuntxMsgManger.getInstance(
					Global.getInstance().getContext())
					.persionMsgUpdateMsgRead( ""+reader,""+msgId,19, null,privatemsg,isOffLineMessage,
							time);

			// The first update always gets a null handler; this one gets mNotifyHandler only when
			// refresh is true, so at most one code 19 broadcast follows.
			YuntxMsgManger
					.getInstance(Global.getInstance().getContext())
					.persionMsgUpdatethisMsgRead( ""+reader,""+msgId,19,
							refresh?mNotifyHandler:null,privatemsg,isOffLineMessage,
							time);

	}
	

	
	/**
	 * modify reader msgstate by receivemessage
	 * 
	 */
	public void modifyOhterMsgReadTrans(List<IMCommNormalMessage> msgs) {
		
		// Each entry is reader and msgId joined by "##".
		List<String> readAndMsgIDList=new ArrayList<String>();
		for(int i=0;i<msgs.size();i++){
			String reader = "", msgId = "";

			try {
				JsonElement jelement = new JsonParser()
						.parse(msgs.get(i).content);
				if (jelement.isJsonObject()) {
					JsonObject jobject = jelement.getAsJsonObject();

					if (jobject.has("reader")) {
						reader = "" + jobject.get("reader").getAsLong();
					}

					if (jobject.has("msgid")) {
						msgId = "" + jobject.get("msgid").getAsLong();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			

			
			// When the logged-in user is the reader, the message's receiver is used.
			if (reader.equals(IMUtil.getMineLoginName())) {
				reader = ""+msgs.get(i).receiver;
			}

				// Entries where either part is empty are dropped.
				if(!TextUtils.isEmpty(reader)&&!TextUtils.isEmpty(msgId)){
					String ids=reader+"##"+msgId;
					readAndMsgIDList.add(ids);
				}
		}
		// If any entry was dropped, the whole batch is only logged and nothing is updated.
		// Example: 5 receipts with 4 valid log "5:4" and apply none; an empty batch does nothing.
		if(msgs.size()!=readAndMsgIDList.size()&&msgs.size()!=0){
			ImLogUtil.getInstance().getLogger().d("离线消息replay数据不等"+msgs.size()+":"+readAndMsgIDList.size());
			
		}else{
			if(readAndMsgIDList.size()>0){
				YuntxMsgManger.getInstance(
						Global.getInstance().getContext())
						.persionMsgUpdateMsgReadTrans( msgs,readAndMsgIDList,19, null);
			}
		}
	}

	/**
	 * Applies a revocation to the stored notice and to the message tables, using text chosen from
	 * the sender and the chat kind.
	 */
	public void message_Revoke(String content,IMCommNormalMessage msg,boolean refresh) {
		String delete = "delete";
		String msgId = "";
		String texttip="";
		try {
			JsonElement jelement = new JsonParser()
					.parse(content);
			// Content that is not a JSON object throws here. The exception is caught and
			// processing continues with msgId empty.
			JsonObject jobject = jelement.getAsJsonObject();
			// Only a present command other than "delete" stops the revoke; content with no command
			// key continues.
			if (jobject.has("command")) {
				if (delete.equals(jobject.get("command").getAsString())) {

				} else {
					return;
				}
			}

			if (jobject.has("msgid")) {
				msgId = "" + jobject.get("msgid").getAsLong();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		try{
			// Own messages use the "you" strings, private chats use the "other" string, and other
			// chats prefix the sender's name. A failure leaves texttip empty.
			if(IMUtil.getMineLoginName().equals(""+msg.sender)){
				texttip=Utils.getString(R.string.im_message_revise_you)+ Utils.getString(R.string.im_message_revise_message);
				
			}else{
				if(msg.privatemsg==1){
					texttip=Utils.getString(R.string.im_message_revise_other)+ Utils.getString(R.string.im_message_revise_message);
				}else{
					texttip=msg.senderName+ Utils.getString(R.string.im_message_revise_message);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		int messageType=10;
		// For an own revoke arriving with refresh and terminalType 2, the stored message is
		// loaded; the result is used without a null check. Body type 1 or 26 with non-location
		// text keeps the original text as the tip and switches messageType to 26.
		if(refresh&&(""+msg.sender).equals(IMUtil.getMineLoginName())&&msg.terminalType==2){
			YuntxBaseMsg mNotice = ImMsgModify.getImMessageByMessageid(
					Global.getInstance().getContext(),
					FhimUtils.isGroup(msg.group), msgId);
			if(mNotice.getMessagebodytype()==1||mNotice.getMessagebodytype()==26){
				if(mNotice.getText()!=null&&!YuntxImUtil.isLocationText(mNotice.getText())&&!YuntxImUtil.isLocationMessage(mNotice.getUserdata())){
					texttip= mNotice.getText();
					messageType=26;
				}
				
			}
		}
		// The notice entry is always updated with type 10 and no handler, before the message table
		// update below.
		YuntxMsgManger
		.getInstance(Global.getInstance().getContext())
		.noticeMsgUpdateRevoke(""+msg.localseq, msgId,10,
				IMUtil.getMineLoginName(), texttip,
				19, null);
		
		// FhimUtils.isGroup(msg.group) chooses the group or single table; mNotifyHandler is passed
		// only when refresh is true.
		if(FhimUtils.isGroup(msg.group)){
			// 群聊
			YuntxMsgManger
					.getInstance(Global.getInstance().getContext())
					.groupMsgUpdateRevoke( ""+msg.localseq, msgId,messageType,
							IMUtil.getMineLoginName(), texttip,
							19,refresh?mNotifyHandler:null);
		
		}else{
			// 单聊
			YuntxMsgManger
			.getInstance(Global.getInstance().getContext())
			.persionMsgUpdateRevoke( ""+msg.localseq, msgId,messageType,
					IMUtil.getMineLoginName(), texttip,
					19, refresh?mNotifyHandler:null);
		}
		

		}

	/**
	 * Code 19 makes mNotifyHandler broadcast a refresh after the read time is stored.
	 */
	public void updatePrivateImageMsgReadTime(String sessionid,
			String msgid) {

		YuntxMsgManger
		.getInstance(Global.getInstance().getContext())
		.updatePrivateImageMsgReadTime( sessionid,msgid,
				19, mNotifyHandler);
	}

	/**
	 * Four queries are resent in a fixed order: person then group for privatemsg 0, then the same
	 * for privatemsg 1. Null or empty lists are skipped.
	 */
	public  static void reSendMessage(){
	    List<YuntxBaseMsg> persionlist=YuntxMsgManger.getInstance(context).getResendMessageperson(0);
		List<YuntxBaseMsg> grouplist=YuntxMsgManger.getInstance(context).getResendMessagegroup(0);
		List<YuntxBaseMsg> persionlistPrivate=YuntxMsgManger.getInstance(context).getResendMessageperson(1);
		List<YuntxBaseMsg> grouplistPrivate=YuntxMsgManger.getInstance(context).getResendMessagegroup(1);
		if(persionlist!=null&&persionlist.size()>0){
			for(int i=0;i<persionlist.size();i++){
				reSendMessage(persionlist.get(i));
			}
		}
		if(grouplist!=null&&grouplist.size()>0){
			for(int i=0;i<grouplist.size();i++){
				reSendMessage(grouplist.get(i));
			}
		}
		if(persionlistPrivate!=null&&persionlistPrivate.size()>0){
			for(int i=0;i<persionlistPrivate.size();i++){
				reSendMessage(persionlistPrivate.get(i));
			}
		}
		if(grouplistPrivate!=null&&grouplistPrivate.size()>0){
			for(int i=0;i<grouplistPrivate.size();i++){
				reSendMessage(grouplistPrivate.get(i));
			}
		}
	}
	
	/**
	 * 
	 * 消息重发. <br/>
	 * @param msg
	 */
	private  static void reSendMessage(final YuntxBaseMsg msg) {
		// Stays 0 when the message id is empty, and such a message is not resent.
		long del=0;
		// 删除消息 本地数据库
		String msgId=msg.getMessageid();
		if(!TextUtils.isEmpty(msgId)){
			del=1;
			// Body types 2, 3 and 4 need their local file. If it is missing, a notice is shown and
			// the method returns before the stored copy is deleted.
			if((2==msg.getMessagebodytype()||3==msg.getMessagebodytype()||4==msg.getMessagebodytype())
					&&!new File(msg.getLocalpath()).exists()){
				IMUtil.notFindFileShow(context);
				return;
			}
			if(YuntxImUtil.isGroupMessage(msg.getSessionid())){
				// The stored copy is deleted before resending, so the send call creates a new
				// record.
				ImMsgModify.delGroupHisMsg(context, msg.getSessionid(), msgId, 0, null,msg.getPrivatemsg());
			}else{
				ImMsgModify.delPersionHisMsg(context, msg.getSessionid(), msgId, 0, null,msg.getPrivatemsg());
			}
		}
		if (del>0) {
			// 图片消息
			if (2==msg.getMessagebodytype()
					) {
				final String imagefilePath = msg.getLocalpath();
				// The file is checked again before sending; a missing file only shows the notice.
				if (new File(imagefilePath).exists()) {
					ImCoreHelperManger.getInstance().sendMessage_Image(
							GlobalConfig.im_account, msg.getSessionid(),
							imagefilePath, true,msg.getPrivatemsg());
				}else{
					IMUtil.notFindFileShow(context);
				}
			}else if(4==msg.getMessagebodytype()){
				final String audiofilePath = msg.getLocalpath();
				if (new File(audiofilePath).exists()) {
					// The last character of the stored duration is removed before parsing.
					// Example: "15" followed by one trailing character becomes 15. A duration
					// shorter than one character throws.
					ImCoreHelperManger
					.getInstance()
					.sendMessage_Voice(
							GlobalConfig.im_account,
							msg.getSessionid(),
							Integer.parseInt(msg.getDuration().substring(0,
											msg.getDuration().length() - 1)),
											audiofilePath, msg.getPrivatemsg());
				}else{
					IMUtil.notFindFileShow(context);
				}
				
			}else if(3==msg.getMessagebodytype()){
				final String filePath = msg.getLocalpath();
				if (new File(filePath).exists()) {
					// The file path is re-sent with its remote path; privatemsg is not passed on
					// this call.
					ImCoreHelperManger
					.getInstance().sendMessage_FileTrans(
							GlobalConfig.im_account,
							msg.getSessionid(),
							msg.getLocalpath(), msg.getRemotepath());
				}else{
					IMUtil.notFindFileShow(context);
				}
				
			}
			else{
				// Any other body type is resent as text with its userdata and privatemsg.
				ImCoreHelperManger.getInstance().sendMessage_Txt(
						GlobalConfig.im_account, msg.getSessionid(),
						msg.getText(), msg.getUserdata(), msg.getPrivatemsg());
			}
			
		}
	}
	
	

	

	/**
	 * Loads the offline list on a new thread and posts code 18 to mNotifyHandler, which handles it
	 * on the handler's thread. A null or empty list posts nothing.
	 */
	public void getOffLineMessage(){
		Thread offLlineThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<YuntxBaseMsg> offLineMessageList=YuntxMsgManger.getInstance(context).getOffLineMsgList();
				if(offLineMessageList!=null&&offLineMessageList.size()>0){
					android.os.Message msg=new android.os.Message();
					msg.what=18;
					msg.obj=offLineMessageList;
					mNotifyHandler.sendMessage(msg);
				}
				
			}
		});
		offLlineThread.start();
	}

	/**
	 * Changes its argument in place and returns it. It sets a fixed session id, the group flag,
	 * the new-friend name and body type 11, so all offline friend notices share one group-style
	 * session.
	 */
	public static YuntxBaseMsg changeOffLineImfriendToYuntxbaseMsg(YuntxBaseMsg msg) {
		msg.setSessionid("woshihaoyouxinxi");
		 msg.setGroup(true);
		 msg.setSessionname(Utils.getString(R.string.im_message_newfriend));
		 msg.setMessagebodytype(11);
		return msg;
	}

}
