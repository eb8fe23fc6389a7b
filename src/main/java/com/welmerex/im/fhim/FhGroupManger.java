/*
 * Runs the client side of IM group management for the current user: creating, deleting, leaving
 * and upgrading groups, adding and removing members, editing name, notice, owner and mute
 * settings, and reconciling the local group database with the server's group list. Each operation
 * sends a request through IMStoreService.instance and, on result 200, writes local tables through
 * YuntxGroupChange and YuntxMsgManger, records a change notice and stores the caller's Handler in
 * a field kept for that kind of operation. Local writes are given mGroupHandler and a progress
 * code, and mGroupHandler's switch turns that code into a result code for the stored caller
 * handler, often after a one-second debounce. Failures go straight to the caller handler with an
 * error code for that operation. The class is a lazily created singleton, so every call shares
 * these handler fields and the static caches in YuntxImUtil.
 */
package com.welmerex.im.fhim;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.imgroup.GetAllGroupIdListener;
import com.welmerex.im.imgroup.GroupChangedDescribe;
import com.welmerex.im.imgroup.YuntxGroupChange;
import com.welmerex.im.imgroup.YuntxGroupNoticeHelper;
import com.welmerex.im.iminfo.GroupRefreshEvent;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.im.request.ImSetUndisturbRequest;
import com.welmerex.mos.im.response.ImSetUndisturbResponse;
import com.welmerex.rtc.service.store.IMStoreCallback;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群
 */
public class FhGroupManger {

    /**
     * Class.toString yields "class " followed by the fully qualified name, so log lines tagged
     * with TAG carry that prefix; it labels the modify-group result logs below.
     */
    public static final String       TAG                       = FhGroupManger.class
                                                                       .toString();
    /**
     * Static map from string group id to group info; setDiscusName looks a group up here first and
     * queries the database through YuntxMsgManger only when the key is missing.
     */
    public static HashMap<String, YuntxGroupInfo> myGroupHashMap            = new HashMap<String, YuntxGroupInfo>();

    /**
     * Holds the single instance; created on the first getInstance call and never reset here.
     */
    private static FhGroupManger     ygInstance                = null;

    /**
     * Context read once, when the singleton is constructed; every database helper call in this
     * class that needs a context and is not given one explicitly uses it.
     */
    private Context                  mContext                  = Global.getInstance().getContext();
    /**
     * Caller handler for delGroup, stored only after the server accepts the delete; case 7 of
     * mGroupHandler sends 10003 to it.
     */
    private Handler                  mDeleteGroupHandler;
    /**
     * Caller handler shared by the name, notice, owner and discuss-upgrade changes; each
     * successful change replaces it, and the relays for codes 8, 20, 10019 and 10021 go to
     * whichever handler is stored when they fire.
     */
    private Handler                  mChangeGroupHandler;
    /**
     * Caller handler for rmoveGroupMember; case 5 sends it 10001 after the one-second debounce.
     */
    private Handler                  mDeleteGroupUserHandler;
    /**
     * Caller handler for quitGroup; case 6 sends it 10005, also when threadGroupDetail removes a
     * group after result 5007.
     */
    private Handler                  mExiteGroupUserHandler;
    /**
     * Caller handler for doCreateGroup, set on success; case 4 sends it 10016 with mYuntxGroupInfo
     * as payload.
     */
    private Handler                  mCreateGroupHandler;
    /**
     * Set at the start of every threadGroupDetail run, even to null; cases 15 and 16 send 10013
     * and 10018 to it.
     */
    private Handler                  mGroupNumberHandler;
    /**
     * Caller handler saved by changeGroupsDisaturb on success; case 12 sends it 10009.
     */
    private Handler                  mDisturbGroupHandler;
    /**
     * Caller-supplied group handler from the latest addGroupMembers call; it is passed with code 9
     * to the notice helper after a successful add.
     */
    private Handler                  mMessagechatHandler;
    /**
     * UI handler from the latest addGroupMembers call; it receives 10012 when the add request
     * fails.
     */
    private Handler                  mMessagechatHandlerUi;
    /**
     * Id and name of the most recently created group, set just before the notice step so case 4
     * can send them as the message payload.
     */
    private GetIMGroupResponse.IMGroupInfo mYuntxGroupInfo;
    /**
     * Listener from outCreateGroup; the next create result calls it once, success or failure, and
     * then clears it.
     */
    private CreatGroupListener mCreatGroupListener;
    /**
     * Compared with the fetched group id in threadGroupDetail when needComPare is false; a
     * non-zero match resets it to 0 and runs updateNoticeGroupName once.
     */
    private int LasetGroupId;

    /**
     * Synchronized so that two threads calling at the same time still get one instance; building
     * it runs the field initializers, including the creation of mGroupHandler.
     */
    public static synchronized FhGroupManger getInstance() {
        if (ygInstance == null) {
            ygInstance = new FhGroupManger();
        }
        return ygInstance;
    }
    
    public static void init() {
    }
    
    /**
     * 群聊
     */
    private Handler                  mGroupHandler             = new Handler() {

                                                                   // mGroupHandler is made with the no-argument Handler
                                                                   // constructor while the singleton is being built, so
                                                                   // it runs on the Looper of the thread that first
                                                                   // called getInstance; that thread must have a Looper
                                                                   // or construction throws.
                                                                   @Override
                                                                   public void handleMessage(Message msg) {
                                                                       super.handleMessage(msg);
                                                                       // Relay table: a helper given mGroupHandler and code
                                                                       // N leads here, and the matching case forwards a
                                                                       // caller-facing result code to the handler field
                                                                       // that the operation saved. Cases that use
                                                                       // sendHandlerDelayMessage wait one second and
                                                                       // replace any still-pending message with the same
                                                                       // code.
                                                                       switch (msg.what) {
                                                                           case 4: {// 创建群聊
                                                                               // Creation finished: 10016 goes at once to the
                                                                               // creator's handler, carrying mYuntxGroupInfo with
                                                                               // the new group's id and name.
                                                                               sendHandlerMessage(
                                                                                       mCreateGroupHandler,
                                                                                       10016,
                                                                                       mYuntxGroupInfo);
                                                                               break;
                                                                           }
                                                                           case 5: {// 删除群成员数据库
                                                                               // rmoveGroupMember hands code 5 only with its last
                                                                               // removed member, so one 10001 is expected per
                                                                               // batch; the debounce merges repeats that arrive
                                                                               // within a second.
                                                                               sendHandlerDelayMessage(
                                                                                       mDeleteGroupUserHandler,
                                                                                       10001,
                                                                                       "");
                                                                               break;
                                                                           }
                                                                           case 6: {// 退出群
                                                                               // Sent immediately; when mExiteGroupUserHandler is
                                                                               // null, for example after a 5007 detail fetch with
                                                                               // no earlier quit, sendHandlerMessage drops the
                                                                               // message.
                                                                               sendHandlerMessage(
                                                                                       mExiteGroupUserHandler,
                                                                                       10005,
                                                                                       "");
                                                                               break;
                                                                           }
                                                                           case 7: {// 删除群
                                                                               // Group deleted and local data cleared: 10003 goes
                                                                               // to the handler delGroup stored.
                                                                               sendHandlerMessage(
                                                                                       mDeleteGroupHandler,
                                                                                       10003,
                                                                                       "");
                                                                               break;
                                                                           }
                                                                           case 8: {// 更改群信息
                                                                               // Clears a pending 10007 before the delayed resend,
                                                                               // so only one 10007 is outstanding for a burst of
                                                                               // name or notice changes.
                                                                               if (mChangeGroupHandler != null) {
                                                                                   mChangeGroupHandler
                                                                                           .removeMessages(10007);
                                                                               }
                                                                               sendHandlerDelayMessage(
                                                                                       mChangeGroupHandler,
                                                                                       10007,
                                                                                       "");
                                                                               break;
                                                                           }
                                                                           case 12: {
                                                                               if (mChangeGroupHandler != null) {
                                                                                   mChangeGroupHandler
                                                                                           .removeMessages(10009);
                                                                               }
                                                                               // Mute flag written to the database: 10009 reaches
                                                                               // the handler saved by changeGroupsDisaturb one
                                                                               // second later.
                                                                               sendHandlerDelayMessage(
                                                                                       mDisturbGroupHandler,
                                                                                       10009,
                                                                                       "");
                                                                               break;
                                                                           }
                                                                           case 15: {
                                                                               // Code 15 forwards 10013 to the handler saved by the
                                                                               // latest threadGroupDetail run.
                                                                               sendHandlerMessage(
                                                                                       mGroupNumberHandler,
                                                                                       10013,
                                                                                       "");
                                                                               break;
                                                                           }
                                                                           case 16: {
                                                                               // Code 16 is what threadGroupDetail hands to
                                                                               // changeGroupNumber along with mGroupHandler; 10018
                                                                               // goes to the handler that run stored.
                                                                               sendHandlerMessage(
                                                                                       mGroupNumberHandler,
                                                                                       10018,
                                                                                       "");
                                                                               break;
                                                                           }
                                                                           case 20: {// 更改拥有者
                                                                               if (mChangeGroupHandler != null) {
                                                                                   mChangeGroupHandler
                                                                                           .removeMessages(20);
                                                                               }
                                                                               // Owner change: changeGroupeOwner passes code 20 to
                                                                               // saveOrChangeGroupdb, and the caller receives 10019
                                                                               // after the one-second debounce.
                                                                               sendHandlerDelayMessage(
                                                                                       mChangeGroupHandler,
                                                                                       10019,
                                                                                       "");
                                                                               break;
                                                                           }
                                                                           case 21: {// 通知界面刷新
                                                                               // obj holds the group id when threadGroupDetail
                                                                               // posts code 21 and is null when doCreateGroup posts
                                                                               // it.
                                                                               String locStringroupId=(String) msg.obj;
                                                                               // The bare id string is posted only when present;
                                                                               // GroupRefreshEvent is posted in both cases, so
                                                                               // after creation its id is null.
                                                                               if(!TextUtils.isEmpty(locStringroupId)){
                                                                                   EventBus.getDefault().post(locStringroupId);
                                                                               }
                                                                               EventBus.getDefault().post(new GroupRefreshEvent(locStringroupId));
                                                                               break;
                                                                           }
                                                                           case 23: {// 发送聊天列表刷新的广播
                                                                               // Broadcasts the fixed action com.fh.im.notice
                                                                               // through YuntxImUtil.mContext; threadGroupDetail
                                                                               // passes code 23 when this user's mute flag for a
                                                                               // group changes.
                                                                               Intent intent2 = new Intent();
                                                                               intent2.setAction("com.fh.im.notice");
                                                                               YuntxImUtil.mContext
                                                                                       .sendBroadcast(intent2);
                                                                               break;
                                                                           }
                                                                           case 10019: {// 更改拥有者
                                                                               // Code 10019 is accepted directly as well and
                                                                               // behaves like case 20: one debounced 10019 to the
                                                                               // change handler.
                                                                               if (mChangeGroupHandler != null) {
                                                                                   mChangeGroupHandler
                                                                                           .removeMessages(10019);
                                                                               }
                                                                               sendHandlerDelayMessage(
                                                                                       mChangeGroupHandler,
                                                                                       10019,
                                                                                       "");
                                                                               break;
                                                                           }
                                                                           case 10021: {// 讨论组升级为群
                                                                               // Discuss-to-group upgrade: changeDiscussToGroup
                                                                               // passes 10021, which is relayed unchanged to the
                                                                               // change handler after one second.
                                                                               if (mChangeGroupHandler != null) {
                                                                                   mChangeGroupHandler
                                                                                           .removeMessages(10021);
                                                                               }
                                                                               sendHandlerDelayMessage(
                                                                                       mChangeGroupHandler,
                                                                                       10021,
                                                                                       "");
                                                                               break;
                                                                           }
                                                                           default:
                                                                               break;
                                                                       }
                                                                   }
                                                               };

    /*
     * 创建群聊
     */

    public void doCreateGroup(boolean isEmptyName, final String groupName,
            final String groupDeclare, String groupTodo, String[] membersStr,
            boolean isDismiss, Handler mHandler) {
        // Overload that passes an empty memberNames string, so the creation notice is built from
        // the member id strings instead of display names.
        doCreateGroup(isEmptyName, groupName, groupDeclare, groupTodo, membersStr, isDismiss, mHandler, "");
    }
    
    public void doCreateGroup(boolean isEmptyName, final String groupName,
            final String groupDeclare, String groupTodo, String[] membersStr,
            boolean isDismiss, Handler mHandler,String memberNames) {
        // With no members, 10017 is sent with an empty payload and no request is made; a server
        // failure uses the same code with a result payload.
        if (membersStr == null || membersStr.length == 0) {
            sendHandlerMessage(mHandler, 10017,
                    "");
            return;
        }
        // One extra slot holds this user's own account, filled after the loop. An id that fails to
        // parse is logged and left as 0, and it is still sent. Example: ["12","x"] with login "7"
        // gives [12, 0, 7].
        final int[] members = new int[membersStr.length + 1];
        for (int i = 0; i < membersStr.length; i++) {
            try {
                members[i] = Integer.parseInt(membersStr[i]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a login name no request is sent and a toast is shown; the caller handler gets no
        // message on this path.
        if (TextUtils.isEmpty(IMUtil.getMineLoginName())) {
            Toast.makeText(MobileArkApplication.getAppContext(),
                    "即时通讯服务未连接", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // A non-numeric login name also stops with a toast, before any server request.
            members[membersStr.length] = Integer
                    .parseInt(IMUtil.getMineLoginName());
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MobileArkApplication.getAppContext(),
                    "未知错误，请稍后再试", Toast.LENGTH_LONG).show();
            return;
        }
        // isDismiss true selects type 0, otherwise 1; the value is copied into a final local so
        // the callback can store it as a string such as "1".
        int middlegroupType = 1;
        if (isDismiss) {
           middlegroupType = 0;
        }
        final int groupType = middlegroupType;
        IMStoreService.instance.reqCreateGroup(isEmptyName, groupName, members, groupType,
                groupDeclare, groupTodo,
                new IMStoreCallback.GroupCreateCallback() {
                    // Called with the server result, where 200 means created. The id is converted
                    // to the local string form before branching, so the failure path can report it
                    // as well.
                    public void onGroupCreateResult(int result, final long longgroupId) {
                        String locStringGroupId = FhimUtils
                                .getLocStringGroupId(longgroupId);
                        if (result == 200) {
                            // The local row names this user as owner, with count 0 and mute 0,
                            // RENAME_UNDO when the name was left empty and RENAME_DO otherwise;
                            // the final 0 fills the update-time slot that threadGroupDetail fills
                            // from the server.
                            YuntxGroupInfo group = YuntxGroupInfo
                                    .getGroupInfo(
                                            locStringGroupId,
                                            groupName,
                                            groupDeclare,
                                            groupTodo,
                                            IMUtil.getMineLoginName(),
                                            0,
                                            0,
                                            groupType+"",
                                            isEmptyName ? YuntxGroupInfo.RENAME_UNDO
                                                    : YuntxGroupInfo.RENAME_DO,
                                            0);
                               // The name cache is filled before the database write, so lookups by
                               // group id work at once.
                               YuntxImUtil.groupNameHashmap.put( locStringGroupId,groupName);

                            YuntxGroupChange.saveOrChangeGroupdb(mContext, group, 0, null);
                            YuntxGroupNoticeHelper.groupNumberChangeDetail(
                                    1, group.getGroupid(), group.getOwner(),
                                    "",0,null);
                            
                            if (membersStr != null && membersStr.length>0) {
                                // The stored count is membersStr.length + 1 to include the
                                // creator; 3 invitees give 4. The creator's row is saved first,
                                // then each invitee string as given, including any that failed to
                                // parse.
                                YuntxMsgManger.getInstance(mContext)
                                        .changeGroupNumber(group.getGroupid(), membersStr.length+1, true,0,null);
                                YuntxGroupChange.saveOrChangeGroupPersiondb(mContext,IMUtil.getMineLoginName(), group.getGroupid(),0,null);
                              
                                for (int i = 0; i < membersStr.length; i++) {
                                    YuntxGroupChange.saveOrChangeGroupPersiondb(mContext,membersStr[i], group.getGroupid(),0,null);
                                    
                                 
                                }
                            }
                            // The caller handler is saved only on success; case 4 reads it when
                            // the notice step reports back with code 4.
                            mCreateGroupHandler = mHandler;
                            GetIMGroupResponse.IMGroupInfo imGroupInfo=new GetIMGroupResponse.IMGroupInfo();
                            imGroupInfo.im_groupid=group.getGroupid();
                            imGroupInfo.name=group.getName();
                            mYuntxGroupInfo = imGroupInfo;
                            // Without display names the notice lists member ids through
                            // groupNumberChangeDetails type 3; with names,
                            // groupInvateNumberDetails uses the joined string. Both pass code 4
                            // and mGroupHandler, which ends in 10016 for the caller.
                            if (TextUtils.isEmpty(memberNames)) {
                                GroupChangedDescribe.groupNumberChangeDetails(
                                        3, group.getGroupid(), group.getOwner(),membersStr,
                                        4, mGroupHandler);
                            } else {
                                GroupChangedDescribe.groupInvateNumberDetails(
                                        group.getGroupid(), memberNames,
                                        4, mGroupHandler);
                            }
                            
                            // Cleared after one call, so a later create made without
                            // outCreateGroup does not notify this listener.
                            if (mCreatGroupListener != null) {
                                mCreatGroupListener.doResult(true, locStringGroupId);
                                mCreatGroupListener=null;
                            }
                            
                            // Case 21 then runs half a second later; this message has no obj, so
                            // only GroupRefreshEvent with a null id is posted.
                            Message groupmsg = new Message();
                            groupmsg.what = 21;
                            mGroupHandler.sendMessageDelayed(groupmsg, 500);
                           
                        }
                        else {
                            // Failure payload is the result, an underscore and the group id, so
                            // result 500 gives a string starting with "500_"; the listener, if
                            // set, is told false with the same id.
                            sendHandlerMessage(
                                    mHandler,
                                    10017,
                                    result+ "_" + locStringGroupId);
                            if (mCreatGroupListener != null) {
                                mCreatGroupListener.doResult(false, locStringGroupId);
                                mCreatGroupListener=null;
                            }
                        }
                    }
                });
    }

    /**
     * 外部调用创建群的回调
     */
    public void outCreateGroup(String[] memberNames, String groupName, String groupNotice, String todoParam, final String[] member, final CreatGroupListener Listener) {
        // The listener goes into the shared field before creation starts, so a second
        // outCreateGroup before the first answer replaces it and only the later listener is
        // called.
        mCreatGroupListener = Listener;
        String stringMemberNamesString="";
        if (groupNotice == null) {
            groupNotice = "";
        }
        
        if (todoParam == null) {
            todoParam = "";
        }
        
        // Joins non-empty names with a full-width comma, adding none after the final index.
        // Example: ["A","","C"] gives "A，" at i=0, skips i=1, then "A，C". A non-empty result makes
        // doCreateGroup use the name-based invite notice.
        for (int i = 0; i < memberNames.length; i++) {
            if (!TextUtils.isEmpty(memberNames[i])) {
                if (i == memberNames.length - 1) {
                    stringMemberNamesString =stringMemberNamesString + memberNames[i];
                }
                else {
                    stringMemberNamesString =stringMemberNamesString + memberNames[i] + "，";
                }
            }
        }
        // Creates with type 1 and no caller handler, so the outside caller learns the outcome only
        // through the listener.
        doCreateGroup(false, groupName, groupNotice, todoParam, member, false, null,stringMemberNamesString);
    }
    
    /**
     * 删除一个群
     * 
     * @param locStringroupId
     * @param mHandler
     */
   public void delGroup(final String locStringroupId, final Handler mHandler) {

        // The server API takes a numeric id; FhimUtils converts the local string id in each
        // operation of this class.
        final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);

        IMStoreService.instance.reqDeleteGroup(longGroupId,
                new IMStoreCallback.DeleteGroupCallback() {
                    public void onResult(int result, long groupId) {

                        // On 200 the deletion notice is recorded first, then exitImGroup with code
                        // 7 clears local data, and case 7 turns that into 10003 for the handler
                        // stored just before. Any other result sends 10004 and leaves local data
                        // unchanged.
                        if (result == 200) {
                            String LocStringGroupId = FhimUtils
                                    .getLocStringGroupId(groupId);
                            YuntxGroupNoticeHelper.groupNumberChangeDetail(6,
                                    LocStringGroupId, "", "",0,null);
                            /* 处理通知提示 */
                            mDeleteGroupHandler = mHandler;
                            YuntxGroupChange.exitImGroup(mContext, "", LocStringGroupId,
                                    7, mGroupHandler);
                        }
                        else {
                            sendHandlerMessage(mHandler,
                                    10004, "");
                        }
                    }
                });
    }

    /**
     * 删除成员
     * 
     * @param locStringroupId
     *            群Id
     * @param member
     *            移除的成员Id，c_userId1,c_userId2,c_userId3
     * @param mHandler
     */
    public void rmoveGroupMember(final String locStringroupId, String member,
            final Handler mHandler) {
        // Splits the comma-separated list from the javadoc, so "5,9" becomes ["5","9"]; the array
        // overload does the work.
        final String [] memberStrings = member.split(",");
         
        rmoveGroupMember(locStringroupId, memberStrings, mHandler);
    }
    
    /**
     * 删除多个
     * 
     * @param locStringroupId
     * @param memberStrings
     * @param mHandler
     */
    public void rmoveGroupMember(final String locStringroupId,
            final String[] memberStrings, final Handler mHandler) {
        final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
        // Unlike creation and adding, parsing here has no catch, so one non-numeric id throws
        // NumberFormatException before any request is sent.
        final int[] members = new int[memberStrings.length];
        for (int i = 0; i < memberStrings.length; i++) {
            members[i] = Integer.parseInt(memberStrings[i]);
        }
        IMStoreService.instance.reqRemoveGroupMember(longGroupId, members,
                new IMStoreCallback.GroupRemoveMemberCallback() {
                    public void onGroupRemoveMember(int result, long groupId) {
                        if (result == 200) {
                            /* 处理成员列表 */
                            String LocStringGroupId = FhimUtils
                                    .getLocStringGroupId(groupId);
                            // changeGroupNumber is called with the number removed and false, where
                            // the create and add paths pass true with the number added.
                            YuntxMsgManger.getInstance(mContext).changeGroupNumber(
                                            LocStringGroupId,
                                            members.length, false,0,null);
                            mDeleteGroupUserHandler = mHandler;
                            // Each member is deleted from both the member table and the Puzzle
                            // table; only the last member's deletions carry code 5 and
                            // mGroupHandler, so the batch leads to one 10001. The removal notice
                            // is then recorded with type 4, this user as operator and the original
                            // id strings.
                            for (int i = 0; i < members.length; i++) {
                                /* 处理通知提示 */
                                if (i == members.length - 1) {
                                    YuntxGroupChange.delGroupPersiondb(mContext, LocStringGroupId,
                                            members[i] + "", 5,
                                            mGroupHandler);
                                    YuntxGroupChange.delGroupPersiondbPuzzle(mContext, LocStringGroupId, members[i]+"",5, mGroupHandler);
                                }
                                else {
                                    YuntxGroupChange.delGroupPersiondb(mContext, LocStringGroupId,
                                            members[i] + "", 5,
                                            null);
                                    YuntxGroupChange.delGroupPersiondbPuzzle(mContext, LocStringGroupId, members[i]+"",5, null);
                                }
                              
                            }
                           /*动态显示通知*/
                            GroupChangedDescribe.groupNumberChangeDetails(4,
                            		LocStringGroupId, IMUtil.getMineLoginName(),
                                    memberStrings,0,null);
                        }
                        else {
                            // Failure sends 10002 at once; mDeleteGroupUserHandler keeps its
                            // previous value.
                            sendHandlerMessage(mHandler,
                                    10002,
                                    "");

                        }
                    }
                });
    }

    /**
     * 添加群成员
     * 
     * @param locStringroupId
     *            群Id
     * @param reason
     *            加人附言
     * @param confirm
     * @param membersStr
     *            加入成员 c_userId1,c_userId2,c_userId3
     * @param mGroupHandler
     * @param uiHandler
     */

    public void addGroupMembers(final String locStringroupId, String reason,
            int confirm, final String[] membersStr, Handler mGroupHandler,
            Handler uiHandler) {
        // Empty input reports 10012 on uiHandler right away; uiHandler is called directly here
        // rather than through sendHandlerMessage, so it must be non-null.
        if (membersStr == null || membersStr.length == 0) {
            Message message = new Message();
            message.what = 10012;
            uiHandler.sendMessage(message);
            return;
        }
        final int[] members = new int[membersStr.length];
        // Both handlers go into shared fields before the request, so the callback uses whichever
        // pair the latest addGroupMembers call stored.
        mMessagechatHandler = mGroupHandler;
        mMessagechatHandlerUi = uiHandler;
        // An unparseable id stays 0 in members and is still sent, while the local saves below use
        // the original strings.
        for (int i = 0; i < membersStr.length; i++) {
            try {
                members[i] = Integer.parseInt(membersStr[i]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
        IMStoreService.instance.reqAddGroupMember(longGroupId, members,
                new IMStoreCallback.GroupAddMemberCallback() {
                    public void onGroupAddMember(int result, long groupId) {
                        if (result == 200) {
                            /* 处理成员列表 */
                            String LocStringGroupId = FhimUtils
                                    .getLocStringGroupId(groupId);
                            // membersStr was checked non-empty before the request, so this branch
                            // runs on every 200 result.
                            if (membersStr != null && membersStr.length > 0) {
                                YuntxMsgManger.getInstance(mContext).changeGroupNumber(
                                                LocStringGroupId, members.length,
                                                true,0,null);
                                // One YuntxGroupPersionInfo object is reused: the group id is set
                                // once and only the account changes between saves.
                                YuntxGroupPersionInfo mYuntxGroupPersionInfo=new YuntxGroupPersionInfo();
                                mYuntxGroupPersionInfo.setGroupid(LocStringGroupId);
                                for (int i = 0; i < membersStr.length; i++) {
                                    mYuntxGroupPersionInfo.setImaccount(membersStr[i]);
                                    YuntxMsgManger.getInstance(mContext).saveGroupPersion(mYuntxGroupPersionInfo, 0, null);
                                    
                                }
                                // The parameter named mGroupHandler hides the field, so the
                                // caller's own handler, saved in mMessagechatHandler, is passed
                                // with code 9 instead of this class's relay handler.
                                GroupChangedDescribe.groupNumberChangeDetails(3,
                                		LocStringGroupId, "", membersStr,
                                        9,mMessagechatHandler);
                            }
                        }
                        else {
                            // Failure reports 10012 on the stored UI handler.
                            Message message = new Message();
                            message.what = 10012;
                            mMessagechatHandlerUi.sendMessage(message);
                        }
                    }
                });
    }

    
    /* 重新加载群信息 */
    public void getAllGroup(final Handler mHandler,final String refreshGroupId) {
        // Local groups and discussions are read first and their names cached, so names are
        // available before the server answers; this list is also the baseline for both
        // reconciliation passes below.
        final List<YuntxGroupInfo> groupInfoList = YuntxMsgManger
                .getInstance(Global.getInstance().getContext())
                .getGroupAndDiscusList();
       if (groupInfoList != null) {
	        for (YuntxGroupInfo groupInfo : groupInfoList) {
	        	 YuntxImUtil.groupNameHashmap.put(groupInfo.getGroupid(), groupInfo.getName());
			}
       }
        IMStoreService.instance.getGroups(new IMCommCallbacks.GetGroupsCallback() {
            public void onResult(int result, String msg, long[] groups, long[] lastupdates) {
                if (result == 200) {
                    // Server ids are converted in order, so groupids[i] stays aligned with
                    // lastupdates[i].
                    String[] groupids = new String[groups.length];
                    for (int i = 0; i < groups.length; i++) {
                        groupids[i] =FhimUtils.getLocStringGroupId(groups[i]);
                    }

                    if (groupids != null && groupids.length >= 1) {
                        // 1、处理已经序列到客户端的群列表
                        for (int i = 0; i < groupids.length; i++) {
                            /* 重新加下群详细信息 */
                            boolean isUpdate = true;
                            // A group is fetched again unless a local row has the same id and an
                            // update time equal to the server's lastupdate as a string. Example:
                            // server lastupdate 42 against a local "42" is skipped; "41" or no
                            // matching row triggers getGroupDetail.
                            if (groupInfoList != null) {
                                for (int j = 0; j < groupInfoList.size(); j++) {
                                    if (groupInfoList.get(j).getGroupid()
                                            .equals(groupids[i])
                                            && (lastupdates[i] + "")
                                                    .equals(groupInfoList.get(
                                                            j).getUpdatetime())) {
                                        isUpdate = false;
                                    }
                                }
                            }
                            if (isUpdate) {
                                // No handler, empty refresh id and needComPare false: the row is
                                // saved without comparison and no refresh message is posted.
                                getGroupDetail(groupids[i], null,"",false);
                            }
                        }
                    }
                    // 2、处理本地群列表中，服务器已不包含的群
                    if (groupInfoList != null) {
                        // Each local group missing from the server list is removed locally through
                        // exitImGroup with code 0 and no handler, so no caller is told; an empty
                        // server list removes every local group.
                        for (int i = 0; i < groupInfoList.size(); i++) {
                            boolean isExist = false;
                            for (int j = 0; j < groupids.length; j++) {
                                if (groupInfoList.get(i).getGroupid()
                                        .equals(groupids[j])) {
                                    isExist = true;
                                }
                            }
                            if (isExist == false) {
                                YuntxGroupChange.exitImGroup(Global.getInstance().getContext(), "", groupInfoList.get(i).getGroupid(),
                                        0,null);
                            }
                        }
                    }

                    // 10013 is sent without waiting for the detail work started above, which
                    // threadGroupDetail runs on separate threads; 10014 means the list request
                    // itself failed.
                    if (mHandler != null) {
                        sendHandlerMessage(mHandler,
                                10013, "");
                    }
                }
                else {
                    if (mHandler != null) {
                        sendHandlerMessage(mHandler,
                                10014, "");

                    }
                }
            }
        });
    }
    
    
    /**
     * Rebuilds in-memory flags from the database without fetching details: mute and
     * group-or-discussion flags per group, then the unread mention and reply markers per session,
     * then it fetches the server group list and passes it to deleteNoticegroupFhim.
     */
    public void getAllGroupOnly() {
        List<YuntxGroupInfo> yuntxGroupInfoList = YuntxMsgManger.getInstance(Global.getInstance().getContext())
                .getGroupAndDiscusList();
        if (yuntxGroupInfoList != null) {
            for (YuntxGroupInfo groupInfo : yuntxGroupInfoList) {
                // Flags are stored as the strings "true" or "false": mute when getIsnodisturb is
                // 1, group when getIsdiscuss equals FHISNOTDISCUSS.
                YuntxImUtil.noticeDisturbMap.put(groupInfo.getGroupid(),
                        groupInfo.getIsnodisturb() == 1 ? "true" : "false");
                YuntxImUtil.isGroupHashmap.put(groupInfo.getGroupid(),
                        YuntxGroupInfo.FHISNOTDISCUSS.equals(groupInfo.getIsdiscuss()) ? "true" : "false");
            }
        }
        List<YuntxBaseMsg> groupMsgUnreadList = YuntxMsgManger.getInstance(Global.getInstance().getContext())
                .getGroupMsgUnreadList();
        // The unread list is iterated without a null check, so getGroupMsgUnreadList must return a
        // list. Per session only the first unread message in list order that mentions or replies
        // to this user is kept, since a non-empty entry blocks later ones.
        for (YuntxBaseMsg msg : groupMsgUnreadList) {
            if (YuntxImUtil.jsonisatself(msg.getUserdata())
                    && StringUtils.isEmpty(YuntxImUtil.atmeGroupHashmap
                            .get(msg.getSessionid())) && msg.getIsread() == 0) {
                YuntxImUtil.atmeGroupHashmap.put(msg.getSessionid(),
                        msg.getMessageid());
            }
            if (YuntxImUtil.isReplySelf(msg.getUserdata())
                    && StringUtils.isEmpty(YuntxImUtil.replyMeGroupHashmap
                            .get(msg.getSessionid())) && msg.getIsread() == 0) {
                YuntxImUtil.replyMeGroupHashmap.put(msg.getSessionid(),
                        msg.getMessageid());
            }
        }
        IMStoreService.instance.getGroups(new IMCommCallbacks.GetGroupsCallback() {
            public void onResult(int result, String msg, long[] groups, long[] lastupdates) {
                if (result == 200) {
                    String[] groupids = new String[groups.length];
                    for (int i = 0; i < groups.length; i++) {
                        groupids[i] =FhimUtils.getLocStringGroupId(groups[i]);
                    }
                    // Runs only on 200; on any other result the local notices stay as they are.
                    YuntxGroupChange.deleteNoticegroupFhim(mContext, groupids,0,null);
                }
            }
        });
    }
    
    /**
     * Reports the server group ids as local strings: true with the list on 200, false with null
     * otherwise; listener must be non-null since it is called without a check.
     */
    public void outGetAllGroupOnly(final GetAllGroupIdListener listener) {
        IMStoreService.instance.getGroups(new IMCommCallbacks.GetGroupsCallback() {
            public void onResult(int result, String msg, long[] groups, long[] lastupdates) {
                if (result == 200) {
                    List<String> groupIdList=new ArrayList<String>();
                    String[] ss= new String[groups.length];
                    for (int i = 0; i < groups.length; i++) {
                        groupIdList.add(FhimUtils.getLocStringGroupId(groups[i]));
                    }
                    listener.result(true,groupIdList);
                }
                else {
                    listener.result(false,null);
                }
            }
        });
        
    }

    /**
     * 获取并更新单个群的详情信息
     * 
     * @param locStringroupId
     *            群Id
     * @param mHandler
     */

    public void getGroupDetail(final String locStringroupId,
            final Handler mHandler,final String refreshGroupId,final boolean needComPare) {
        final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);

        // The SDK callback only passes its arguments on to threadGroupDetail, so all database work
        // for the fetched detail happens on a new thread.
        IMStoreService.instance.getGroupDetail(longGroupId,
                new IMCommCallbacks.GetGroupInfoCallback() {
                    public void onResult(int result, String msg, IMCommCallbacks.GroupInfo group) {
                        threadGroupDetail( locStringroupId,  mHandler,refreshGroupId,needComPare,result,  msg,group);
                    }
                });

    }
    
    /**
     * Applies one group's server detail on a new thread. On 200 it updates caches, saves the group
     * row, reconciles the member and Puzzle tables with group.members, updates this user's mute
     * flag and the member count; on 5007 it removes the group locally; any other result may report
     * 10014.
     */
    private void threadGroupDetail(final String locStringroupId, final Handler mHandler,final String refreshGroupId,final boolean needComPare,final int result,final String msg,final IMCommCallbacks.GroupInfo group) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Stored before the result is checked, even when mHandler is null, so cases 15 and
                // 16 target the handler of the most recently started run.
                mGroupNumberHandler = mHandler;
                if ((result == 200) && (group != null)) {
                    // Type "1" is cached as a group ("true"); any other type is cached as "false".
                    YuntxImUtil.groupNameHashmap.put(locStringroupId,group.name);
                    YuntxImUtil.isGroupHashmap
                            .put(locStringroupId, "1".equals(group.type) ? "true" : "false");
                    // 更新界面
                    if (!needComPare) {
                        // Applies only when not comparing: a fetched id equal to a non-zero
                        // LasetGroupId clears the marker and runs updateNoticeGroupName once.
                        if (LasetGroupId == group.groupId
                                && LasetGroupId != 0) {
                            LasetGroupId = 0;
                            YuntxGroupChange.updateNoticeGroupName(0,null);
                        }
                    }

                    /* 更新该对象更新时间 */
                    YuntxGroupInfo groupInfo = YuntxGroupInfo
                            .getGroupInfo(
                                    locStringroupId,
                                    group.name,
                                    group.notice,
                                    group.todo,
                                    group.creator+"",
                                    group.members.length,
                                    YuntxGroupInfo.getMyIsDisturb(
                                            group.members,
                                            group.block_status),group.type,group.rename,group.lastupdate);
                    // With needComPare, omparecIncludeme runs first and the row is saved only when
                    // omparecIncludemeOnly returns true; without it the row is saved
                    // unconditionally.
                    if(needComPare){
                        FhimUtils.omparecIncludeme(group);
                    }
                    /* 更新数据库里的群对象 */
                    if(needComPare){
                        if (FhimUtils.omparecIncludemeOnly(group)) {
                            YuntxGroupChange.saveOrChangeGroupdb(mContext, groupInfo, 0,null);
                        }
                    }else {
                        YuntxGroupChange.saveOrChangeGroupdb(mContext, groupInfo, 0,null);
                    }
                   
                    if(needComPare){
                        // The bare group id is posted on EventBus only for change-triggered
                        // fetches.
                        EventBus.getDefault().post(locStringroupId);
                    }

                    /* 更新成员详细信息 */
                    if (group != null) {

                        // 本地成员列表
                        List<YuntxGroupPersionInfo> groupUserList = YuntxMsgManger
                                .getInstance(mContext).getGroupPersionList(locStringroupId);
                        // Removes local member rows whose account is absent from group.members;
                        // accounts are compared as strings, so member 1024 matches "1024".
                        if (groupUserList != null) {
                            for (int i = 0; i < groupUserList.size(); i++) {
                                boolean isGroupUser = false;
                                for (int j = 0; j < group.members.length; j++) {
                                    if (("" + group.members[j]).equals(groupUserList.get(i).getImaccount())) {
                                        isGroupUser = true;
                                    }
                                }
                                if (isGroupUser == false) {
                                    YuntxMsgManger.getInstance(mContext).deleteGroupPersion("" + groupUserList.get(i).getGroupid(),
                                            groupUserList.get(i).getImaccount(),0,null);
                                }
                            }
                        }
                        
                        // 本地顶替列表
                        List<YuntxGroupPersionInfo> groupUserListPuzzle = YuntxMsgManger.getInstance(mContext).getGroupPuzzle(locStringroupId);
                        // Same reconciliation for the Puzzle list, skipping null entries.
                        if (groupUserListPuzzle != null) {
                            for (int i = 0; i < groupUserListPuzzle.size(); i++) {
                                boolean isGroupUser = false;
                                YuntxGroupPersionInfo yuntxGroupPersionInfo = groupUserListPuzzle.get(i);
                                for (int j = 0; j < group.members.length; j++) {
                                    if ((yuntxGroupPersionInfo!=null)&&("" + group.members[j]).equals(yuntxGroupPersionInfo.getImaccount())) {
                                        isGroupUser = true;
                                    }
                                }
                                if (isGroupUser == false&&(yuntxGroupPersionInfo!=null)) {
                                    YuntxMsgManger.getInstance(mContext).deleteGroupPersionPuzzle("" + yuntxGroupPersionInfo.getGroupid(),yuntxGroupPersionInfo.getImaccount(), 0,null);
                                }
                            }
                        }

                        // 添加新成员
                        if(groupUserList != null && groupUserList.size()>0){
                            // When local member rows exist, only server members missing from them
                            // are inserted one by one.
                            for (int i = 0; i < group.members.length; i++) {
                                boolean isHasUser = false;
                                for (int j = 0; j < groupUserList.size(); j++) {

                                    if (("" + group.members[i]).equals(groupUserList.get(j).getImaccount())) {
                                        isHasUser = true;
                                    }
                                }
                                if (isHasUser == false) {
                                    YuntxGroupChange.saveOrChangeGroupPersiondb(mContext,"" + group.members[i], locStringroupId,0,null);
                                }
                            }
                        }else{
                            // With no local rows, or a null list, the whole members array is saved
                            // in one call.
                            YuntxGroupChange.saveOrChangeGroupPersiondb(mContext, group.members, locStringroupId,0,null);
                        }
                       
                        // 勿扰设置修改
                        for (int i = 0; i < group.members.length; i++) {
                            // Finds this user's index in members and reads block_status at the
                            // same index; the length check avoids reading past a shorter array.
                            // Example: members [5, 7], block_status [0, 1], account "7" gives mute
                            // "true".
                            if (group.block_status.length >= i + 1
                                    && !TextUtils.isEmpty(GlobalConfig.im_account)
                                    && group.members[i] == Integer
                                            .parseInt(GlobalConfig.im_account)) {

                                String oldDisturb = YuntxImUtil.noticeDisturbMap.get(FhimUtils
                                        .getLocStringGroupId(group.groupId));
                                YuntxImUtil.noticeDisturbMap.put(
                                        FhimUtils.getLocStringGroupId(group.groupId),
                                        group.block_status[i] == 1 ? "true"
                                                : "false");
                                // A changed mute flag triggers delNoticeMsgBySessionid with the
                                // fixed session string shown and code 23, which case 23 turns into
                                // the com.fh.im.notice broadcast.
                                if (!YuntxImUtil.noticeDisturbMap.get(
                                        FhimUtils.getLocStringGroupId(group.groupId))
                                        .equals(oldDisturb)) {
                                    YuntxMsgManger
                                            .getInstance(Global.getInstance().getContext())
                                            .delNoticeMsgBySessionid("wozhishiyigeceshi",
                                                    true, 23,
                                                    mGroupHandler,0);
                                }
                            }

                        }

                        /* 更新成员数 */

                        YuntxMsgManger.getInstance(mContext).changeGroupNumber(
                                locStringroupId, group.members.length,
                                16, mGroupHandler);
                    }

                    // After the count update, which carries code 16 and leads through case 16 to
                    // 10018, change-triggered fetches also post case 21 after 500 ms with the
                    // group id, giving both the id and a GroupRefreshEvent.
                    if(needComPare){
                       
                        
                        Message groupmsg = new Message();
                        groupmsg.what = 21;
                        groupmsg.obj=locStringroupId;
                        mGroupHandler.sendMessageDelayed(groupmsg, 500);
                    }
                    
                   
                }
                else if (result == 5007) {
                    // Result 5007 removes the group locally with code 6, which case 6 maps to
                    // 10005 for the stored exit handler.
                    YuntxGroupChange.exitImGroup(mContext, "", locStringroupId, 6,mGroupHandler);
                }
                else {
                    // Other failures send 10014 to mHandler only when refreshGroupId ends with
                    // this group's id, with the stored handler itself as payload; the empty
                    // refreshGroupId that getAllGroup and groupChanged pass sends nothing.
                    if (org.apache.commons.lang.StringUtils
                            .isNotEmpty(refreshGroupId)
                            && refreshGroupId.endsWith(locStringroupId)) {
                        sendHandlerMessage(mHandler,
                                10014,
                                mGroupNumberHandler);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 退出群
     * 
     * @param locStringroupId
     *            群Id
     * @param mHandler
     */

    public void quitGroup(final String locStringroupId, final Handler mHandler) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric
        // GlobalConfig.im_account, before the notice or the request is sent.
        final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
        final int[] members = new int[1];
        members[0] = Integer.parseInt(GlobalConfig.im_account);
        // The group hears of the leave while this user is still in it; the leave request queues after the notice.
        ImCoreHelperManger.getInstance().sendMessage_Notice(GlobalConfig.im_account, locStringroupId,
                GlobalConfig.user_displayname + Utils.getString(R.string.im_groupmessage_exitgroup), "");
        // The removal request lists only this user's own account.
        IMStoreService.instance.reqRemoveGroupMember(longGroupId, members,
                new IMStoreCallback.GroupRemoveMemberCallback() {
                    public void onGroupRemoveMember(int result, long groupId) {
                        // On 200 the leave notice is recorded with type 5, then exitImGroup with
                        // code 6 clears local data and case 6 sends 10005; any other result sends
                        // 10006.
                        if (result == 200) {
                            // 处理通知提示
                            mExiteGroupUserHandler = mHandler;

                            /*退出群聊删除数据库对应记录*/
                            GroupChangedDescribe.groupNumberChangeDetail(
                                    5, locStringroupId, IMUtil.getMineLoginName(),
                                    GlobalConfig.im_account,0,null);
                            // Same removal path as the 5007 case in threadGroupDetail, so both end
                            // in 10005 for mExiteGroupUserHandler.
                            YuntxGroupChange.exitImGroup(mContext, "", locStringroupId, 6,mGroupHandler);
                        }
                        else {
                            sendHandlerMessage(mHandler,
                                    10006, "");
                        }
                    }
                });

    }

    /**
     * 改变群名称
     * 
     * @param mContext
     * 
     * @param locStringroupId
     *            群Id
     * @param newName
     *            新群名称
     * @param groupInfo
     * @param mHandler
     */

    public void changeGroupName(final Context mContext,
            final String locStringroupId, final String newName,
            final GetIMGroupResponse.IMGroupInfo groupInfo, final Handler mHandler) {
        // groupInfo is changed in place to RENAME_DO before the payload is built, so the caller's
        // object keeps that flag even if the request fails.
        final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);

        groupInfo.reName = YuntxGroupInfo.RENAME_DO;

        // createGroupProp gets an empty notice here, while changeGroupNotice passes the new
        // notice.
        IMStoreService.instance.reqSetGroupProp(longGroupId,
                newName,FhimUtils.createGroupProp(groupInfo, ""),
                new IMStoreCallback.SetGroupNameCallback() {
                    public void onResult(int result, long groupId) {
                        ImLogUtil
                                .getInstance()
                                .getLogger()
                                .d(TAG + ":修改群信息onModifyGroupComplete—"
                                        + result);
                        // On 200 the name cache is updated and both rename notices are recorded,
                        // then the row is rewritten with code 8, which case 8 turns into a delayed
                        // 10007 for the stored change handler.
                        if (result == 200) {
                            mChangeGroupHandler = mHandler;
                            YuntxImUtil.groupNameHashmap.put(locStringroupId,newName) ;
                            GroupChangedDescribe.getHelper().refreshGroupName(
                                    FhimUtils
                                            .getLocStringGroupId(groupId),
                                    newName);
                            GroupChangedDescribe.getHelper().refreshCreateGroupName(FhimUtils
                                    .getLocStringGroupId(groupId),
                                    newName);

                            // The row is rebuilt from the stored one with only the name replaced
                            // and -1 as update time; its fields are read without a null check, so
                            // getGroupByGroupId must find the group.
                            YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger
                                    .getInstance(mContext).getGroupByGroupId(
                                            locStringroupId);

                            YuntxGroupInfo groupInfo = YuntxGroupInfo
                                    .getGroupInfo(locStringroupId, newName, mYuntxGroupInfo
                                            .getDeclared(), mYuntxGroupInfo
                                            .getGrouptodo(), mYuntxGroupInfo
                                            .getOwner(), mYuntxGroupInfo.getCount(),
                                            mYuntxGroupInfo.getIsnodisturb(),
                                            mYuntxGroupInfo.getIsdiscuss(),
                                            mYuntxGroupInfo.getRename(),-1);
                            // 处理通知提示 
                            YuntxGroupChange.saveOrChangeGroupdb(mContext, groupInfo, 8, mGroupHandler);
                            /* 修改最近列表名称 */
                            YuntxNoticeMsg nm=new YuntxNoticeMsg();
                            
                            // The recent-session entry for this id, if one exists, gets the new
                            // name so the chat list shows it.
                            YuntxNoticeMsg mYuntxNoticeMsg = YuntxMsgManger
                                    .getInstance(mContext).getSessionNoticeById(
                                            locStringroupId,0);
                            if (mYuntxNoticeMsg != null) {
                            	mYuntxNoticeMsg.setSessionname(newName + "");
                                YuntxMsgManger.getInstance(mContext).updateNoticeMessage(
                                		mYuntxNoticeMsg, true,0,null,0);
                            }

                        }
                        else {
                            // Failure sends 10008; the change handler field is left as it was.
                            sendHandlerMessage(mHandler,
                                    10008,
                                    "");
                        }

                    }
                });
    }

    /**
     * 改变群公告
     * 
     * @param mContext
     * @param locStringroupId
     *            群Id
     * @param notice
     *            新群公告
     * @param groupInfo
     * @param mHandler
     */

    public void changeGroupNotice(Context mContext,
            final String locStringroupId, final String notice,
            final GetIMGroupResponse.IMGroupInfo groupInfo, final Handler mHandler) {
        // The current name is captured and sent unchanged; only the notice in the properties
        // differs.
        final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
        final String name = groupInfo.name;
        
        IMStoreService.instance.reqSetGroupProp(longGroupId,
                groupInfo.name,FhimUtils.createGroupProp(groupInfo, notice),
                new IMStoreCallback.SetGroupNameCallback() {
                    public void onResult(int result, long groupId) {
                        ImLogUtil
                                .getInstance()
                                .getLogger()
                                .d(TAG + ":修改群信息onModifyGroupComplete—"
                                        + result);
                        if (result == 200) {
                            // On 200 the notice change is recorded, then the row is rewritten with
                            // the captured name and new notice, keeping the other stored fields,
                            // and code 8 leads to a delayed 10007.
                            mChangeGroupHandler = mHandler;

                            GroupChangedDescribe.getHelper().refreshNewNoice(
                                    FhimUtils
                                            .getLocStringGroupId(groupId),
                                    notice);

                            YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger
                                    .getInstance(mContext).getGroupByGroupId(
                                            locStringroupId);

                            YuntxGroupInfo groupInfo = YuntxGroupInfo
                                    .getGroupInfo(locStringroupId, name, notice,
                                    		mYuntxGroupInfo.getGrouptodo(), mYuntxGroupInfo
                                            .getOwner(), mYuntxGroupInfo.getCount(),mYuntxGroupInfo.getIsnodisturb(),mYuntxGroupInfo.getIsdiscuss(),mYuntxGroupInfo.getRename(),-1);
                            // 处理通知提示
                            YuntxGroupChange.saveOrChangeGroupdb(mContext, groupInfo, 8, mGroupHandler);
                            // setmDiscusName may then rename the discussion from the notice text,
                            // when this user owns a discussion that is still RENAME_UNDO; that
                            // rename passes a null handler.
                            setmDiscusName(mYuntxGroupInfo, notice);
                            

                        }
                        else {
                            sendHandlerMessage(mHandler,
                                    10008,
                                    "");
                        }

                    }
                });
    }
    
    /**
     * 改变群拥有者
     * 
     * @param mContext
     * @param locStringroupId
     *            群Id
     * @param ownerAcount
     *            新拥有者账号
     * @param ownerName
     *            新拥有者名称
     * @param groupInfo
     * @param mHandler
     */

    public void changeGroupeOwner(final Context mContext,
           final String locStringroupId, final String ownerAcount, final String ownerName,
            final GetIMGroupResponse.IMGroupInfo groupInfo, final Handler mHandler) {
        // reqSetGroupOwner sends the current name, the new owner account and properties built with
        // an empty notice.
        final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
        final String name = groupInfo.name;
       
        IMStoreService.instance.reqSetGroupOwner(longGroupId,
                groupInfo.name, ownerAcount,FhimUtils.createGroupProp(groupInfo, ""),
                new IMStoreCallback.SetGroupNameCallback() {
                    public void onResult(int result, long groupId) {
                        ImLogUtil
                                .getInstance()
                                .getLogger()
                                .d(TAG + ":修改群信息onModifyGroupComplete—"
                                        + result);
                        if (result == 200) {
                          
                            // The owner-change notice is recorded before the row is rewritten with
                            // ownerAcount as owner, keeping the other stored fields; code 20 leads
                            // to a debounced 10019.
                            GroupChangedDescribe.getHelper().refreshGroupOwner(locStringroupId, ownerName);
                            
                            mChangeGroupHandler = mHandler;

                            YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger
                                    .getInstance(mContext).getGroupByGroupId(
                                            locStringroupId);

                            YuntxGroupInfo groupInfo = YuntxGroupInfo
                                    .getGroupInfo(locStringroupId, name, mYuntxGroupInfo
                                            .getDeclared(),mYuntxGroupInfo
                                            .getGrouptodo(), ownerAcount, mYuntxGroupInfo.getCount(),mYuntxGroupInfo.getIsnodisturb(),mYuntxGroupInfo.getIsdiscuss(),mYuntxGroupInfo.getRename(),-1);
                            YuntxGroupChange.saveOrChangeGroupdb(mContext, groupInfo, 20, mGroupHandler);

                        }
                        else {
                            // Failure sends 10020, the same code changeDiscussToGroup uses for
                            // failure.
                            sendHandlerMessage(mHandler,
                                    10020,
                                    "");
                        }

                    }
                });
    }
    
    /**
     * 讨论组升级为群
     * @param mContext
     * @param locStringroupId
     * @param groupInfo
     * @param mHandler
     */
    public void changeDiscussToGroup(final Context mContext,
            final String locStringroupId,
            final GetIMGroupResponse.IMGroupInfo groupInfo, final Handler mHandler) {
        // Both the numeric id and the payload are prepared before the request; the callback then
        // updates the local row.
        final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
        // isdiscuss is set to "1" on the caller's object before the properties payload is built
        // from it.
        groupInfo.isdiscuss="1";
         
        IMStoreService.instance.reqDisToGroup(longGroupId,
                groupInfo.name,FhimUtils.createGroupProp(groupInfo, ""),
                new IMStoreCallback.SetGroupNameCallback() {
                    public void onResult(int result, long groupId) {
                        ImLogUtil
                                .getInstance()
                                .getLogger()
                                .d(TAG + ":修改群信息onModifyGroupComplete—"
                                        + result);
                        if (result == 200) {
                          
                            GroupChangedDescribe.getHelper().refreshDisToGroup(locStringroupId);
                            
                            mChangeGroupHandler = mHandler;
                            YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger
                                    .getInstance(mContext).getGroupByGroupId(
                                            locStringroupId);
                            // The local row read here must exist, since it is used without a null
                            // check; its isdiscuss is set to "2" before the row is rebuilt and
                            // saved with code 10021, which is relayed to the caller unchanged.
                            mYuntxGroupInfo.setIsdiscuss("2");
                            YuntxGroupInfo groupInfo = YuntxGroupInfo
                                    .getGroupInfo(locStringroupId, mYuntxGroupInfo.getName(), mYuntxGroupInfo
                                            .getDeclared(),mYuntxGroupInfo
                                            .getGrouptodo(), mYuntxGroupInfo.getOwner(), mYuntxGroupInfo.getCount(),mYuntxGroupInfo.getIsnodisturb(),mYuntxGroupInfo.getIsdiscuss(),mYuntxGroupInfo.getRename(),-1);
                            YuntxGroupChange.saveOrChangeGroupdb(mContext, groupInfo, 10021, mGroupHandler);

                        }
                        else {
                            // Failure sends 10020, shared with the owner change.
                            sendHandlerMessage(mHandler,
                                    10020,
                                    "");
                        }

                    }
                });
    }

    /**
     * 改变消息免打扰设置
     * 
     * @param locStringroupId
     * @param status
     * @param handler
     * @param isGroup
     */
    public void changeGroupDisaturb(final String locStringroupId,
            final int status, final Handler handler,boolean isGroup) {
        // isGroup selects the group route through the IM store service; otherwise the id is
        // treated as a single-chat session and sent to the MOS server.
        if(isGroup){
            changeGroupsDisaturb(locStringroupId, status, handler);
        }else {
            changePersionDisaturb(locStringroupId, status, handler);
        }
    }
    
    /** 单聊勿扰 */
    public void changePersionDisaturb(final String locStringroupId, final int status, final Handler handler){
        // The blocking HTTP request runs on its own thread; results reach the caller through
        // handler messages.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Client aimed at Constants.MOSURL with JSON format; the request carries the
                // session id and the status as a string, so 1 becomes "1".
                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null, "json", false);
                ImSetUndisturbRequest request = new ImSetUndisturbRequest(locStringroupId, status + "");
                try {
                    ImSetUndisturbResponse response = client.execute(request);
                    if (response != null) {
                        String code = response.getCode();
                        // Code "1", compared ignoring case, means success, and the returned
                        // account is mapped to request.flag in imPersionDisturbMap. Any other code
                        // or a null response gives NOTDISTURB_ERROR; an exception gives 10010, the
                        // code the group path uses for failure.
                        if ("1".equalsIgnoreCase(code)) {
                            sendHandlerMessage(handler, Constants.NOTDISTURB_OK, "");
                            FhimMessageListener.imPersionDisturbMap.put(response.getImAccount(), request.flag);
                        } else {
                            sendHandlerMessage(handler, Constants.NOTDISTURB_ERROR, "");
                        }
                    } else {
                        sendHandlerMessage(handler, Constants.NOTDISTURB_ERROR, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendHandlerMessage(handler, 10010, "");
                }

            }
        }.start();
    }
    
    /** 群聊勿扰 */
    public void changeGroupsDisaturb(final String locStringroupId, final int status, final Handler handler) {
        // Unlike changePersionDisaturb, this path relies on the store service callback rather than
        // a thread of its own.
        final Long longGroupId = FhimUtils.getLongGroupId(locStringroupId);
        IMStoreService.instance.reqSetGroupBlockStatus(longGroupId, status,
                new IMStoreCallback.SetGroupBlockStatusCallback() {
                    public void onResult(int result, long groupId) {
                        // On 200 the handler is stored, the database flag becomes 1 only for
                        // status 1 and 0 for any other status, with code 12 leading to a delayed
                        // 10009, and the in-memory flag becomes "true" or "false" by the same
                        // rule; otherwise 10010 is sent.
                        if (result == 200) {
                            mDisturbGroupHandler = handler;
                            YuntxMsgManger
                                    .getInstance(mContext)
                                    .updateGroupDisturb(locStringroupId,status == 1 ? 1 : 0,12, mGroupHandler);
                            YuntxImUtil.noticeDisturbMap.put(locStringroupId,
                                    status == 1 ? "true" : "false");
                        }
                        else {
                            sendHandlerMessage(handler,
                                    10010, "");

                        }
                    }
                });
    }

    /**
     * 群组信息变更通知，建议开发者更新群信息
     * 
     * @param groupId
     *            群组的id
     */
    public void groupChanged(String groupId) {
        // Fetches with needComPare true, so the row is saved only when omparecIncludemeOnly
        // agrees, and the id is posted on EventBus and followed by a delayed refresh.
        getGroupDetail(groupId, null,"",true);
    }

    /** 更改讨论组名字 */
    private void setmDiscusName(YuntxGroupInfo yuntxGroupInfo,String notice) {
        // Wraps the notice text as a group message for this group so setDiscusName can apply its
        // naming rules; the body type is left unset here.
        if (yuntxGroupInfo != null) {
            YuntxBaseMsg base= new YuntxBaseMsg();
            base.setGroup(true);
            base.setSessionid(yuntxGroupInfo.getGroupid());
            base.setText(notice);
            setDiscusName(base);
        }
    }

    /**
     * Names a discussion after a message and renames it through changeGroupName, only when this
     * user owns it, it is a discussion (FHISDISCUSS) and it is still RENAME_UNDO. Text body types
     * 1, 17 and 5 use the text; the file types listed use the file name.
     */
    public void setDiscusName(YuntxBaseMsg baseMsg) {
        if (baseMsg != null && baseMsg.isGroup()) {
            YuntxGroupInfo groupInfo = myGroupHashMap.get(baseMsg
                    .getSessionid());
            if (groupInfo == null) {
                groupInfo = YuntxMsgManger.getInstance(mContext)
                        .getGroupByGroupId(baseMsg.getSessionid());
            }
            String discussName = "";
            if (groupInfo != null
                    && groupInfo.getOwner().equals(
                            IMUtil.getMineLoginName())
                    && YuntxGroupInfo.FHISDISCUSS.equals(groupInfo
                            .getIsdiscuss())
                    && groupInfo.getRename() == YuntxGroupInfo.RENAME_UNDO) {
                if (baseMsg.getMessagebodytype() == 1
                        || baseMsg.getMessagebodytype() == 17
                        || baseMsg.getMessagebodytype() == 5) {
                    // Text longer than 30 characters is cut, so a 45-character message gives its
                    // first 30 characters.
                    if (baseMsg.getText().length() > 30) {
                        discussName = baseMsg.getText().substring(0, 30);
                    }
                    else {
                        discussName = baseMsg.getText();
                    }
                }
                else if (baseMsg.getMessagebodytype() == 3
                        || baseMsg.getMessagebodytype() == 2
                        || baseMsg.getMessagebodytype() == 4
                        || baseMsg.getMessagebodytype() == 15
                        || baseMsg.getMessagebodytype() == 13
                        || baseMsg.getMessagebodytype() == 16
                        || baseMsg.getMessagebodytype() == 22
                        || baseMsg.getMessagebodytype() == 21) {
                    if (StringUtil.isNotEmpty(baseMsg.getFilename())) {
                        // Names up to 20 characters are used whole. Example:
                        // "abcdefghijklmnopqrstuvwxyz.pdf" is 30 characters with the dot at index
                        // 26, so the part before it is cut to "abcdefghijklmnopqrst" and ".pdf" is
                        // appended, 24 characters; without a dot the first 20 characters are used.
                        if (baseMsg.getFilename().length() <= 20) {
                            discussName = baseMsg.getFilename();
                        }
                        else {
                            int num = baseMsg.getFilename().lastIndexOf(
                                    ".");
                            if (num < 0) {
                                discussName = baseMsg.getFilename()
                                        .substring(0, 20);
                            }
                            else {
                                String fileName = baseMsg.getFilename()
                                        .substring(0, num);
                                if (fileName.length() > 20) {
                                    fileName = fileName.substring(0, 20);
                                }
                                discussName = fileName
                                        + baseMsg.getFilename().substring(num);
                            }
                        }
                    }
                }
            }
            // A long extension can push a file-based name past 30, so it is cut again. groupInfo
            // is non-null whenever discussName is set, because the branch above checked it; the
            // rename passes a null handler, so its result is not reported.
            if(!TextUtils.isEmpty(discussName)){
                if (discussName.length() > 30) {
                    discussName = discussName.substring(0, 30);
                }
                changeGroupName(mContext, groupInfo.getGroupid(),
                        discussName, IMUtil
                                .getMosGroupByGroupInfo(groupInfo), null);
            }
        }
    }

    /**
     * A null target handler drops the message, which is how operations called without a handler
     * skip reporting.
     */
    private void sendHandlerMessage(Handler mHandler, int msgWhat,
            Object mobject) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = msgWhat;
            msg.obj = mobject;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Removes any pending message with the same code before posting with a one-second delay, so
     * repeated triggers within a second give one delivery a second after the last. Example: calls
     * at 0 ms and 400 ms deliver once at about 1400 ms.
     */
    private void sendHandlerDelayMessage(Handler mHandler, int msgWhat,
            Object mobject) {
        if (mHandler != null) {
            mHandler.removeMessages(msgWhat);
            Message msg = new Message();
            msg.what = msgWhat;
            msg.obj = mobject;
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }
}
