/*
 * Adapts the ImCoreHelper interface to this IM backend by forwarding each call to another
 * singleton. Message sending, read receipts and revoke go to FhimMessage_send; group operations go
 * to FhGroupManger; login goes to MyFhImCoreHelper; logout and relogin go to FhImloginUtil;
 * document download goes to FhimUtils. Apart from its lazily created singleton, the class holds no
 * state, so callers reach it through getInstance. initImSdk is the only method with logic of its
 * own, and the order of its steps matters. Every interface method returns void, so group results
 * come back through the Handler or listener the caller passes in.
 */
package com.welmerex.im.fhim;

import android.content.Context;
import android.os.Handler;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imbase.BaseImCoreHelper;
import com.welmerex.im.imbase.ImCoreHelper;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.imgroup.GetAllGroupIdListener;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.contact.response.GetIMGroupResponse;

import java.util.List;

public class FhImCoreHelperImpl extends BaseImCoreHelper implements ImCoreHelper {
    /**
     * Lazily created single instance; it stays null until getInstance is first called.
     */
    private static FhImCoreHelperImpl instance = null;
    /**
     * The constructor is private, so getInstance is the only way to obtain an instance.
     */
    private FhImCoreHelperImpl() {
    }
    /**
     * Re-checks null while holding the class lock, so two threads that both see null in
     * getInstance still create only one object.
     */
    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new FhImCoreHelperImpl();
        }
    }
    /**
     * The null check outside the lock skips synchronisation once the instance exists; only the
     * first calls pay for syncInit.
     */
    public static FhImCoreHelperImpl getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }
    @Override
    public void initImSdk() {
        ImLogUtil.getInstance().getLogger().d("initimsdk 开始");
        // Runs before any SDK set-up, so local private messages are removed before the IM layer
        // can load or show them. Only the exact string "0" triggers the purge; any other policy
        // value, including an empty one, keeps the messages.
        if(("0").equals(GlobalSet.policy.privatemsg)){//私密消息策略关闭时删除本地私密消息
            YuntxMsgManger.getInstance(Global.getInstance().getContext()).delNoticePrivateMsg();
        }
        // The returned instance is discarded; the call only makes sure the MessageManger singleton
        // exists before the SDK is initialised below.
        MessageManger.getInstance();
        // SDK initialisation is the last step, after the private-message purge and the manager
        // set-up above.
        MyFhImCoreHelper.getInstance().initImSdk();
    }
    @Override
    public void imLogin() {
        // Login goes to MyFhImCoreHelper, while logout and relogin below go to FhImloginUtil, so a
        // change to the login flow may have to touch both classes.
        MyFhImCoreHelper.getInstance().imLogin();
    }
    @Override
    public void imLogout() {
        FhImloginUtil.getInstance().imLogout();
    }

    @Override
    public void imReLogin() {
        // FhImloginUtil.imreLogin acts only while its listener reports a logged-in state, so this
        // call does nothing after imLogout.
        FhImloginUtil.getInstance().imreLogin();
    }

    @Override
    public void sendMessage_Txt(String im_account,String sessionId, String content, String userdate, int isPrivate) {
        // isPrivate is passed through unchanged as an int flag; the sender decides how to treat
        // it.
        FhimMessage_send.getInstance().sendTextMessage(im_account,sessionId, content, userdate,isPrivate);
    }

    @Override
    public void sendMessage_Notice(String im_account,String sessionId, String content, String userdate) {
        FhimMessage_send.getInstance().sendNoticeTextMessage(im_account,sessionId, content, userdate);
    }

    @Override
    public void sendMessage_Txt_html(String im_account, String sessionId, String content, String userdate,  SendMessageListener listener) {
        // Unlike the other send methods, this one takes a SendMessageListener, so the caller
        // learns the outcome through that callback.
        FhimMessage_send.getInstance().sendTextMessageHtml5(im_account,sessionId, content,userdate, listener);
    }

    @Override
    public void sendMessage_Image(String im_account, String sessionid, String filePath, boolean isOrigal,int isPrivate,String fileContent) {
        FhimMessage_send.getInstance().sendImageMessage(im_account, sessionid, filePath, isOrigal,isPrivate,fileContent);
    }

    @Override
    public void sendMessage_File(String im_account, String sessionid, String filePath,boolean isEncryptFile,String fileContent) {
        FhimMessage_send.getInstance().sendFileMessage(im_account, sessionid, filePath,isEncryptFile,fileContent);
    }

    @Override
    public void stopSendMessage_File(String messageId) {
        // Looks up the file transfer by messageId, so the id must be the one used when the file
        // was sent.
        FhimMessage_send.getInstance().stopSendMessage_File(messageId);
    }

    @Override
    public void sendMessage_ResendFile(String im_account, String sessionid, YuntxBaseMsg msg) {
        // Resends from an existing YuntxBaseMsg instead of a file path, so the stored message
        // record drives the retry.
        FhimMessage_send.getInstance().sendFileMessage_Resend(im_account,sessionid, msg);
    }

    @Override
    public void sendMessage_FileTrans(String im_account, String sessionid, String filePath, String contnet,boolean isEncryptFile) {
        FhimMessage_send.getInstance().sendMessage_FileTrans(im_account,sessionid, filePath, contnet,isEncryptFile);
    }

    @Override
    public void sendMessage_ShortVideo(String im_account,String sessionId, String filePath, String thumbnailPath,String fileContent) {
        FhimMessage_send.getInstance().sendShortVideoMessage(im_account,sessionId, filePath,thumbnailPath,fileContent);
    }

    @Override
    public void sendMessage_Video(String im_account, String sessionid, String filePath, String thumbnailPath, String duration,boolean isTrans,String fileContent) {
        FhimMessage_send.getInstance().sendVideoMessage(im_account,sessionid, filePath, thumbnailPath,duration,isTrans,fileContent);
    }

    @Override
    public void sendMessage_Voice(String im_account,String sessionid, int time, String filePath,int isPrivate) {
        FhimMessage_send.getInstance().sendVoiceMessage(im_account,sessionid, time, filePath,isPrivate);
    }

    @Override
    public void sendMessage_cloudfile(String im_account, String sessionId, String content, String userdate,int isPrivate) {
        FhimMessage_send.getInstance().sendMessage_cloudFile(im_account,sessionId, content, userdate,isPrivate);
    }

    @Override
    public void sendMessage_Share(String im_account, String sessionId, String content, String userdata,int isPrivate) {
        FhimMessage_send.getInstance().sendMessage_share(im_account,sessionId, content, userdata,isPrivate);
    }

    @Override
    public void sendMessage_voiceCall(String im_account, String sessionId, String content, int isPrivate) {
        FhimMessage_send.getInstance().sendMessage_VoiceCall(im_account,sessionId, content, isPrivate);
    }

    @Override
    public void sendMessage_videoCall(String im_account, String sessionId, String content,int isPrivate) {
        FhimMessage_send.getInstance().sendMessage_VideoCall(im_account,sessionId, content, isPrivate);
    }

    @Override
    public void sendMessage_emoji(String im_account, String sessionId,String filePath, String content, String firstFramePath,int isPrivate,String fileContent) {
        FhimMessage_send.getInstance().sendMessage_emoji(im_account,sessionId, filePath, content,firstFramePath,isPrivate,fileContent);
    }

    @Override
    public void sendMessage_FhEmoji(String im_account, String sessionId, String content, int isPrivate) {
        FhimMessage_send.getInstance().sendMessage_FhEmoji(im_account,sessionId, content, isPrivate);
    }

    @Override
    public void sendMessage_FhMoreToMore(List<YuntxBaseMsg> yuntxBaseMsgsList, List<String> accountList) {
        FhimMessage_send.getInstance().sendMessage_FhMoreToMore(yuntxBaseMsgsList, accountList);
    }

    @Override
    public void downloadDocument(YuntxBaseMsg notice) {
        FhimUtils.downloadDoc(notice);
    }

    @Override
    public void createGroup(boolean isEmptyNmae, String groupName, String groupDeclare, int groupTpye, int groupPermission, boolean isDismiss, int groupcontent, String[] member, Handler mHandler, String[] names) {
        // Forwards the name flags, declaration, members, dismiss flag and handler, with an empty
        // string in the fourth position; the outcome is posted to mHandler.
        FhGroupManger.getInstance().doCreateGroup(isEmptyNmae, groupName, groupDeclare, "", member,isDismiss,mHandler);
    }

    @Override
    public void delGroup(String groupId, Handler mHandler) {
        FhGroupManger.getInstance().delGroup(groupId,mHandler);
    }

    @Override
    public void getAllGroup(Handler mHandler,String refreshGroupId) {
        // Passes refreshGroupId through to FhGroupManger, where it can name a group to refresh
        // along with the full list.
        FhGroupManger.getInstance().getAllGroup(mHandler,refreshGroupId);

    }

    @Override
    public void getGroupInfo(String groupid, Handler mHandler, String refreshGroupId) {
        // The detail request is always made with false as its last argument.
        FhGroupManger.getInstance().getGroupDetail(groupid,mHandler,refreshGroupId,false);
    }

    @Override
    public void addGroupMember(String groupId, String reason, int confirm, String[] members, Handler mGroupHandler, Handler uiHandler) {
        FhGroupManger.getInstance().addGroupMembers(groupId,reason,confirm,members,mGroupHandler,uiHandler);
    }

    @Override
    public void removeGroupMember(String groupid, String member, Handler mHandler) {
        FhGroupManger.getInstance().rmoveGroupMember(groupid,member,mHandler);

    }

    @Override
    public void quitGroup(String groupId, Handler mHandler) {
        FhGroupManger.getInstance().quitGroup(groupId,mHandler);
    }

    @Override
    public void outCreateGroup(String[] memberNames, String groupId, String groupNotice, String todoParam, String[] member, CreatGroupListener Listener) {
        FhGroupManger.getInstance().outCreateGroup(memberNames,groupId,groupNotice,todoParam,member,Listener);
    }

    @Override
    public void outGetAllGroupId(GetAllGroupIdListener listener) {
        // The outGetAllGroupId request is served by outGetAllGroupOnly, and the result goes to the
        // listener rather than to a Handler.
        FhGroupManger.getInstance().outGetAllGroupOnly(listener);
    }

    @Override
    public void changeGroupName(Context mContext, String groupId, String newName, GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler) {
        FhGroupManger.getInstance().changeGroupName(mContext,groupId,newName,groupInfo,mHandler);

    }

    @Override
    public void changeGroupNotice(Context mContext, String groupId, String newNotice, GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler) {
        FhGroupManger.getInstance().changeGroupNotice(mContext,groupId,newNotice,groupInfo,mHandler);

    }

    @Override
    public void changeGroupOwner(Context mContext, String groupId, String toImaccount, String ownerName, GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler) {
        FhGroupManger.getInstance().changeGroupeOwner(mContext,groupId,toImaccount,ownerName,groupInfo,mHandler);
    }

    @Override
    public void changeDiscussToGroup(final Context mContext, final String groupId, final GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler) {
        // The final parameters are only passed through; FhGroupManger does the conversion and
        // reports through mHandler.
        FhGroupManger.getInstance().changeDiscussToGroup(mContext,groupId,groupInfo,mHandler);

    }

    @Override
    public void changeGroupDisturb(String groupId, int status, Handler handler, boolean isGroup) {
        // isGroup is forwarded, so one call covers do-not-disturb for both groups and non-group
        // sessions.
        FhGroupManger.getInstance().changeGroupDisaturb(groupId,status,handler,isGroup);
    }

    @Override
    public void sendMessageInput(String im_account, String sessionId, String content, String userdate) {

        FhimMessage_send.getInstance().sendMessage_input(im_account,sessionId, content, userdate);
    }

    @Override
    public void setMsgOtherReaded(String sessionid, String messageId, int isPrivate) {
        // Marks one message, identified by its string id, as read by the other party.
        FhimMessage_send.getInstance().sendMessage_MessageOtherRead(sessionid,messageId,isPrivate);
    }

    @Override
    public void setMsgSelfReaded(String sessiond, long[] msgSelf, int isPrivate) {
        // Unlike setMsgOtherReaded, this takes an array of long ids, so several of one's own
        // messages can be marked read in one call.
        FhimMessage_send.getInstance().sendMessage_MessageSeltRead(sessiond, msgSelf,isPrivate);
    }

    @Override
    public void sendReviseMessage(String sessionId, String messageId, int isPrivate) {
        // Revokes one of the user's own sent messages in the given session.
        FhimMessage_send.getInstance().sendMessage_ReviseSelfMessage(sessionId, messageId,isPrivate);
    }


}
