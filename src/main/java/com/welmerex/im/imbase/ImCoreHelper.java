/*
 * Declares the contract the instant-messaging layer is driven through: SDK start-up and session
 * control, one send method per message kind, file download, group management, typing state, read
 * receipts and message recall. The manager in this package gets an implementation from a factory
 * and forwards each of its calls to the matching method here, so a new message kind needs a method
 * here and a forwarding method there. Every method returns void, so group operations take an
 * android Handler or a listener argument instead of returning a value.
 */
package com.welmerex.im.imbase;

import android.content.Context;
import android.os.Handler;

import com.welmerex.im.fhim.SendMessageListener;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.imgroup.GetAllGroupIdListener;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mos.contact.response.GetIMGroupResponse;

import java.util.List;

public interface ImCoreHelper {
    /**
     * The lifecycle calls take no arguments, so any account or server details they need must come
     * from state the implementation reads itself.
     */
    public void initImSdk();

    public void imLogin();

    public void imReLogin();

    public void imLogout();

    public void sendMessage_Notice(String userAccount, String sessionId,
            String noticecontent, String ext);

    public void sendMessage_Txt(String userAccount, String sessionId,
            String message, String data, int source);

    /**
     * The only send method that takes a SendMessageListener; the manager fills in the account from
     * GlobalConfig and the fixed userdata "sendbyhtml5".
     */
    public void sendMessage_Txt_html(String im_account, String sessionId,
            String content, String userdata, SendMessageListener listener);

    /**
     * isPrivate is an int in every send method that has it; the manager forwards the caller's
     * value, except for shares, where it passes 0.
     */
    public void sendMessage_Image(String userAccount,
            String sesseionId, String path_name, boolean isOriginal,
            int isPrivate, String fileContent);

    public void sendMessage_FhEmoji(String imAccount, String sessionid,
            String userdate, int isPrivate);

    public void sendMessage_Voice(String deviceID, String sessionId,
            int duration, String path_name, int isPrivate);

    /**
     * The manager's wrapper always passes an empty fileContent here.
     */
    public void sendMessage_File(String deviceID, String sessionId,
            String path_name, boolean isEncryptFile, String fileContent);

    /**
     * Cancels an in-progress file send by its message index id.
     */
    public void stopSendMessage_File(String msgIndexId);

    /**
     * The encryption state arrives as a String beside the isEncryptFile boolean; the manager
     * always passes false for the boolean.
     */
    public void sendMessage_FileTrans(String deviceID, String sessionId,
            String path_name, String encryptionStatus, boolean isEncryptFile);

    public void sendMessage_ShortVideo(String deviceID, String session_id,
            String sourcePath, String thumbPath, String fileContent);

    public void sendMessage_Video(String deviceID, String sessionId,
            String sourcePath, String thumbPath, String duration,
            boolean is4g, String fileContent);

    public void sendMessage_Share(String userAccount,
            String sessionId, String content, String userData, int isPrivate);

    // 把未发送成功的消息，重新进行发送
    public void sendMessage_ResendFile(String deviceID, String sessionId,
            YuntxBaseMsg baseMsg);

    public void sendMessage_cloudfile(String userAccount,
            String sessionId, String content, String userData, int isPrivate);

    public void sendMessage_emoji(String deviceID, String sessionId,
            String path_name, String texts, String thumbPath2,
            int isPrivate, String fileContent);

    /**
     * For calls the manager passes its account argument in the session_id position and its id
     * argument in the userId position.
     */
    public void sendMessage_voiceCall(String session_id,
            String userId, String userData, int isPrivate);

    public void sendMessage_videoCall(String session_id,
            String userId, String userData, int isPrivate);

    // 多条记录消息发送
    public void sendMessage_FhMoreToMore(
            final List<YuntxBaseMsg> msgList, final List<String> tousers);

    public void downloadDocument(YuntxBaseMsg baseMessage);

    public void getAllGroup(Handler mHandler, String ownerName);

    public void getGroupInfo(String groupId, Handler mHandler, String mname);

    /**
     * Two member arrays are taken, initialMembers and memberAccounts, and the manager passes both
     * through unchanged.
     */
    public void createGroup(boolean groupMode, String name, String Description,
            int creatorPower, int creatorContent, boolean listDesplay,
            int contactContent, String[] initialMembers, Handler mHandler,
            String[] memberAccounts);

    /**
     * Takes two Handlers, one for the group and one for the UI.
     */
    public void addGroupMember(String Description, String accounts, int type,
            String[] newmember, Handler mGroupHandler, Handler uiHandler);

    public void removeGroupMember(String groupid, String member, Handler mHandler);


    public void delGroup(String groupid, Handler mHandler);

    public void quitGroup(String groupid, Handler mHandler);

    public void changeGroupName(Context mContext, String mGroupId,
            String newGroupName, GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler);

    public void changeGroupNotice(Context mContext, String mGroupId,
            String newGroupNotice, GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler);

    public void changeGroupOwner(Context mContext, String mGroupId,
            String toOwner, String toOwnerName, GetIMGroupResponse.IMGroupInfo groupInfo,
            Handler mHandler);

    public void changeDiscussToGroup(Context mContext, String mGroupId,
            GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler);

    /**
     * status is an int, and isGroup marks whether the id names a group.
     */
    public void changeGroupDisturb(String groupId, int status,
            Handler mHandler, boolean isGroup);

    /**
     * These two take listener objects instead of a Handler.
     */
    public void outCreateGroup(String[] momberNames, String groupname,
            String descrption, String ownerName, String[] accounts,
            final CreatGroupListener Listener);

    public void outGetAllGroupId(final GetAllGroupIdListener Listener);

    public void sendMessageInput(String messagetype, String imAccount,
            String sessionId, String userdata);

    /**
     * The manager calls this only when inbox is non-empty.
     */
    public void setMsgOtherReaded(String inbox, String jid,int isPrivate);

    public void setMsgSelfReaded(String account, long[] msgids, int isPrivate);

    /**
     * The manager calls this only after FhimUtils.isMsgCanRevoke has returned MESSAGE_CAN_REVOKE
     * for the message.
     */
    public void sendReviseMessage(String barejid, String messageId, int source);

}
