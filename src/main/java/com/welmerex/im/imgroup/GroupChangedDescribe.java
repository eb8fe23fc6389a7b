/*
 * Turns group events into text records saved in the group's local session, and, where the local
 * user made the change, into notices sent to the group through ImCoreHelperManger. The events are
 * creation, invites, removals, leaving, dissolving, and notice, owner and name changes. Each path
 * builds a string from string resources and resolved display names, then hands it to
 * createGroupMemberChangeMsg, which passes it to YuntxMsgManger with a what code and a Handler.
 * Names come from local lookups when GlobalConfig.mdatatypeisonline is false, and otherwise from
 * an online member query whose Handler callback builds and saves the text later. The static
 * mGroupNoticeHandler reacts to what values 1, 6 and 9 with refresh broadcasts.
 */
package com.welmerex.im.imgroup;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class GroupChangedDescribe {
	private static final String TAG = GroupChangedDescribe.class
			.getSimpleName();

	/**
	 * Shared instance; the instance methods below keep no fields of their own and rely on the
	 * static mGroupNoticeHandler and GlobalConfig.
	 */
	private static GroupChangedDescribe mHelper;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static GroupChangedDescribe getHelper() {
		if (mHelper == null) {
			mHelper = new GroupChangedDescribe();
		}
		return mHelper;
	}
	/**
	 * 创建讨论组
	 */
	public static void discussNotice(String groupid,int whattodo, Handler mGroupNoticeHandler) {
		// 先保存消息 
		String groupMsgStr = Utils.getString(R.string.im_groupmessage_creatediscusssuc);
		// Saves only a local record with the fixed discussion-created text; no name lookup and no
		// group notice are involved.
		createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,mGroupNoticeHandler);
	}
	public static void init(){
	}

	/**
	 * 处理单个群成员变动的记录
	 */
	public static void groupNumberChangeDetail(int type, final String groupid,
			String adminCountt, final String NumberConunt,final int whattodo,final Handler handler) {
	// 数据类型判断   是否是联网获取数据
		final String adminCount;
		// The offline branch resolves names synchronously and saves before returning. The else
		// branch saves only from the online query's callback, so the record appears later or, on a
		// lookup error, not at all.
		if (GlobalConfig.mdatatypeisonline == false){
			
		
		// When no operator account is given, the group owner stored locally stands in as the
		// operator; if the group is not stored, the argument stays as passed.
		if (StringUtils.isEmpty(adminCountt)){
			YuntxGroupInfo mYuntxGroupInfo =	YuntxMsgManger.getInstance(YuntxImUtil.mContext).getGroupByGroupId(groupid);
			if (mYuntxGroupInfo!= null){
				adminCountt = mYuntxGroupInfo.getOwner();
			}
		}

		adminCount = adminCountt;
		// adminName is read only by the removal case where the operator is not the local user.
		final String adminName = YuntxImUtil.getImAcountName(adminCount);
		String numberName =YuntxImUtil.getImAcountName(NumberConunt);
		String groupMsgStr;
		switch (type) {
		// Types 1 and 2 need no names: each saves one fixed text, about the group being created or
		// about the local user now being a member.
		case groupNumberchange_create:
			groupMsgStr =Utils.getString(R.string.im_groupmessage_creategroupsuc);
			createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
			break;
		case groupNumberchange_isinviteme:
			groupMsgStr =Utils.getString(R.string.im_groupmessage_youarethegroupmember);
			createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
			break;
		case groupNumberchange_isinviteother:
			if (adminCount != null && adminCount.equals(IMUtil.getMineLoginName())) {
				groupMsgStr = Utils.getString(R.string.im_groupmessage_invite) + numberName
						+ Utils.getString(R.string.im_groupmessage_joingroup);
				createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
			} else {
				groupMsgStr = Utils.getString(R.string.im_groupmessage_invite) + numberName
						+ Utils.getString(R.string.im_groupmessage_joingroup);
				createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
			}
			break;
		case groupNumberchange_isrmove:
			// When the local user is the operator, the saved text is worded for the local user,
			// and a second text naming GlobalConfig.user_displayname is sent to the group. When
			// anyone else is the operator, only a local record naming that operator is saved. A
			// null operator takes the second path.
			if (adminCount != null && adminCount.equals(IMUtil.getMineLoginName())) {
				// 先保存消息 
				groupMsgStr = Utils.getString(R.string.im_groupmessage_youdo) + numberName
						+ Utils.getString(R.string.im_groupmessage_removegroup);
				createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
				// 发送通知发送消息
				ImCoreHelperManger.getInstance()
				.sendMessage_Notice(GlobalConfig.im_account,groupid,GlobalConfig.user_displayname+ Utils.getString(R.string.im_groupmessage_do) + numberName
												+ Utils.getString(R.string.im_groupmessage_removegroup), "");
			} else {
				groupMsgStr = adminName + Utils.getString(R.string.im_groupmessage_do) + numberName
						+ Utils.getString(R.string.im_groupmessage_removegroup);
				
				createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
			}
			break;
		case groupNumberchange_isleave:

			// Leaving saves the local record; FhGroupManger.quitGroup sent the group notice before
			// the leave. The local text uses the resolved name of NumberConunt.
			groupMsgStr = numberName + Utils.getString(R.string.im_groupmessage_exitgroup);
			createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
			break;
			
		case groupNumberchange_isdimiss:
			// The group name is read from the local database; for example, member name N and group
			// G give N, the group text, G, then the dissolved text.
			String groupName =YuntxImUtil.getGroupNameFromDB(groupid);

			groupMsgStr = numberName + Utils.getString(R.string.im_groupmessage_group) +groupName+ Utils.getString(R.string.im_groupmessage_hasdissovle);
			createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
			break;
		}
	}else{
		
		if (StringUtils.isEmpty(adminCountt)){
			YuntxGroupInfo mYuntxGroupInfo =	YuntxMsgManger.getInstance(YuntxImUtil.mContext).getGroupByGroupId(groupid);
			if (mYuntxGroupInfo!= null){
				adminCountt = mYuntxGroupInfo.getOwner();
			}
		}

		// Same owner fallback as the offline branch, applied before the query string is built.
		adminCount = adminCountt;
		final HashMap<String, String>  persondetail = new HashMap<String, String> (); 
		 // Operator and member go into one comma-separated query string: operator a1 and member b2
		 // give "a1,b2", and a null operator becomes the text "null".
		 String imaccounts =adminCount+","+NumberConunt;
		EnterDetailInfo  personDetailInfo = new EnterDetailInfo();
		// The query is keyed by the local account joined to getEcid() with "@". Names can arrive
		// both in the list returned here and in msg.obj of the callback, and both are merged into
		// persondetail.
		ArrayList<EnterDetailInfo> personDetailInfoList = ContactFrameworkManager
				.getContactInstance().getMembersByIMAccounts_OnLinetype(
						imaccounts, Global.getInstance().getPersonInfo()
								.getAccount()
								+ "@"
								+ Global.getInstance().getSettinfo().getEcid(),
						new Handler() {
							@SuppressWarnings("unchecked")
							public void handleMessage(android.os.Message msg) {

								super.handleMessage(msg);

								// The callback runs on the Looper of the thread that called
								// groupNumberChangeDetail. Only ONLINE_IMMEMBER_OK builds and
								// saves a record, so ONLINE_IMMEMBER_ERROR or any other code
								// leaves no record and sends no notice.
								switch (msg.what) {
								case Constants.ONLINE_IMMEMBER_OK:
								{
									EnterDetailInfo personDetailInfo2 = new EnterDetailInfo();
								ArrayList<EnterDetailInfo>  persioninfos = new ArrayList<EnterDetailInfo>();
								// msg.obj is cast to the member list; a null list leaves
								// persondetail with only what the returned list added.
								persioninfos		= (ArrayList<EnterDetailInfo>) msg.obj;
								if (persioninfos != null) {
									for (int i=0;i<persioninfos.size();i++){
										 personDetailInfo2 = persioninfos.get(i);
										String imacount = personDetailInfo2.im_account;
										 persondetail.put(imacount, personDetailInfo2.mName);
									}
								}
								// An account missing from persondetail falls back to the account
								// itself, or to an empty string when no account is known.
								final String adminName = StringUtils.defaultString(persondetail.get(adminCount), StringUtils.defaultString(adminCount));
								String numberName = StringUtils.defaultString(persondetail.get(NumberConunt), StringUtils.defaultString(NumberConunt));
	
									String groupMsgStr;
									switch (type) {
									case groupNumberchange_create:
										groupMsgStr =Utils.getString(R.string.im_groupmessage_creategroupsuc);
										createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
										break;
									case groupNumberchange_isinviteme:
										groupMsgStr =Utils.getString(R.string.im_groupmessage_youarethegroupmember);
										createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
										break;
									case groupNumberchange_isinviteother:
										if (adminCount != null && adminCount.equals(IMUtil.getMineLoginName())) {
											groupMsgStr = Utils.getString(R.string.im_groupmessage_invite) + numberName
													+ Utils.getString(R.string.im_groupmessage_joingroup);
											createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
										} else {
											groupMsgStr = Utils.getString(R.string.im_groupmessage_invite) + numberName
													+ Utils.getString(R.string.im_groupmessage_joingroup);
											createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
										}
										break;
									case groupNumberchange_isrmove:
										// Mirrors the offline removal case, but the names come
										// from persondetail with the fallbacks above.
										if (adminCount != null && adminCount.equals(IMUtil.getMineLoginName())) {
											groupMsgStr = Utils.getString(R.string.im_groupmessage_youdo) + numberName
													+ Utils.getString(R.string.im_groupmessage_removegroup);
											createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
											ImCoreHelperManger.getInstance()
											.sendMessage_Notice(GlobalConfig.im_account,groupid,GlobalConfig.user_displayname+ Utils.getString(R.string.im_groupmessage_do) + numberName
															+ Utils.getString(R.string.im_groupmessage_removegroup), "");
										} else {
											groupMsgStr =  adminName + Utils.getString(R.string.im_groupmessage_do) + numberName
													+ Utils.getString(R.string.im_groupmessage_removegroup);
											createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
										}
										break;
									case groupNumberchange_isleave:

										groupMsgStr = numberName + Utils.getString(R.string.im_groupmessage_exitgroup);
										createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
										break;
										
									case groupNumberchange_isdimiss:
										String groupName =YuntxImUtil.getGroupNameFromDB(groupid);

										groupMsgStr = numberName + Utils.getString(R.string.im_groupmessage_group) +groupName+ Utils.getString(R.string.im_groupmessage_hasdissovle);
										createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
										break;
										
									
										}
									}
									break;

								case Constants.ONLINE_IMMEMBER_ERROR:
									break;
								default:
									break;
								}
							}
						});

				// Members returned directly are put into the same map the callback reads, so they
				// are available to it as long as this loop has run before the callback does.
				if (personDetailInfoList != null && personDetailInfoList.size() > 0) {
					for (int i=0;i<personDetailInfoList.size();i++){
						
						 personDetailInfo = personDetailInfoList.get(i);
						String imacount = personDetailInfo.im_account;
						persondetail.put(imacount, personDetailInfo.mName);
					
					}
		
	}
	}
	}
	/**
	 * 处理群成员操作的详细记录
	 * @param adminCount
	 * @param NumberConunt
	 * @param groupid 
	 */
	public static void groupNumberChangeDetails(int type, final String groupid,
			String adminCount, final String[] NumberConunt,final int whattodo,final Handler handler) {
		// 获取删除人数数组的长度
		int countPer = 0;
		if (NumberConunt != null && NumberConunt.length >=0){
			countPer = NumberConunt.length;
		}
		// names collects display names joined by "、 ", and accounts whose name resolves empty are
		// skipped: accounts u1, u2 and u3, with u2 unnamed, give "N1、 N3".
		String names = "" ;
		// 数据类型判断
		if (GlobalConfig.mdatatypeisonline == false){
			String name ;
			// 遍历人数数组
			for (int i = 0;i<NumberConunt.length;i++){
				name = YuntxImUtil.getImAcountName(NumberConunt[i]);
				if (StringUtils.isEmpty(name)){
					continue;
				}
				// The separator goes only before the second and later names, so a single name has
				// none, and the result is empty if every name is empty.
				if (names.length() == 0){
					names = names + name;
				}else{
					names = names + "、 "+name;
				}
			}
			String groupMsgStr;
			// Only invite and removal are handled; any other type builds and saves nothing. Both
			// cases save a record worded for the local user and send the group a text headed by
			// GlobalConfig.user_displayname.
			switch(type){
		case groupNumberchange_isinviteother:
					groupMsgStr = Utils.getString(R.string.im_groupmessage_youinvite) + names
							+ Utils.getString(R.string.im_groupmessage_joingroup);
					createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
					ImCoreHelperManger.getInstance()
					.sendMessage_Notice(GlobalConfig.im_account,groupid,GlobalConfig.user_displayname + Utils.getString(R.string.im_groupmessage_invite) + names
									+ Utils.getString(R.string.im_groupmessage_joingroup), "");
				break;
					case groupNumberchange_isrmove:
						groupMsgStr = Utils.getString(R.string.im_groupmessage_youdo) + names
								+ Utils.getString(R.string.im_groupmessage_removegroup);
						createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
						ImCoreHelperManger.getInstance()
						.sendMessage_Notice(GlobalConfig.im_account,groupid,GlobalConfig.user_displayname + Utils.getString(R.string.im_groupmessage_do) + names
										+ Utils.getString(R.string.im_groupmessage_removegroup), "");
				break;
			}
		}else{
			// 联网获取群成员详细信息
			final HashMap<String, String>  persondetail = new HashMap<String, String> (); 
			String imaccounts ="";
			// Each account is followed by a comma, so {"u1","u2"} gives "u1,u2," with a trailing
			// comma.
			for (int i=0;i<NumberConunt.length;i++){
				String imc =NumberConunt[i]+",";
				imaccounts =imaccounts +imc ;
				
			}
			EnterDetailInfo  personDetailInfo = new EnterDetailInfo();
			 ArrayList<EnterDetailInfo> personDetailInfoList = ContactFrameworkManager
						.getContactInstance().getMembersByIMAccounts_OnLinetype(
								imaccounts, Global.getInstance().getPersonInfo()
										.getAccount()
										+ "@"
										+ Global.getInstance().getSettinfo().getEcid(),
								new Handler() {
									@SuppressWarnings("unchecked")
									public void handleMessage(android.os.Message msg) {
										final Message msgs = msg;
										super.handleMessage(msgs);
										String names2 = "";
										// On ONLINE_IMMEMBER_OK, the members in msg.obj are merged
										// before names are joined. On ONLINE_IMMEMBER_ERROR, the
										// same join runs over what persondetail already holds, so
										// a record is still saved and a notice still sent,
										// possibly with an empty name list.
										switch (msgs.what) {
										case Constants.ONLINE_IMMEMBER_OK:
										{
											EnterDetailInfo personDetailInfo2 = new EnterDetailInfo();
											ArrayList<EnterDetailInfo> persioninfos = new ArrayList<EnterDetailInfo>();
										persioninfos	=	(ArrayList<EnterDetailInfo>) msgs.obj;
										if (persioninfos != null) {
											for (int i=0;i<persioninfos.size();i++){
												personDetailInfo2 = persioninfos.get(i);
												String imacount = personDetailInfo2.im_account;
												 persondetail.put(imacount, personDetailInfo2.mName);
											}
										}
											String name;
											// Names come only from persondetail, so an account the
											// query never returned is skipped just like one with
											// an empty name.
											for (int i = 0;i<NumberConunt.length;i++){
												name = persondetail.get(NumberConunt[i]);
												if (StringUtils.isEmpty(name)){
													continue;
												}
												if (names2.length() == 0){
													names2 = names2 + name;
												}else{
													names2 = names2 +  "、 "+ name;
												}
											}

											String groupMsgStr;
											switch(type){
											case groupNumberchange_isinviteother:

												groupMsgStr = Utils.getString(R.string.im_groupmessage_youinvite) + names2
														+ Utils.getString(R.string.im_groupmessage_joingroup);
												createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
												// 发送通知消息
												ImCoreHelperManger.getInstance()
												.sendMessage_Notice(GlobalConfig.im_account,groupid,GlobalConfig.user_displayname + Utils.getString(R.string.im_groupmessage_invite) + names2
																+ Utils.getString(R.string.im_groupmessage_joingroup), "");

											break;
											case groupNumberchange_isrmove:
												groupMsgStr = Utils.getString(R.string.im_groupmessage_youdo) + names2
														+ Utils.getString(R.string.im_groupmessage_removegroup);
												createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
												// ui改动 发送通知
												ImCoreHelperManger.getInstance()
												.sendMessage_Notice(GlobalConfig.im_account,groupid,GlobalConfig.user_displayname + Utils.getString(R.string.im_groupmessage_do) + names2
																+ Utils.getString(R.string.im_groupmessage_removegroup), "");

										break;
											}
										}
										
										
											break;
										case Constants.ONLINE_IMMEMBER_ERROR:
										{
											// The error path uses only entries added by the
											// returned-list loop below, since msg.obj is not read
											// here.
											String name;
											for (int i = 0;i<NumberConunt.length;i++){
												name = persondetail.get(NumberConunt[i]);
												if (StringUtils.isEmpty(name)){
													continue;
												}
												if (names2.length() == 0){
													names2 = names2 + name;
												}else{
													names2 = names2 + "、 "+name;
												}
											}
												String groupMsgStr;
											switch(type){
											case groupNumberchange_isinviteother:

												groupMsgStr = Utils.getString(R.string.im_groupmessage_youinvite) + names2
														+ Utils.getString(R.string.im_groupmessage_joingroup);
												createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
												// 发送通知消息
												ImCoreHelperManger.getInstance()
												.sendMessage_Notice(GlobalConfig.im_account,groupid,GlobalConfig.user_displayname + Utils.getString(R.string.im_groupmessage_invite) + names2
																+ Utils.getString(R.string.im_groupmessage_joingroup), "");

											break;
											case groupNumberchange_isrmove:
												groupMsgStr = Utils.getString(R.string.im_groupmessage_youdo) + names2
														+ Utils.getString(R.string.im_groupmessage_removegroup);
												createGroupMemberChangeMsg(groupid,groupMsgStr,whattodo,handler);
												// ui改动 发送通知
												ImCoreHelperManger.getInstance()
												.sendMessage_Notice(GlobalConfig.im_account,groupid,GlobalConfig.user_displayname + Utils.getString(R.string.im_groupmessage_do) + names2
																+ Utils.getString(R.string.im_groupmessage_removegroup), "");

										break;
											}
										}
											break;
										default:
											break;
										}
									}
								});
				
		
				// A null or empty returned list leaves every name to the success callback, and the
				// error path then joins nothing.
				if (personDetailInfoList != null && personDetailInfoList.size() > 0) {
					for (int i=0;i<personDetailInfoList.size();i++){
						
						personDetailInfo = personDetailInfoList.get(i);
						String imacount = personDetailInfo.im_account;
						persondetail.put(imacount, personDetailInfo.mName);
					
					}
		
				}
				
				}
		
		}
		/**
		 * Takes an already joined name string and does what the invite case of
		 * groupNumberChangeDetails does: saves a local record and sends the group notice, without
		 * any lookup.
		 */
		public static void groupInvateNumberDetails(final String groupId, String inviteNames,int whattodo,Handler handler) {
					String groupMsgStr;
					groupMsgStr = Utils.getString(R.string.im_groupmessage_youinvite) + inviteNames
							+ Utils.getString(R.string.im_groupmessage_joingroup);
					createGroupMemberChangeMsg(groupId,groupMsgStr,whattodo,handler);
					// 发送通知
					ImCoreHelperManger.getInstance()
					.sendMessage_Notice(GlobalConfig.im_account,groupId,GlobalConfig.user_displayname + Utils.getString(R.string.im_groupmessage_invite) + inviteNames
									+ Utils.getString(R.string.im_groupmessage_joingroup), "");
		}
		
	// 自组装群消息 保留本地		
		public static   void createGroupMemberChangeMsg(String groupid,String detailmsg,int whattodo,Handler mGroupNoticeHandler ) {
			// The message uses the group id as session id, fixed body type 10, the current time in
			// milliseconds and the local login as sender; whattodo and the handler go unchanged to
			// saveYuntxGroupMsg.
			YuntxBaseMsg mYuntxBaseMsg = new YuntxBaseMsg();
			mYuntxBaseMsg.setSessionid(groupid);
			mYuntxBaseMsg.setMessagebodytype(10);
			mYuntxBaseMsg.setTimestamp(System.currentTimeMillis());
			mYuntxBaseMsg.setFrom(IMUtil.getMineLoginName());
			mYuntxBaseMsg.setText(detailmsg);
			YuntxMsgManger.getInstance(YuntxImUtil.mContext).saveYuntxGroupMsg(mYuntxBaseMsg,
					whattodo,mGroupNoticeHandler);
			
		}
			/**
			 * 刷新最新的公告并通知界面刷新
			 */
			public void refreshNewNoice(String groupid,String groupNotice) {
				
				// A notice is sent only when the group is stored locally and the text differs from
				// its stored declared text, so re-sending the current notice does nothing. The
				// extra field "{\"declared\":0}" travels with it.
				YuntxGroupInfo	mYuntxGroupInfo = YuntxMsgManger.getInstance(Global.getInstance().getContext()).getGroupByGroupId(groupid);
				if (mYuntxGroupInfo != null && !groupNotice.equals(mYuntxGroupInfo.getDeclared())){
					ImCoreHelperManger.getInstance().sendMessage_Notice(GlobalConfig.im_account, groupid,groupNotice,"{\"declared\":0}");
				
					// An empty new notice still goes to the group but leaves no local record; for
					// example, changing stored "A" to "" sends the notice only.
					if (StringUtils.isNotEmpty(groupNotice)){
						// Code 9 matches the case in mGroupNoticeHandler that calls
						// sendBroadCastRefresh.
						createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_newnotice)+groupNotice,9,mGroupNoticeHandler);
					}
				
				}
				
			}
			public void refreshGroupOwner(String groupid,String ownerName) {
		
				// The owner name is wrapped in straight double quotes: abc becomes "abc" followed
				// by the new-owner text. The same text is both sent and saved.
				ImCoreHelperManger.getInstance().sendMessage_Notice(GlobalConfig.im_account, groupid,"\""+ownerName+"\""+Utils.getString(R.string.im_groupmessage_newowner),"");
			createGroupMemberChangeMsg(groupid,"\""+ownerName+"\""+Utils.getString(R.string.im_groupmessage_newowner),9,mGroupNoticeHandler);
				
			}
			public void refreshDisToGroup(String groupid) {
			           
				// Sends and saves the same fixed resource text with no comparison against stored
				// data, so each call adds another record.
				ImCoreHelperManger.getInstance().sendMessage_Notice(GlobalConfig.im_account, groupid,Utils.getString(R.string.im_groupmessage_distogroup),"");
   createGroupMemberChangeMsg(groupid,Utils.getString(R.string.im_groupmessage_distogroup),9,mGroupNoticeHandler);
				
			}
			
			/**
			 * 通知群改名
			 */
			public void refreshCreateGroupName(String groupid,String groupName) {
			             
				// The text is the display name, a fixed phrase and the new name in curly quotes;
				// it is sent to the group, and no local record is saved here.
				String newName =
						GlobalConfig.user_displayname
								+ "修改群组名称为" + "“" + groupName
								+ "”";

				ImCoreHelperManger.getInstance().sendMessage_Notice(GlobalConfig.im_account, groupid,newName,"");
   if (StringUtils.isNotEmpty(groupName)){
	   
   }
				
			}
			
			
			public void refreshGroupName(String groupid,String newgroupName) {
			             
				// Nothing happens unless the group is stored locally and its stored name differs
				// from the new one.
				YuntxGroupInfo	mYuntxGroupInfo = YuntxMsgManger.getInstance(Global.getInstance().getContext()).getGroupByGroupId(groupid);
				if (mYuntxGroupInfo != null && !newgroupName.equals(mYuntxGroupInfo.getName())){
	    				// The in-memory name cache is updated before the broadcast, so it already
	    				// holds the new name when "im_groupname_change" goes out with the
	    				// groupname and groupid extras.
	    				YuntxImUtil.groupNameHashmap.put(groupid, newgroupName);
						// 通知界面刷新
						Intent intent = new Intent();  
						intent.setAction("im_groupname_change");
						intent.putExtra("groupname", newgroupName);
						intent.putExtra("groupid", groupid);
						YuntxImUtil.mContext.sendBroadcast(intent);
						// 改变消息
						YuntxNoticeMsg yuntxNoticeMsg = YuntxMsgManger.getInstance(YuntxImUtil.mContext).getSessionNoticeById(groupid, 0);
						if (yuntxNoticeMsg != null){
							yuntxNoticeMsg.setSessionname(newgroupName);
							YuntxMsgManger.getInstance(YuntxImUtil.mContext).updateNoticeMessage(yuntxNoticeMsg,true,1,mGroupNoticeHandler,0);
						}
						
				}
				
			}
	/**
	 * Event codes passed as type to groupNumberChangeDetail and groupNumberChangeDetails; a value
	 * outside their switches saves nothing.
	 */
	public static final int groupNumberchange_create = 1;
	public static final int groupNumberchange_isinviteme = 2;
	public static final int groupNumberchange_isinviteother = 3;
	public static final int groupNumberchange_isrmove = 4;
	public static final int groupNumberchange_isleave = 5;
	public static final int groupNumberchange_isdimiss = 6;



	/**
	 * 群设置消息处理handler
	 */
	public static Handler mGroupNoticeHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Codes 1 and 6 both broadcast "com.fh.im.notice", and 6 then also refreshes the
			// contact group list; code 9 triggers sendBroadCastRefresh, and all other codes are
			// ignored.
			case 1:
				Intent intent2 = new Intent();
				intent2.setAction("com.fh.im.notice");
				// 发送广播
				YuntxImUtil.mContext.sendBroadcast(intent2);
				break;
			case 6:
				Intent intent = new Intent();
				intent.setAction("com.fh.im.notice");
				// 发送广播
				YuntxImUtil.mContext.sendBroadcast(intent);

				// 刷新联系人列表
				YuntxImUtil.refreshContactGroup();
				break;
			case 9:
				YuntxImUtil.sendBroadCastRefresh(YuntxImUtil.mContext);
				break;
			default:
				break;
			}
		}
	};
}
