/*
 * Gives the rest of the app one entry point for instant messaging: a lazily created singleton
 * whose methods forward to an ImCoreHelper implementation. Every forwarding call first goes
 * through getImCoreHelper, which asks FhImCoreHelperFactory for an implementation, so the factory
 * decides which helper serves each call. Some wrappers fill in defaults before forwarding, such as
 * an empty fileContent, the account from GlobalConfig or a private flag of 0, and a few check
 * their input first. initImData keeps the IM type stored in shared preferences in step with
 * GlobalConfig.im_isusable and wipes stored messages when the two differ.
 */
package com.welmerex.im.imbase;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.im.fhim.FhImCoreHelperFactory;
import com.welmerex.im.fhim.SendMessageListener;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.imgroup.GetAllGroupIdListener;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.util.List;

public class ImCoreHelperManger {

    /**
     * Created on first use by getInstance; the constructor is private, so this is the only
     * instance.
     */
    private  static  ImCoreHelperManger instance = null;
    // 是否启用im,默认开启，true
    public static boolean isFhim = true;
    // 是否是使用https登录，默认为false
    public static boolean ishttps = false;
    /**
     * Shared-preferences key holding the IM type value seen at the last initImData run.
     */
    private static String IMTYPE = "im_type";
    /**
     * Value read back when nothing has been stored yet, so a first run compares
     * GlobalConfig.im_isusable against "1".
     */
    private final String DEFAULTTPYE = "1";
    private ImCoreHelperManger(){

    }

    /**
     * Synchronized and re-checks for null, so two threads that both saw null in getInstance still
     * end up with a single instance.
     */
    private synchronized static void syncInit() {
        if (instance == null) {
            instance = new ImCoreHelperManger();
        }
    }

    /**
     * The unsynchronized null check skips the lock once the instance exists; only the first calls
     * go through syncInit.
     */
    public static ImCoreHelperManger getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    /**
     * Overwritten on every getImCoreHelper call, so it only holds whatever the factory returned
     * most recently.
     */
    private static ImCoreHelper mImCoreHelper =null;
    public  ImCoreHelper  getImCoreHelper(){
        // Called by every forwarding method, so the factory is consulted on each IM operation
        // instead of once.
        mImCoreHelper = FhImCoreHelperFactory.getInstance().produce();
        return mImCoreHelper;
    }

    public void initImsdk(){
        getImCoreHelper().initImSdk();
    }

    /**
     * 初始化im数据
     */
    public void initImData(){
        // Only ever sets the flag to true; any other value leaves isFhim as it was, which defaults
        // to true.
        if ("3".equals(GlobalConfig.im_isusable)){
            isFhim = true;
        }
        SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(Global
                .getInstance().getContext());
        // Reads the type saved by the previous run, or "1" if none was saved.
        String imType = sph.getString(IMTYPE,DEFAULTTPYE);
        // When the saved type differs from the current one, all stored IM messages are deleted.
        // For example, a saved "1" with a current "3" triggers the wipe; the "3" is then stored,
        // so the next run with "3" keeps the data.
        if(!imType.equals(GlobalConfig.im_isusable)){
            ImLogUtil.getInstance().getLogger().d("initImData"+"清空im消息"+imType+GlobalConfig.im_isusable);
            // 清空im消息
            YuntxMsgManger.getInstance(
                    Global.getInstance().getContext()).deleteAllData(0,null);
        }
        // Saved after the comparison, so the following run compares against this run's type.
        sph.putString(IMTYPE,GlobalConfig.im_isusable);
        // 清除私密聊天记录
        ImMsgModify.deletePrivateHisMessage(1);
    }

    public  void imLogin(){
        getImCoreHelper().imLogin();
    }

    public  void imLogout(){
        getImCoreHelper().imLogout();
    }

    public void imreLogin(){
        getImCoreHelper().imReLogin();
    }

    // 文本消息
    public void sendMessage_Txt(String im_account, String sessionId,
            String content, String userdate,int isPrivate) {
        getImCoreHelper().sendMessage_Txt(im_account,sessionId,content,userdate,isPrivate);
    }

    //html文本消息
    public void sendMessage_Text_html(String sessionId, String content, SendMessageListener listener) {
        // The sender account is always GlobalConfig.im_account and userdata is fixed to
        // "sendbyhtml5", so callers only pass the session, content and listener.
        getImCoreHelper().sendMessage_Txt_html(GlobalConfig.im_account,sessionId,content,"sendbyhtml5",listener);
    }

     //通知消息
    public void sendMessage_Notice(String im_account, String sessionId,
                                   String content, String userdate) {
        getImCoreHelper().sendMessage_Notice(im_account,sessionId,content,userdate);
    }

    //发送图片消息
    public void sendMessage_Image(String im_account,String sessionId, String filePath,
            boolean isOrigal, int isPrivate)  {
        // The short overload forwards with an empty fileContent; the same pattern is used for
        // short video, video and emoji.
        sendMessage_Image(im_account,sessionId,filePath,isOrigal,isPrivate,"");
    }

    public void sendMessage_Image(String im_account,String sessionId, String filePath,
                                   boolean isOrigal, int isPrivate,String fileContent)  {
        getImCoreHelper().sendMessage_Image(im_account,sessionId,filePath,isOrigal,isPrivate,fileContent);
    }


    public void sendMessage_Voice(String im_account, String sessionId,
            int recodeTime, String filePath,int isPrivate) {
        getImCoreHelper().sendMessage_Voice(im_account,sessionId,recodeTime,filePath,isPrivate);
    }

    public void sendMessage_File(String im_account, String sessionId, String filePath,boolean isEncryptFile) {
        // There is no overload taking fileContent here, so file sends always pass an empty one.
        getImCoreHelper().sendMessage_File(im_account,sessionId,filePath,isEncryptFile,"");
    }

    public void stopSendMessage_File(String messageId) {
        getImCoreHelper().stopSendMessage_File(messageId);
    }

    public void sendMessage_ResendFile(String im_account, String sessionId,
                                       YuntxBaseMsg baseMsg) {
        getImCoreHelper().sendMessage_ResendFile(im_account,sessionId,baseMsg);
    }

    public void sendMessage_FileTrans(String im_account,
            String sessionId, String filePath, String isEncryption) {
        // The encryption state goes on as a String, and the isEncryptFile boolean is always false
        // on this path.
        getImCoreHelper().sendMessage_FileTrans(im_account,sessionId,filePath,isEncryption,false);
    }

    // 小视频
    public void sendMessage_ShortVideo(String im_account,
            String sessionId, String videoPath, String picPath) {
        sendMessage_ShortVideo(im_account,sessionId,videoPath,picPath,"");
    }

    public void sendMessage_ShortVideo(String im_account,
                                       String sessionId, String videoPath, String picPath, String fileContent) {
        getImCoreHelper().sendMessage_ShortVideo(im_account,sessionId,videoPath,picPath,fileContent);
    }

    /**
     * 视频
     */
    public void sendMessage_Video(String im_account,
            String sessionId, String videoPath, String picPath, String duration,
            boolean infor) {
        sendMessage_Video(im_account,sessionId,videoPath,picPath,duration,infor,"");
    }

    public void sendMessage_Video(String im_account,
              String sessionId, String videoPath, String picPath, String duration,
              boolean infor,String fileContent) {
        getImCoreHelper().sendMessage_Video(im_account,sessionId,videoPath,picPath,duration,infor,fileContent);
    }

    // 分享
    public void sendMessage_Share(String sessionId,
            String content, String userdate) {
        // Shares always go from GlobalConfig.im_account with isPrivate 0, so there is no private
        // share through this method.
        getImCoreHelper().sendMessage_Share(GlobalConfig.im_account,sessionId,content,userdate,0);
    }

    public void sendMessage_cloudfile(String im_account,
            String sessionId, String content, String userdate, int isPrivate) {
        getImCoreHelper().sendMessage_cloudfile(im_account,sessionId,content,userdate,isPrivate);
    }

    // 表情
    public void sendMessage_emoji(String im_account,
            String sessionId, String path, String filename,
                                  String thumbPath2, int isPrivate) {
        sendMessage_emoji(im_account,sessionId,path, filename, thumbPath2, isPrivate,"");
    }

    public void sendMessage_emoji(String im_account,
                                  String sessionId, String path, String filename,
                                  String thumbPath2, int isPrivate, String fileContent) {
       getImCoreHelper().sendMessage_emoji(im_account,sessionId,path, filename, thumbPath2, isPrivate,fileContent);
    }

    // 富媒体表情
    public void sendMessage_FhEmoji(String im_account, String Id, String filename, int isPrivate) {
        getImCoreHelper().sendMessage_FhEmoji(im_account, Id, filename, isPrivate);
    }



    /**
     * 语音会议
     */
    public void sendMessage_VoiceCall(String im_account,
            String Id, String title, int isPrivate) {
        // im_account is passed in the interface's session_id position, Id in userId and title in
        // userData; the video call below maps its arguments the same way.
        getImCoreHelper().sendMessage_voiceCall(im_account,Id,title,isPrivate);
    }
    /**
     * 视频会议
     */
    public void sendMessage_VideoCall(String im_account,
            String Id, String title, int isPrivate) {
        getImCoreHelper().sendMessage_videoCall(im_account,Id,title,isPrivate);
    }

    /**
     * 多条记录发送
     * @param list
     * @param tousers
     */
    public void sendMessage_MoreToMore(List<YuntxBaseMsg> list,
            final List<String> tousers) {
        // Both lists are passed through unchanged.
        getImCoreHelper().sendMessage_FhMoreToMore(list,tousers);
    }

    /*
     * 文件下载
     */
    public void downloadDocument(YuntxBaseMsg notice) {
        getImCoreHelper().downloadDocument(notice);
    }

    /**
     * 创建群
     *
     * @param groupMode
     * @param name
     * @param Description
     * @param creatorPower
     * @param creatorContent
     * @param listDesplay
     * @param contactContent
     * @param initialMembers
     */
    public void doCreateGroup(boolean groupMode, String name,
            String Description, int creatorPower, int creatorContent,
            boolean listDesplay, int contactContent, String[] initialMembers,
            Handler mHandler, String[] memberAccounts) {
        // Every argument, including both member arrays and the handler, is forwarded as given.
        getImCoreHelper().createGroup(groupMode,name,Description,creatorPower,creatorContent,listDesplay,contactContent,initialMembers,mHandler,memberAccounts);
    }

    /**
     * 解散群组
     *
     */
    public void delGroup(String groupid, Handler mHandler) {
        getImCoreHelper().delGroup(groupid,mHandler);
    }

    /**
     * 添加群里人员
     *
     * @param Description
     * @param accounts
     * @param type
     * @param newmember
     */
    public void addGroupMember(String Description, String accounts, int type,
            String[] newmember, Handler mGroupHandler, Handler uiHandler) {
        getImCoreHelper().addGroupMember(Description,accounts,type,newmember,mGroupHandler,uiHandler);
    }

    /**
     * 删除群组人员
     *
     */
    public void removeGroupMember(String groupid, String member,
            Handler mHandler) {
        getImCoreHelper().removeGroupMember(groupid,member,mHandler);
    }

    // 获得所有群组信息
    public void getAllGroup(Handler mHandler,String refreshGroupId) {

        getImCoreHelper().getAllGroup(mHandler,refreshGroupId);
    }

    // 获取群详情
    public void getGroupDetail(String groupId, Handler mHandler,
            String mname) {
        getImCoreHelper().getGroupInfo(groupId,mHandler,mname);
    }




    // 退出讨论组或群
    public void quitTheGroup(String groupId, Handler mHandler) {
        getImCoreHelper().quitGroup(groupId,mHandler);
    }

    /**
     * 修改群名称
     * @param mGroupId
     * @param newGroupName
     */
    public void changeGroupName(Context mContext,
            String mGroupId, String newGroupName,GetIMGroupResponse.IMGroupInfo groupInfo,Handler mHandler) {
        getImCoreHelper().changeGroupName(mContext,mGroupId,newGroupName,groupInfo,mHandler);

    }

    /**
     * 修改群公告
     * @param mContext
     * @param mGroupId
     * @param newGroupNotice
     * @param groupInfo
     * @param mHandler
     */
    public void changeGroupNotice(Context mContext,
            String mGroupId, String newGroupNotice,GetIMGroupResponse.IMGroupInfo groupInfo,Handler mHandler) {
        getImCoreHelper().changeGroupNotice(mContext,mGroupId,newGroupNotice,groupInfo,mHandler);

    }

    /**
     * 更换群主
     * @param mContext
     * @param mGroupId
     * @param toOwner
     * @param toOwnerName
     * @param groupInfo
     * @param mHandler
     */
    public void changeGroupOwner(Context mContext,
            String mGroupId, String toOwner, String toOwnerName,GetIMGroupResponse.IMGroupInfo groupInfo,Handler mHandler) {
        getImCoreHelper().changeGroupOwner(mContext,mGroupId,toOwner,toOwnerName,groupInfo,mHandler);
    }

    /**
     * 修改群设置，讨论组转群
     * @param mContext
     * @param mGroupId
     * @param groupInfo
     * @param mHandler
     */
    public void changeDiscussToGroup(Context mContext, String mGroupId,
            GetIMGroupResponse.IMGroupInfo groupInfo,Handler mHandler) {
        getImCoreHelper().changeDiscussToGroup(mContext,mGroupId,groupInfo,mHandler);
    }

    /**
     * 修改免打扰设置
     * @param mGroupId
     * @param newNoTitle
     * @param mHandler
     * @param isGroup
     */
    public void changeNoDisturb(String mGroupId,
        int newNoTitle ,Handler mHandler,boolean isGroup) {
        // newNoTitle is forwarded as the status value of the do-not-disturb setting.
        getImCoreHelper().changeGroupDisturb(mGroupId,newNoTitle,mHandler,isGroup);
    }

    /**
     * 创建群
     * @param momberNames
     * @param groupname
     * @param descrption
     * @param ownerName
     * @param accounts
     * @param Listener
     */
    public void outCreateGroup(String[] momberNames, String groupname,
            String descrption, String ownerName, String[] accounts,
            final CreatGroupListener Listener) {
        getImCoreHelper().outCreateGroup(momberNames,groupname,descrption,ownerName,accounts,Listener);
    }

    public void outGetAllGroupId(final GetAllGroupIdListener Listener) {
        getImCoreHelper().outGetAllGroupId(Listener);
    }

    /**
     * 发送输入框的状态
     * @param messagetype
     * @param imAccount
     * @param sessionId
     * @param userdata
     */
    public void sendMessageInput(String messagetype,String imAccount, String sessionId, String userdata) {
        getImCoreHelper().sendMessageInput(messagetype,imAccount,sessionId,userdata);
    }

    /**
     * 发送已读回执消息
     *
     * @param inbox
     * @param jid
     * @param source
     *
     */
    public void sendMsgOtherReaded(String inbox, String jid,int source) {
        // TextUtils.isEmpty is true for both null and "", so no receipt is sent without an inbox.
        if (!TextUtils.isEmpty(inbox)){
            getImCoreHelper().setMsgOtherReaded(inbox,jid,source);
        }
    }

    /**
     * 发送我收到的消息回执
     * @param account
     * @param msgids
     * @param source
     */
    public void sendMsgselfReaded(String account, long[] msgids,int source) {
        // Unlike the receipt above, nothing is checked here; account and msgids go straight to the
        // helper.
        getImCoreHelper().setMsgSelfReaded(account,msgids,source);
    }

    /**
     * 发送撤回消息
     * @param barejid
     * @param jid
     * @param source
     */
    public void sendMsgevokeSelfMessage(String barejid, String jid,int source) {
        // A null or empty barejid makes the whole method do nothing.
        if(!TextUtils.isEmpty(barejid)){
            // The recall check uses jid, the message id, while barejid is only needed for the send
            // itself.
            int retCode = FhimUtils.isMsgCanRevoke(jid);
            // Only this result leads to an actual recall request; any code other than the three
            // handled here gives no feedback.
            if (retCode == FhimUtils.MESSAGE_CAN_REVOKE) {// 可以撤回
                getImCoreHelper().sendReviseMessage(barejid,jid,source);
            } else if (retCode == FhimUtils.MESSAGE_TIME_OUT) {
                // The limit is in milliseconds and is shown in minutes using integer division, so
                // 120000 shows 2 and 90000 shows 1. Toast needs a thread with a Looper, so this
                // method is expected to run on such a thread, usually the main thread.
                Toast.makeText(
                        Global.getInstance().getContext(),
                        String.format(
                                Utils.getString(R.string.im_revoke_time_out),
                                GlobalSet.REVOKE_MSG_TIME_LIMIT / 60 / 1000),
                        Toast.LENGTH_SHORT).show();
            } else if (retCode == FhimUtils.MESSAGE_INVALID) {
                // Shows a fixed message for a message that can't be recalled.
                Toast.makeText(Global.getInstance().getContext(),
                        R.string.im_revoke_invalid, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
