/*
 * Converts messages between the IM SDK's wire form (IMCommNormalMessage) and the app's stored form
 * (YuntxBaseMsg). It also drives attachment and document downloads, cloud-drive saves and
 * downloads, read receipts and revoke bookkeeping. Incoming messages go through IMCommToBaseMsg
 * for storage, and FhimDownload then fetches their media through IMStoreService. Download
 * callbacks write progress and results back through YuntxMsgManger and MessageManger, then send
 * broadcasts or post to mMessageChangeHandler so screens refresh. Cloud-drive HTTP callbacks post
 * to downLoadHandler, which shows toasts and chains the next step, such as URL lookup followed by
 * file download. Session ids are "g" plus the group number for groups and the peer's account
 * number for one-to-one chats.
 */
package com.welmerex.im.imManger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.fhim.FhImDataEncryptListener;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.GroupChangedDescribe;
import com.welmerex.im.imgroup.YuntxGroupChange;
import com.welmerex.im.iminfo.EncryptAgent;
import com.welmerex.im.iminfo.GroupRefreshEvent;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.mplusnet.SaveCloudFilesResp;
import com.welmerex.im.mplusnet.SaveImFilesReq;
import com.welmerex.im.mplusnet.SaveImFilesResp;
import com.welmerex.im.mplusnet.SavecCloudFilesReq;
import com.welmerex.im.util.ImActivitUtil;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mcm.DocBiz;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.mcm.GetDocDownloadUrlOrPreviewUrlEvent;
import com.welmerex.mobileark.net.rsp.mcm.GetDocDownloadUrlOrPreviewUrlRsp;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.fragment.MessageIndexPadFragment;
import com.welmerex.mobileark.ui.activity.selector.SelectedFiles;
import com.welmerex.mobileark.ui.adapter.im.ChatMsgViewAdapter;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mplus.R;
import com.welmerex.rtc.service.store.DocumentDownloadListener;
import com.welmerex.rtc.service.store.IMStoreCallback;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.rtc.service.store.dataobj.content.VoiceContent;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.FileUtils;
import com.welmerex.util.IMUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Every member is static, so callers use the class without an instance and all of them share its
 * lists, handlers and Gson object.
 */
public class FhimUtils {


    /**
     * What-codes 1 to 5 are posted to downLoadHandler; each one matches a case in its switch, and
     * the cloud-drive request callbacks choose between them.
     */
    public static final int YUNPPAN_SAVESUC = 1;// 保存到云盘成功

    public static final int YUNPPAN_SAVEERR = 2;// 保存到云盘失败

    public static final int YUNPPAN_DOWNE = 3;   //调用正式下载

    public static final int YUNPPAN_URLERR = 4;   //获取下载地址失败

    public static final int IMFILE_DOCEXISTS = 5;   //文件存在

    /**
     * Revoke states returned by isMsgCanRevoke; callers compare the result with these three
     * values.
     */
    public static int MESSAGE_CAN_REVOKE = 0;   //消息可以撤回

    public static int MESSAGE_TIME_OUT = 1;   //消息超出撤回时限

    public static int MESSAGE_INVALID = 2;   //时间非法不允许撤回

    /**
     * Filled by saveRevokeMsg and emptied one entry at a time by the delayed runnables on
     * revokeMsgRemoveHandler; isMsgCanRevoke reads membership.
     */
    public static List<String> revokeMsgIdList = new ArrayList<String>();  //可以撤回的消息列表

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * loads this class.
     */
    private static Handler revokeMsgRemoveHandler = new Handler(); //撤回消息延时移除Handler

    /**
     * Reference id that isMsgCanRevoke compares message ids against when an id is not in the
     * revoke list.
     */
    public static String MESSAGE_LOGINID = "";   //消息非法判断，用户登录的消息id

    /**
     * HTML escaping is off, so characters such as <, > and & in group notices stay literal in the
     * JSON text that createGroupProp builds.
     */
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().disableInnerClassSerialization().create();


// 是否在群聊会话  true 群聊  false 非群聊
    public static boolean isGroup(long groupId) {
        // Only a group id of exactly 0 means a one-to-one chat; any other value, negative
        // included, counts as a group.
        boolean isGroup = false;

        if (0L != groupId)
            isGroup = true;

        return isGroup;
    }

    /**
     * The session id always names the other side. Group 123 gives "g123". If the sender is the own
     * login 1001 and the receiver is 2002, the result is "2002". An incoming message from 2002
     * also gives "2002".
     */
    public static String getSessionid(IMCommNormalMessage msg) {
        // 是否在群聊会话
        boolean isGroup = FhimUtils.isGroup(msg.group);
        String sessionid = msg.sender + "";
        if (isGroup) {
            sessionid = getLocStringGroupId(msg.group);
        } else {
            if ((msg.sender + "").equals(IMUtil.getMineLoginName())) {
                sessionid = msg.receiver + "";
            }
        }
        return sessionid;
    }

    // 消息实体转换
    public static YuntxBaseMsg IMCommToBaseMsg(IMCommNormalMessage msg,
                                               int messageFrom) {
        // Passes isOffMessage as false, so the stored timestamp is the device clock at conversion
        // time rather than the server time.
        return IMCommToBaseMsg(msg, messageFrom, false);
    }


    /**
     * 将消息转换为 YuntxBaseMsg 对象
     *
     * @param msg         消息
     * @param messageFrom 消息来源，1 为服务器消息，0 为本地消息
     * @param isOffMessage 是否为离线消息
     * @return 转换后的消息
     */
    public static YuntxBaseMsg IMCommToBaseMsg(IMCommNormalMessage msg,
                                               int messageFrom,
                                               boolean isOffMessage) {
        // Builds the stored message in stages: flags and ids, session id and display name, sender
        // and receiver, timestamp, raw text and flags, read and send state (which depend on
        // messageFrom), and finally fields specific to each mime type. The mime type from
        // ContentParser picks the branch. The body type it stores is often remapped; for example,
        // mime 8 becomes body type 10.
        YuntxBaseMsg yuntxmsg = new YuntxBaseMsg();
        // 是否在群聊会话
        boolean isGroup = FhimUtils.isGroup(msg.group);
        yuntxmsg.setGroup(isGroup);
        // 发送消息终端类型 0：未知类型，1：pc，2：手机，3：平板。
        yuntxmsg.setTerminaltype(msg.terminalType);
        // 消息加密内容
        yuntxmsg.setEncryptContent(msg.encryptContent);
        // 0：解密成功  ， 1：解密失败
        yuntxmsg.setDecryptErr(msg.decryptErr);
        // 等于1代表对方已读，等于0代表对方未读
        yuntxmsg.setOtherIsRead(1);
        // otherIsRead starts at 1, and only local messages (messageFrom 0) are reset to 0.
        if (messageFrom == 0) {
            yuntxmsg.setOtherIsRead(0);
        }
        // A server id of 0 means none has been assigned yet, so the local sequence is used
        // instead. For example, msgid 0 with localseq 57 stores message id "57".
        if (StringUtils.isEmpty(msg.msgid + "") || 0L == msg.msgid) {
            // 服务端ID如果为空或者为0，将本地ID存进去
            yuntxmsg.setMessageid(msg.localseq + "");
        } else {
            // 设置服务器返回消息ID
            yuntxmsg.setMessageid(msg.msgid + "");
        }
        // 本地ACK消息ID
        if (StringUtils.isNotEmpty(msg.localseq + "")) {
            // The local sequence is kept as FhimLocReqId as well, whichever value became the
            // message id.
            yuntxmsg.setFhimLocReqId(msg.localseq + "");
        }

        String sessionid = getSessionid(msg);
        yuntxmsg.setSessionid(sessionid);
        // 会话ID是群ID
        if (isGroup) {
            // The group display name is chosen in this order: the name carried in the message,
            // then the cached or database name looked up by the "g"-prefixed id, then the bare
            // numeric group id. The second lookup is served from the name cache that the first one
            // filled.
            String groupname = msg.groupName;
            if (!TextUtils.isEmpty(groupname)) {
                yuntxmsg.setSessionname(groupname);
            } else if (!TextUtils.isEmpty(getGroupNameFromDB(sessionid))) {
                // 将groupid 改成了 gxxx 的形式
                yuntxmsg.setSessionname(getGroupNameFromDB(sessionid));
            } else
                yuntxmsg.setSessionname(msg.group + "");

        } else {
            // In one-to-one chats the display name is the other party: the receiver for the user's
            // own messages and the sender otherwise, each falling back to the numeric account when
            // the name is empty.
            if ((msg.sender + "").equals(IMUtil.getMineLoginName())) {
                yuntxmsg.setSessionname(msg.receiverName);
                if (StringUtils.isEmpty(msg.receiverName))
                    yuntxmsg.setSessionname(msg.receiver + "");
            } else {
                yuntxmsg.setSessionname(msg.senderName);
                if (StringUtils.isEmpty(msg.senderName))
                    yuntxmsg.setSessionname(msg.sender + "");
            }
        }

        // 消息发送者ID
        yuntxmsg.setFrom(msg.sender + "");
        // The sender name falls back to the numeric sender id, so the name shown is never empty.
        if (StringUtils.isNotEmpty(msg.senderName)) {
            yuntxmsg.setSendername(msg.senderName);
        } else {
            yuntxmsg.setSendername(msg.sender + "");
        }
        // 消息接收者ID
        yuntxmsg.setTo(msg.receiver + "");
        // 服务器时间
        if(isOffMessage){
            // Offline messages keep the server time carried in msg.time; live ones take the
            // current device time.
            yuntxmsg.setTimestamp(msg.time);
        }else{
            yuntxmsg.setTimestamp(System.currentTimeMillis());
        }
        // 消息内容
        yuntxmsg.setText(msg.content);
        // 等于是0代表普通消息，等于1代表私聊消息暂时可以不做处理
        yuntxmsg.setPrivatemsg(msg.privatemsg);
        // 等于1代表加密消息
        yuntxmsg.setIsencrypt(msg.isencrypt);
        // 消息类型
        int messageType = ContentParser.getMimeType(msg);
        // messageType is read once here and reused by the pad check at the end, while the branches
        // below call getMimeType again.
        yuntxmsg.setMessagebodytype(messageType);

        // 消息附加信息(文件传输,音视频等在此存储)
        if (StringUtils.isNotEmpty(msg.userdata)) {
            yuntxmsg.setUserdata(msg.userdata);
        }
        if (messageFrom == 1) {
            // 服务器消息 状态都是已发送
            yuntxmsg.setMessagestate(2);
            // 等于1表示其他设备已读
            if (!(msg.sender + "").equals(GlobalConfig.im_account)
                    || (msg.receiver + "").equals(GlobalConfig.im_account) && msg.terminalType != 2) {
                // Reached when the sender is not the own account, or when the own account is the
                // receiver and the message came from a terminal other than type 2. Because &&
                // binds tighter than ||, the terminal test applies only to the second part.
                boolean readed = msg.readed;
                if (!readed) {
                    // 本地认为并未读
                    yuntxmsg.setIsplay(0);
                }
                // Mime 8 notices keep their read flags; every other type is marked unread both
                // locally and on the server side.
                if (ContentParser.getMimeType(msg) != 8) {
                    yuntxmsg.setIsread(0);
                    //设置服务端是否已读
                    yuntxmsg.setIsServerRead(0);
                }
            }
            // If this chat is open in the pad's right pane, its private flag matches, and the main
            // activity is showing MessageIndexPadFragment, the message counts as read at once. The
            // main activity is cast to MainPadActivity here.
            if (IMUtil.padRightFragmentSessionid.equals(sessionid) && msg.privatemsg == IMUtil.isPrivateMsg
                    && ((MainPadActivity) ActivityManager.getScreenManager().getMainActivity())
                    .getCurrentFragment() instanceof MessageIndexPadFragment) {
                yuntxmsg.setIsread(1);
            }
            // A server-side read flag overrides the unread settings above.
            if (msg.readed) {
                yuntxmsg.setIsread(1);
            }

        } else {
            // 本地消息
            yuntxmsg.setMessagestate(msg.sendingStatus);
            // Local messages take their send state from sendingStatus and are always read.
            yuntxmsg.setIsread(1);
        }


        // Only text messages (mime 1) still in state -1 are moved to 3; other media keep -1.
        if (yuntxmsg.getMessagestate() == -1
                && ContentParser.getMimeType(msg) == 1) {
            // 发送中消息都不显示发送状态
            yuntxmsg.setMessagestate(3);
        }

        //1、文本消息
        if (ContentParser.getMimeType(msg) == 1) {
            // Text keeps body type 1 unless userdata marks it. An announcement replaces the sender
            // name with the localized notice label. A reply switches the body type to 25. When
            // both apply, both changes happen.
            yuntxmsg.setMessagebodytype(1);
            // 消息附加信息(文件传输,音视频等在此存储)
            if (StringUtils.isNotEmpty(msg.userdata)) {
                // 判断是否是公告
                if (YuntxImUtil.jsonisGonggao(msg.userdata)) {
                    yuntxmsg.setSendername(Utils.getString(R.string.imfragment_noticelist_notice));
                }
                if (YuntxImUtil.isReplyJson(msg.userdata)) {
                    //接收的是回复消息
                    yuntxmsg.setMessagebodytype(25);
                }

            }
            //8:公告
        } else if (ContentParser.getMimeType(msg) == 8) {
            // Mime 8 notices become body type 10, are attributed to the current user and are
            // marked read. If userdata contains "declared", the text gets the localized new-notice
            // prefix.
            yuntxmsg.setMessagebodytype(10);
            yuntxmsg.setSendername(IMUtil.getMineLoginName());
            yuntxmsg.setFrom(IMUtil.getMineLoginName());
            yuntxmsg.setIsread(1);

            if (msg.userdata.contains("declared")) {
                //公告内容前添加【多端同步公告】
                yuntxmsg.setText(Utils
                        .getString(R.string.im_groupmessage_newnotice) + msg.content);
            }

        } else if (ContentParser.getMimeType(msg) == 12) {
            //12:邀请批准
            yuntxmsg.setMessagebodytype(17);
            // Mime 12 stores its userdata base64-decoded. Any decode exception leaves userdata as
            // an empty string, so the message is still stored.
            try {
                yuntxmsg.setUserdata(
                        Utils.base64Decode(msg.userdata));
            } catch (Exception e) {
                yuntxmsg.setUserdata("");
            }
            //2:纯图片
        } else if (ContentParser.getMimeType(msg) == 2) {

            // The text becomes the localized image placeholder. The full image and a
            // "small_"-prefixed thumbnail both point into the session's image folder. The remote
            // path keeps msg.content, which the YuntxBaseMsg overload of downloadImage later reads
            // back.
            ImageContent file = ContentParser.getImage(msg);
            yuntxmsg.setText(Utils
                    .getString(R.string.im_messagetype_image));
            yuntxmsg.setFilename(file.filename);
            yuntxmsg.setLocalpath(IMUtil.getImageSavePath(sessionid) + localFileName(file.filename));
            yuntxmsg.setThumbnaillocalpath(IMUtil.getImageSavePath(sessionid) + "small_" + localFileName(file.filename));
            yuntxmsg.setRemotepath(msg.content);

            //3：文件
        } else if (ContentParser.getMimeType(msg) == 3) {
            // A document keeps the file placeholder and a path in the session's file folder. The
            // userdata checks below may turn it into a small video (13) or a big video (15). Both
            // checks run, so userdata carrying both markers ends as 15.
            DocumentContent doc = ContentParser.getDocument(msg);

            yuntxmsg.setText(Utils.getString(R.string.im_messagetype_file));
            yuntxmsg.setFilename(doc.filename);
            yuntxmsg.setFilelength(doc.filesize + "");
            String FilePath = IMUtil.getImFileSavePath(sessionid) + localFileName(doc.filename);
            yuntxmsg.setLocalpath(FilePath);
            yuntxmsg.setRemotepath(msg.content);
            //视频
            if (!"".equals(YuntxImUtil.getSmallVideoString(msg.userdata))) {
                yuntxmsg.setText(Utils.getString(R.string.im_messagetype_video));
                yuntxmsg.setMessagebodytype(13);
                yuntxmsg.setThumbnaillocalpath(YuntxImUtil.getThumbnailPath(
                        sessionid, localFileName(doc.filename)));//缩略图存到file表里
                yuntxmsg.setUserdata(msg.userdata);
            }
            //大视频
            if (!"".equals(YuntxImUtil.getBigVideoString(msg.userdata))) {
                yuntxmsg.setText(Utils.getString(R.string.im_messagetype_bigvideo));
                yuntxmsg.setMessagebodytype(15);
                yuntxmsg.setUserdata(msg.userdata);
                yuntxmsg.setDuration(YuntxImUtil.getBigVideoTime(msg.userdata));
                // A big video from a local message points its local path at the media-center
                // video-thumbnail folder plus the stored filename; a received one uses the session
                // file folder. The thumbnail name replaces .MP4 or .mp4 with .jpg, so "clip.mp4"
                // becomes "small_clip.jpg".
                if (messageFrom == 0) {
                    yuntxmsg.setLocalpath(AppConstant.getMediaCenterVideoThumbPath(Global.getInstance().getContext()) + yuntxmsg.getFilename());
                    yuntxmsg.setThumbnaillocalpath(IMUtil.getImageSavePath(sessionid) + "small_" + localFileName(doc.filename).replace(".MP4", ".jpg").replace(".mp4", ".jpg"));
                } else {
                    yuntxmsg.setLocalpath(IMUtil.getImFileSavePath(sessionid) + localFileName(doc.filename));
                    yuntxmsg.setThumbnaillocalpath(IMUtil.getImageSavePath(sessionid) + "small_" + localFileName(doc.filename).replace(".MP4", ".jpg").replace(".mp4", ".jpg"));
                }
            }
            //发送离线文件
            String filePath = YuntxImUtil.getSendFileString(msg.userdata);
            // A non-empty send-file marker in userdata resets the message to a plain file (body
            // type 3) with the file placeholder text, even after a video branch above has set
            // something else.
            if (!TextUtils.isEmpty(filePath)) {
                yuntxmsg.setText(Utils.getString(R.string.im_messagetype_file));
                yuntxmsg.setMessagebodytype(3);
                yuntxmsg.setUserdata(msg.userdata);
                DocumentContent file = ContentParser.getDocument(msg);
                String voicepath = IMUtil.getImFileSavePath(getSessionid(msg));

                String fileUrl = voicepath + localFileName(file.filename);
                YuntxBaseMsg YuntxMsg = new YuntxBaseMsg();
                YuntxMsg.decryptErr = 0;
                YuntxMsg.setMessageid(String.valueOf(msg.msgid));
                YuntxMsg.setFilelength(String.valueOf(file.filesize));
                YuntxMsg.setFilename(file.filename);
                YuntxMsg.setSessionid(getSessionid(msg));
                YuntxMsg.setFrom(String.valueOf(msg.sender));
                YuntxMsg.setTo(String.valueOf(msg.receiver));
                YuntxMsg.setUserdata(msg.userdata);
                YuntxMsg.setRemotepath(msg.content);
            }

            //11.表情包
        } else if (ContentParser.getMimeType(msg) == 11) {
            // Mime 11 is stored like a document, with size and local path, but under body type 16.
            DocumentContent doc = ContentParser.getDocument(msg);
            yuntxmsg.setText(Utils
                    .getString(R.string.im_messagetype_file));
            yuntxmsg.setFilename(doc.filename);
            yuntxmsg.setFilelength(doc.filesize + "");
            String FilePath = IMUtil.getImFileSavePath(sessionid) + localFileName(doc.filename);
            yuntxmsg.setLocalpath(FilePath);
            yuntxmsg.setMessagebodytype(16);
            yuntxmsg.setRemotepath(msg.content);

            //4:语音
        } else if (ContentParser.getMimeType(msg) == 4) {
            // The voice duration is stored as text with a trailing double quote, so voicelen 5 is
            // stored as 5".
            VoiceContent voiceContent = ContentParser.getVoice(msg);
            yuntxmsg.setText(Utils
                    .getString(R.string.im_messagetype_voice));
            yuntxmsg.setFilename(voiceContent.filename);
            yuntxmsg.setDuration(voiceContent.voicelen + "\"");
            yuntxmsg.setLocalpath(IMUtil.getAudioSavePath(sessionid) + localFileName(voiceContent.filename));
            yuntxmsg.setRemotepath(msg.content);
            //13：小表情
        } else if (ContentParser.getMimeType(msg) == 13) {
            // Mime 13 without an emoji code is treated as a GIF image (body type 21) with file
            // fields and a local path. With a code it is body type 22, which stores only the code,
            // in filename, and the remote path.
            ImageContent imageContent = ContentParser.getImage(msg);
            yuntxmsg.setText(Utils
                    .getString(R.string.im_messagetype_emoji));
            //如果emojiCode 不存在 ，那就是gif图片  非表情  gif图片加载第一帧
            if (TextUtils.isEmpty(imageContent.emojicode)) {
                yuntxmsg.setMessagebodytype(21);
                yuntxmsg.setFilename(imageContent.filename);
                yuntxmsg.setFilelength(imageContent.filesize + "");
                yuntxmsg.setLocalpath(IMUtil.getImageSavePath(sessionid) + localFileName(imageContent.filename));
                yuntxmsg.setRemotepath(msg.content);
            } else {
                yuntxmsg.setMessagebodytype(22);
                yuntxmsg.setFilename(imageContent.emojicode);
                yuntxmsg.setRemotepath(msg.content);
            }

            //14：语音通话
        } else if (ContentParser.getMimeType(msg) == 14) {
            // The text for mime 14 and 15 calls is built by ImActivitUtil from the call content
            // and from whether the sender is the own account.
            yuntxmsg.setMessagebodytype(23);
            yuntxmsg.setText(ImActivitUtil.getVoipVoiceMessage(Global.getInstance().getContext(), msg.content, IMUtil.isSelfimAcount(msg.sender + "")));
            yuntxmsg.setRemotepath(msg.content);
            //15 视频通话
        } else if (ContentParser.getMimeType(msg) == 15) {
            yuntxmsg.setMessagebodytype(24);
            yuntxmsg.setText(ImActivitUtil.getVoipVideoMessage(Global.getInstance().getContext(), msg.content, IMUtil.isSelfimAcount(msg.sender + "")));
            yuntxmsg.setRemotepath(msg.content);

        } else if (ContentParser.getMimeType(msg) == 16) {
            // 16类型保留原文本
        } else {// 不支持的消息类型
            // Any mime value not handled above keeps its computed fields but shows the localized
            // unsupported-type text.
            yuntxmsg.setText(Utils
                    .getString(R.string.im_chatmessage_nothastype));
        }
        // On a pad, mime types outside 1, 8, 12, 11, 2, 4, 3 and 16 (for example 13, 14 or 15)
        // show the unsupported text as well, while their body type and paths stay as set above.
        if (ActivityUtil.isPad(Global.getInstance().getContext())) {
            if (messageType == 1 || messageType == 8 ||
                    messageType == 12 || messageType == 11 ||
                    messageType == 2 || messageType == 4 ||
                    messageType == 3 || messageType == 16) {
            } else {
                yuntxmsg.setText(Utils.getString(R.string.im_chatmessage_nothastype));
            }
        }

        return yuntxmsg;
    }

    /*
     * 获取消息附件
     */
    public static void FhimDownload(IMCommNormalMessage msg) {
        // Images download here only when their session is the one open on a phone or in the pad's
        // right pane. Others stay undownloaded until downLoadListImage retries them.
        if (ContentParser.getMimeType(msg) == 2) {
            String sessionId = getSessionid(msg);
            if (sessionId.equals(IMUtil.phoneChatSessionid) ||
                    sessionId.equals(IMUtil.padRightFragmentSessionid)) {
                downloadImage(msg);
            }

        } else if (ContentParser.getMimeType(msg) == 3) {
            // For documents this method only extracts video thumbnails embedded in userdata, saves
            // them and broadcasts a refresh; the document itself is not fetched here.
            String smallTest = YuntxImUtil.getSmallVideoString(msg.userdata);
            //普通视频
            if (!TextUtils.isEmpty(smallTest)) {
                Bitmap bitMap = YuntxImUtil.stringToBitmap(smallTest);
                //保存缩略图到file文件
                saveThumbnailBitmapToFile(msg, bitMap);
                YuntxImUtil.sendBroadCastRefresh(Global.getInstance().getContext());
            }
            //大视频
            String bigVideoTest = YuntxImUtil.getBigVideoString(msg.userdata);
            if (!TextUtils.isEmpty(bigVideoTest)) {
                Bitmap bitMap = YuntxImUtil.stringToBitmap(bigVideoTest);
                //保存缩略图到file文件
                saveBigVideoThumbnailBitmapToFile(msg, bitMap);
                YuntxImUtil.sendBroadCastRefresh(Global.getInstance().getContext());
            }
            //离线文件
            String sendFileTest = YuntxImUtil.getSendFileString(msg.userdata);
        } else if (ContentParser.getMimeType(msg) == 4) {
            //开始下载音频文件
            downloadVoice(msg);
        } else if (ContentParser.getMimeType(msg) == 13) {
            // For mime 13 without an emoji code: a GIF with first-frame slices fetches only that
            // frame, and otherwise the full file downloads unless it already exists on disk.
            // Messages with an emoji code need no download.
            ImageContent imageContent = ContentParser.getImage(msg);
            // 判断是emoji还是私有表情
            if (TextUtils.isEmpty(imageContent.emojicode)) {
                // 有第一帧分片的gif，下载和展示的时候使用第一帧
                if (!TextUtils.isEmpty(imageContent.firstimageslices)) {
                    downloadImageGifFirstFrame(msg);
                } else {
                    // 否则直接下载原图
                    ImageContent file = ContentParser.getImage(msg);
                    String imagepahth = IMUtil
                            .getImageSavePath(getSessionid(msg));
                    String filePath = imagepahth + localFileName(file.filename);
                    File targetFile = new File(filePath);
                    if (!targetFile.exists()) {
                        downloadImage(msg);
                    }
                }
            }
        }
    }

    /**
     * 下载gif的一帧
     */
    public static void downloadImageGifFirstFrame(IMCommNormalMessage msg) {
        // The first frame is saved to the path from getGifFirstFrameSavePath, so it does not
        // overwrite a full GIF stored under the same name in the image folder.
        ImageContent file = ContentParser.getImage(msg);
        String imagepahth = IMUtil.getImageSavePath(getSessionid(msg));
        String filePath = IMUtil.getGifFirstFrameSavePath(
                getSessionid(msg),
                localFileName(file.filename));

        // The hash is replaced with the message id plus "0"; for example, msgid 987 gives "9870".
        // This changes only the parsed ImageContent, not msg.
        file.hash = msg.msgid + "0";
        // 提供为了看大图服务的gif的第一帧
        IMCommNormalMessage msgGiffirst = new IMCommNormalMessage();
        // The copy lets isencrypt be forced to 0 below without changing the caller's message
        // object.
        msgGiffirst.msgid = msg.msgid;
        msgGiffirst.localseq = msg.localseq;
        msgGiffirst.sender = msg.sender;
        msgGiffirst.senderName = msg.senderName;
        msgGiffirst.receiver = msg.receiver;
        msgGiffirst.receiverName = msg.receiverName;
        msgGiffirst.group = msg.group;
        msgGiffirst.groupName = msg.groupName;
        msgGiffirst.time = msg.time;
        msgGiffirst.mime = msg.mime;
        msgGiffirst.content = msg.content;
        msgGiffirst.readed = msg.readed;
        msgGiffirst.userdata = msg.userdata;
        msgGiffirst.terminalType = msg.terminalType;
        msgGiffirst.privatemsg = msg.privatemsg;
        msgGiffirst.isimconnect = msg.isimconnect;
        //写死解密
        msgGiffirst.isencrypt = 0;
        IMStoreService.instance.downloadMedia(msgGiffirst,
                filePath,
                file.hash,
                file.filesize,
                file.firstimageslices,
                new IMStoreCallback.DownloadCallback() {

                    @Override
                    public void onProgress(IMCommNormalMessage msg,
                                           String taskId, long totalBytes, long uploadedBytes) {

                    }

                    @Override
                    public void onFinished(int result, String err) {
                        // Only result 200 triggers a refresh, through what-code 1 on
                        // mMessageChangeHandler; failures are not reported.
                        if (result == 200) {
                            mMessageChangeHandler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    /**
     * 下载图片
     */
    public static void downloadImage(IMCommNormalMessage msg) {

        // The image is saved into the session's image folder under the last path segment of its
        // filename.
        ImageContent file = ContentParser.getImage(msg);
        String imagepahth = IMUtil.getImageSavePath(getSessionid(msg));
        String filePath = imagepahth + localFileName(file.filename);

        IMStoreService.instance.downloadMedia(msg, filePath, file.hash,
                file.filesize, file.imageslices,
                new IMStoreCallback.DownloadCallback() {

                    @Override
                    public void onProgress(IMCommNormalMessage msg,
                                           String taskId, long totalBytes, long uploadedBytes) {
                        // The percentage is computed with integer division before the
                        // scale-and-round step, so it is always a whole number. For example, 512
                        // of 2048 bytes gives 25, then 250, then 25.0. A total of 0 gives 0.
                        YuntxMsgManger.getInstance(Global.getInstance().getContext())
                                .updateMsgProgress("" + msg.msgid,
                                        Math.round(((totalBytes == 0 ? 0 : uploadedBytes * 100 / totalBytes) * 10)) / (float) 10,
                                        1, uploadedBytes,
                                        0,
                                        null);
                        Intent it = new Intent();
                        it.setAction("refresh_progress_action");
                        it.putExtra("issend", true);
                        it.putExtra("messageid", "" + msg.msgid);
                        it.putExtra("isComplete", false);
                        float b = Math.round(((totalBytes == 0 ? 0 : uploadedBytes * 100 / totalBytes) * 10)) / (float) 10;
                        //进度超过100时按99.9显示
                        if (b > 100) {
                            b = (float) 99.9;
                        }
                        it.putExtra("progress", b);
                        Global.getInstance().getContext().sendBroadcast(it);

                    }

                    @Override
                    public void onFinished(int result, String err) {
                        if (result == 200) {
                            // On success a "small_" thumbnail is made for every type except mime
                            // 13. The database row is then updated from a fresh conversion of the
                            // message. Private (burn-after-reading) images also get their read
                            // time recorded.
                            ImageContent file = ContentParser.getImage(msg);
                            //generate smallimage  
                            if (ContentParser.getMimeType(msg) != 13 ) {
                                String thuumbnailPath = IMUtil
                                        .getImageSavePath(getSessionid(msg))
                                        + localFileName(file.filename);
                                YuntxImUtil.createSmallImage(thuumbnailPath, getSessionid(msg));
                            }
                            //generate databasemsg
                            MessageManger.getInstance().updateMsgAfterRecImageResult(
                                    FhimUtils.IMCommToBaseMsg(msg, 1),
                                    FhimUtils.isGroup(msg.group),
                                    true);
                            // 阅后即焚的图片下载成功后更新阅读时间
                            if (msg.privatemsg == 1) {
                                MessageManger.getInstance().updatePrivateImageMsgReadTime(FhimUtils.getSessionid(msg), msg.msgid + "");
                            }
                        } else {
                            // A failure still converts and stores the message, with the result
                            // flag set to false.
                            MessageManger.getInstance().updateMsgAfterRecImageResult(
                                    FhimUtils.IMCommToBaseMsg(msg, 1),
                                    FhimUtils.isGroup(msg.group),
                                    false);
                        }
                    }
                });
    }

    /**
     * 没有下载原图片，显示缩略图，点击查看大图时下载原图
     * @param listMessage 需要下载的消息
     */
    public static void downLoadListImage(List<YuntxBaseMsg> listMessage) {
        // A null list does nothing. Only images (body type 2) with download status 0 are fetched
        // again.
        if (listMessage != null) {
            for (YuntxBaseMsg msg : listMessage) {
                if (msg.getMessagebodytype() == 2 &&
                        msg.getMediadownloadstatus() == 0) {

                    // 重新下载图片
                    downloadImage(msg);
                }
            }
        }
    }

    /**
     * 下载图片
     */
    public static void downloadImage(final YuntxBaseMsg message) {
        // Rebuilds a wire message from the stored one. Both msgid and localseq come from the
        // stored message id, and that id and the from and to fields must parse as numbers, or a
        // NumberFormatException is thrown.
        IMCommNormalMessage imMessage = new IMCommNormalMessage();
        imMessage.msgid = Long.parseLong(message.getMessageid());
        imMessage.localseq = Long.parseLong(message.getMessageid());
        if (YuntxImUtil.isGroupMessage(message.getSessionid())) {
            imMessage.group = getLongGroupId(message.getSessionid());
        } else {
            imMessage.group = 0l;
        }
        imMessage.sender = Integer.parseInt(message.getFrom());
        imMessage.senderName = message.getSendername();
        imMessage.receiver = Integer.parseInt(message.getTo());
        imMessage.receiverName = "";
        imMessage.groupName = message.getSessionname();
        imMessage.time = message.getTimestamp();
        // The mime type is set to "image" so ContentParser reads the remote path as image content.
        imMessage.mime = "image";
        imMessage.content = message.getRemotepath();
        imMessage.readed = true;
        imMessage.privatemsg = message.getPrivatemsg();
        imMessage.isencrypt = message.getIsencrypt();
        imMessage.userdata = message.getUserdata();

        // An empty remote path skips the whole download, including the initial progress write.
        if (!StringUtil.isEmpty(imMessage.content)) {
            final IMCommNormalMessage msg = imMessage;

            // Progress 0 is written first, and a refresh is scheduled 600 ms later so the list can
            // show the download starting.
            YuntxMsgManger.getInstance(Global.getInstance().getContext())
                    .updateMsgProgress("" + msg.msgid,
                            0,
                            1,
                            0,
                            0,
                            null);

            // 消息接收变化，，数据库变化，，通知相关调用方法--》最近会话、聊天页面等
            mMessageChangeHandler.sendEmptyMessageDelayed(1, 600);
            ImageContent file = ContentParser.getImage(msg);
            String imagepahth = IMUtil.getImageSavePath(message.getSessionid());
            String filePath = imagepahth + localFileName(file.filename);


            IMStoreService.instance.downloadMedia(msg, filePath, file.hash,
                    file.filesize, file.imageslices,
                    new IMStoreCallback.DownloadCallback() {

                        @Override
                        public void onProgress(IMCommNormalMessage msg,
                                               String taskId, long totalBytes, long uploadedBytes) {
                            // 进度回调更新状态
                            YuntxMsgManger.getInstance(
                                    Global.getInstance().getContext()
                            ).updateMsgProgress("" + msg.msgid,
                                    Math.round(((totalBytes == 0 ? 0 : uploadedBytes * 100 / totalBytes) * 10)) / (float) 10,
                                    1,
                                    0,
                                    0,
                                    null);

                            Intent it = new Intent();
                            it.setAction("refresh_progress_action");
                            it.putExtra("issend", true);
                            it.putExtra("messageid", "" + msg.msgid);
                            it.putExtra("isComplete", false);
                            float b = Math.round(((totalBytes == 0 ? 0 : uploadedBytes * 100 / totalBytes) * 10)) / (float) 10;
                            //进度超过100时按99.9显示
                            if (b > 100) {

                                b = (float) 99.9;
                            }
                            it.putExtra("progress", b);
                            Global.getInstance().getContext().sendBroadcast(it);
                        }

                        @Override
                        public void onFinished(int result, String err) {
                            if (result == 200) {
                                ImageContent file = ContentParser.getImage(msg);
                                //generate smallimage
                                if (message.getMessagebodytype() == 2) {
                                    String thuumbnailPath = IMUtil
                                            .getImageSavePath(getSessionid(msg))
                                            + localFileName(file.filename);
                                    YuntxImUtil.createSmallImage(thuumbnailPath, getSessionid(msg));
                                }
                                //generate databasemsg
                                MessageManger.getInstance().updateMsgAfterRecImageResult(
                                        FhimUtils.IMCommToBaseMsg(msg, 1),
                                        FhimUtils.isGroup(msg.group),
                                        true);
                                // 阅后即焚的图片下载成功后更新阅读时间
                                if (msg.privatemsg == 1) {
                                    MessageManger.getInstance()
                                            .updatePrivateImageMsgReadTime(
                                                    FhimUtils.getSessionid(msg),
                                                    msg.msgid + "");
                                }
                            } else {
                                MessageManger.getInstance().updateMsgAfterRecImageResult(
                                        FhimUtils.IMCommToBaseMsg(msg, 1),
                                        FhimUtils.isGroup(msg.group),
                                        false);
                            }
                            // For private images in one-to-one sessions (id not starting with
                            // "g"), a read receipt is sent to the peer right away, whether the
                            // download succeeded or failed.
                            if (msg.privatemsg == 1 && !message.getSessionid().startsWith("g")) {
                                FhimUtils.sendOtherMessagereadNow(message.getSessionid(), msg.msgid + "", msg.privatemsg);
                            }
                        }
                    });
        }
    }

    /**
     * 下载图片指定本地存储路径
     *
     */
    public static void downloadImage(final boolean isChannel, final String contnet, final String messageId,
                                     final String sessionid, final String channelFile, final DownLoadImageListener listener) {
        // Passes a null base message, so the synthetic ids, sender and receiver set below are
        // kept.
        downloadImage(null, isChannel, contnet, messageId, sessionid, channelFile, listener);
    }

    public static void downloadImage(final YuntxBaseMsg baseMsg, final boolean isChannel, final String contnet, final String messageId,
                                     final String sessionid, final String channelFile, final DownLoadImageListener listener) {
        // Builds a stand-alone wire message whose ids and time come from the clock and whose
        // sender and receiver are -1. Only the content and the group derived from sessionid come
        // from the caller.
        IMCommNormalMessage imMessage = new IMCommNormalMessage();
        imMessage.msgid = System.currentTimeMillis();
        imMessage.localseq = System.currentTimeMillis();
        if (YuntxImUtil.isGroupMessage(sessionid)) {
            imMessage.group = getLongGroupId(sessionid);
        } else {
            imMessage.group = 0l;
        }
        imMessage.sender = -1;
        imMessage.senderName = "";
        imMessage.receiver = -1;
        imMessage.receiverName = "";
        imMessage.groupName = "";
        imMessage.time = System.currentTimeMillis();
        imMessage.mime = "image";
        imMessage.content = contnet;
        imMessage.readed = true;
        imMessage.privatemsg = 0;
        imMessage.isencrypt = 0;

        // A base message supplies the encryption flag, msgid, sender and receiver; localseq stays
        // time-based.
        if (baseMsg != null) {
            imMessage.isencrypt = baseMsg.getIsencrypt();
            imMessage.msgid = Long.parseLong(baseMsg.getMessageid());
            imMessage.sender = Integer.parseInt(baseMsg.getFrom());
            imMessage.receiver = Integer.parseInt(baseMsg.getTo());
        }


        imMessage.userdata = "";
        if (!StringUtil.isEmpty(imMessage.content)) {
            final IMCommNormalMessage msg = imMessage;
            ImageContent file = ContentParser.getImage(msg);
            // The file goes into channelFile rather than the session image folder, and channelFile
            // must end with a path separator because the name is appended directly.
            String imagepahth = channelFile;
            String filePath = imagepahth + localFileName(file.filename);
            IMStoreService.instance.downloadMedia(msg, filePath, file.hash,
                    file.filesize, file.imageslices,
                    new IMStoreCallback.DownloadCallback() {

                        @Override
                        public void onProgress(IMCommNormalMessage msg,
                                               String taskId, long totalBytes, long uploadedBytes) {
                        }

                        @Override
                        public void onFinished(int result, String err) {
                            if (result == 200) {
                                ImageContent file = ContentParser.getImage(msg);
                                //generate smallimage
                                if (!isChannel) {
                                    String thuumbnailPath = IMUtil
                                            .getImageSavePath(getSessionid(msg))
                                            + localFileName(file.filename);
                                    YuntxImUtil.createSmallImage(thuumbnailPath, getSessionid(msg));
                                    //generate databasemsg
                                    MessageManger.getInstance().updateMsgAfterRecImageResult(
                                            FhimUtils.IMCommToBaseMsg(msg, 1),
                                            FhimUtils.isGroup(msg.group),
                                            true);

                                    // 阅后即焚的图片下载成功后更新阅读时间
                                    if (msg.privatemsg == 1) {
                                        MessageManger.getInstance()
                                                .updatePrivateImageMsgReadTime(
                                                        FhimUtils.getSessionid(msg),
                                                        msg.msgid + "");
                                    }
                                }
                                YuntxImUtil.createSmallImageChannel(channelFile + localFileName(file.filename));

                                listener.onFinished(result, err);
                            } else {
                                listener.onFinished(result, err);
                            }
                        }
                    });
        }
    }

    /**
     * 下载音频
     */
    public static void downloadVoice(IMCommNormalMessage msg) {
        // Voice files always download into the session's audio folder. loadingStatus is set to 2
        // on success or 3 on failure before the message is converted for the database update.
        VoiceContent file = ContentParser.getVoice(msg);
        String voicepath = IMUtil.getAudioSavePath(getSessionid(msg));
        String filePath = voicepath + localFileName(file.filename);
        IMStoreService.instance.downloadMedia(msg, filePath, file.hash,
                file.filesize, file.voiceslices,
                new IMStoreCallback.DownloadCallback() {

                    @Override
                    public void onProgress(IMCommNormalMessage msg,
                                           String taskId, long totaltes, long uploadedBytes) {

                    }

                    @Override
                    public void onFinished(int result, String err) {
                        if (result == 200) {
                            msg.loadingStatus = 2;
                            MessageManger.getInstance().updateMsgAfterRecResult(
                                    FhimUtils.IMCommToBaseMsg(msg, 1),
                                    FhimUtils.isGroup(msg.group),
                                    true);
                        } else {
                            msg.loadingStatus = 3;
                            MessageManger.getInstance().updateMsgAfterRecResult(
                                    FhimUtils.IMCommToBaseMsg(msg, 1),
                                    FhimUtils.isGroup(msg.group),
                                    false);
                        }
                    }
                });

    }

    // 图片下载的回调
    public interface DownLoadImageListener {
        /**
         * Receives the raw result code and error text from IMStoreService; 200 is the value the
         * callers treat as success.
         */
        void onFinished(int result, String err);
    }

    /*
     * 文件下载
     */

    public static void downloadFile(IMCommNormalMessage msg) {
        // Wraps the wire message in a minimal stored message (ids, size, name, paths, userdata)
        // and passes it to downloadDoc.
        DocumentContent file = ContentParser.getDocument(msg);

        String voicepath = IMUtil.getImFileSavePath(getSessionid(msg));

        String filePath = voicepath + localFileName(file.filename);

        YuntxBaseMsg YuntxMsg = new YuntxBaseMsg();
        YuntxMsg.decryptErr = 0;
        YuntxMsg.setMessageid(String.valueOf(msg.msgid));
        YuntxMsg.setFilelength(String.valueOf(file.filesize));
        YuntxMsg.setFilename(file.filename);
        YuntxMsg.setSessionid(getSessionid(msg));
        YuntxMsg.setLocalpath(filePath);
        YuntxMsg.setFrom(String.valueOf(msg.sender));
        YuntxMsg.setTo(String.valueOf(msg.receiver));
        YuntxMsg.setUserdata(msg.userdata);
        YuntxMsg.setRemotepath(msg.content);
        downloadDoc(YuntxMsg);
    }

    public static void downloadDoc(final YuntxBaseMsg notice) {
        // The download first goes to a temporary name made of the message id plus the file name,
        // for example "1234report.pdf". It is renamed on success.
        IMCommNormalMessage msg = yuntxBaseToFhim(notice);

        DocumentContent doc = ContentParser.getDocument(msg);
        // 临时文件名为消息ID加原始文件名
        final String saveTempPath = IMUtil.getImFileSavePath(notice.getSessionid())
                + notice.getMessageid() + localFileName(doc.filename);
        // The "downloading" marker keyed by message id lets yunPanfileDoladDialog skip a second
        // prompt. The result callback removes it.
        YuntxImUtil.fileDownLoadHahmap.put(notice.getMessageid(), "downloading");
        YuntxMsgManger.getInstance(Global.getInstance().getContext())
                .updateMsgProgress("" + msg.msgid,
                        notice.getProgress(), 1, 1,
                        0,
                        mMessageChangeHandler);
        IMStoreService.instance.downloadDocument(notice, saveTempPath, doc,
                new DocumentDownloadListener() {

                    @Override
                    public void DownloadProgress(String fileid, String filename,
                                                 String localFilepath, long filesize,
                                                 long downloadedBytes) {
                        // Progress is reported when the message id is absent from
                        // fileDownloadingMap or is mapped to true. The percentage uses long
                        // integer division, so 300 of 1000 bytes gives 30.0.
                        if (!FhimMessageListener.fileDownloadingMap.containsKey(Long.parseLong(notice.getMessageid()))
                                || FhimMessageListener.fileDownloadingMap.get(Long.parseLong(notice.getMessageid()))) {
                            YuntxMsgManger.getInstance(Global.getInstance().getContext())
                                    .updateMsgProgress("" + msg.msgid,
                                            (float) (100 * downloadedBytes / filesize), 1,
                                            downloadedBytes,
                                            0,
                                            null);
                            Intent it = new Intent();
                            it.setAction("refresh_progress_action");
                            it.putExtra("issend", false);
                            it.putExtra("messageid", "" + msg.msgid);
                            it.putExtra("isComplete", false);
                            it.putExtra("progress",
                                    (float) (100 * downloadedBytes / filesize));
                            Global.getInstance().getContext().sendBroadcast(it);
                        }
                    }

                    @Override
                    public void DocumentDownloadListener_onDownloadResult(
                            int result, String docId, String filename, long filesize) {
                        // Both tracking maps are cleared for every result, success or not, before
                        // the outcome is handled.
                        YuntxImUtil.fileDownLoadHahmap.remove(notice.getMessageid());
                        FhimMessageListener.fileDownloadingMap.remove(Long.parseLong(notice.getMessageid()));
                        ImLogUtil.getInstance().getLogger().d("文件下载失败错误碼" + result);

                        if (result == 200) {

                            // 确定在当前会话才出现视频播放标志 当前版本 是否播放放开
                            if (isGroup(msg.group)) {
                                ChatMsgViewAdapter.isPlayVideo.clear();
                                ChatMsgViewAdapter.isPlayVideo.put(
                                        msg.msgid + "", true);
                            }
                            // In one-to-one chats a finished non-video file sends the sender a
                            // text saying the file was received, with its name in quotes. A video
                            // is marked playable and gets a read receipt instead.
                            if (!isGroup(msg.group)) {
                                // 文件下载完成时
                                String test = YuntxImUtil.getSmallVideoString(msg.userdata);
                                String bigVideo = YuntxImUtil.getBigVideoString(msg.userdata);
                                if (TextUtils.isEmpty(test) && TextUtils.isEmpty(bigVideo)) {
                                    ImCoreHelperManger.getInstance().sendMessage_Txt(
                                            GlobalConfig.im_account,
                                            msg.sender + "",
                                            Utils
                                                    .getString(R.string.im_message_anotherreceivedfile)
                                                    + "\"" + doc.filename + "\"",
                                            YuntxImUtil.setfileDownloadData("0",
                                                    msg.userdata, false), 0);
                                } else {
                                    if (!TextUtils.isEmpty(msg.msgid + "")) {
                                        ChatMsgViewAdapter.isPlayVideo.clear();
                                        ChatMsgViewAdapter.isPlayVideo.put(
                                                msg.msgid + "", true);
                                        sendOtherMessagereadNow(msg.sender + "", msg.msgid + "", 0);
                                    }

                                }

                            }

                            IMCommNormalMessage msg1 = yuntxBaseToFhim(notice);
                            DocumentContent doc1 = ContentParser
                                    .getDocument(msg1);

                            String doc1Name = localFileName(doc1.filename);
                            String savePath = IMUtil
                                    .getImFileSavePath(notice.getSessionid())
                                    + doc1Name;
                            File tmpFile = new File(savePath);

                            // Picks a free final name. If "report.pdf" exists, it tries
                            // "report(1).pdf", then "report(2).pdf" and so on; a name with no dot
                            // becomes "report(1)".
                            int i = 0;
                            String docFileName = doc1Name;
                            while (tmpFile.exists()) {
                                i++;
                                int pointIndex = doc1Name.lastIndexOf(".");
                                if (pointIndex == -1) {
                                    docFileName = doc1Name + "(" + i + ")";
                                } else {
                                    docFileName = doc1Name.substring(0, pointIndex) + "("
                                            + i + ")"
                                            + doc1Name.substring(pointIndex, doc1Name.length());
                                }
                                savePath = IMUtil.getImFileSavePath(notice.getSessionid()) + docFileName;
                                tmpFile = new File(savePath);
                            }
                            File saveTempPathFile = new File(saveTempPath);
                            File newfile = new File(savePath);
                            // Moves the temporary download to the chosen final name.
                            saveTempPathFile.renameTo(newfile);
                            // Only when a suffix was added are the filename and local path written
                            // back to the database; otherwise the stored values already match.
                            if (i != 0) {
                                YuntxMsgManger.getInstance(Global.getInstance().getContext())
                                        .updateMsgFileName("" + msg1.msgid,
                                                docFileName, 0, null);
                                YuntxMsgManger
                                        .getInstance(Global.getInstance().getContext())
                                        .updateMsgLocalPath("" + msg1.msgid, savePath,
                                                0,
                                                null);
                            }
                            MessageManger.getInstance().updateMsgAfterRecResult(
                                    notice, FhimUtils.isGroup(msg1.group), true);
                        } else if (result == 5014) {
                            MessageManger.getInstance();
                            MessageManger.updateMsgAftersendResult_File(
                                    notice,
                                    FhimUtils.isGroup(msg.group), result);
                        } else {
                            MessageManger.getInstance().updateMsgAfterRecResult(
                                    notice, FhimUtils.isGroup(msg.group), false);

                        }
                        // download_progress_states is broadcast for every outcome, carrying the
                        // message id and the raw result code.
                        Intent it = new Intent();
                        it.setAction("download_progress_states");
                        it.putExtra("messageid", "" + msg.msgid);
                        it.putExtra("result", result);
                        Global.getInstance().getContext().sendBroadcast(it);
                    }
                });

    }

    public static void cancelDownloadDocument(String messageId) {
        // Hands the message id to IMStoreService, which owns the running document transfer.
        IMStoreService.instance.cancelDownloadDocument(messageId);

    }

    //同步到云盘
    public static void cloudFileSaveToCloud(final YuntxBaseMsg notice) {
        // Sends the document's single file id with "im" source labels. Success posts the success
        // toast, sets isSaveCloud to 1 and stores it with refresh code 22. Any failure posts
        // YUNPPAN_SAVEERR with a localized message.
        IMCommNormalMessage msg = yuntxBaseToFhim(notice);

        DocumentContent doc = ContentParser.getDocument(msg);

        final String[] strId = {doc.fileid};

        SavecCloudFilesReq savecCloudFilesReq = new SavecCloudFilesReq(strId, "im", "即时通讯");
        final SaveCloudFilesResp saveCloudFilesResp = new SaveCloudFilesResp();
        new LightHttpClient().sendHttpMsg(savecCloudFilesReq, saveCloudFilesResp, new LightHttpClient.HttpClientListener() {
            @Override
            public void onReceiveRsp(boolean result) {
                if (result && saveCloudFilesResp.isOK()) {
                    downLoadHandler.sendEmptyMessage(YUNPPAN_SAVESUC);
                    notice.setIsSaveCloud(1);
                    ImMsgModify.saveFiletoCloud(notice, 22, mMessageChangeHandler);
                } else {
                    Message msg = new Message();
                    msg.what = YUNPPAN_SAVEERR;
                    msg.obj = Utils.getString(R.string.fileutils_tocloud_err);
                    downLoadHandler.sendMessage(msg);
                }
            }

        });
    }

    //Imfile保存到云盘
    public static void imFileSaveToCloud(final YuntxBaseMsg notice) {
        // Unlike cloudFileSaveToCloud, this request carries the size, name, slice size, slice
        // count and an MD5 computed from the file at the message's local path.
        IMCommNormalMessage msg = yuntxBaseToFhim(notice);

        DocumentContent doc = ContentParser.getDocument(msg);

        final String[] strId = {doc.fileid};

        SaveImFilesReq saveImFilesReq = new SaveImFilesReq(doc.fileid, doc.filesize + "",
                doc.filename, doc.slicesize + "", doc.slicenum + "",
                "im", FileUtils.getBigFileMD5(notice.getLocalpath()));
        final SaveImFilesResp saveImFilesResp = new SaveImFilesResp();
        new LightHttpClient().sendHttpMsg(saveImFilesReq, saveImFilesResp, new LightHttpClient.HttpClientListener() {
            @Override
            public void onReceiveRsp(boolean result) {
                if (result && saveImFilesResp.isOK()) {
                    downLoadHandler.sendEmptyMessage(YUNPPAN_SAVESUC);
                    notice.setIsSaveCloud(1);
                    ImMsgModify.saveFiletoCloud(notice, 22, mMessageChangeHandler);
                } else {
                    Message msg = new Message();
                    msg.what = YUNPPAN_SAVEERR;
                    msg.obj = Utils.getString(R.string.fileutils_tocloud_err);
                    downLoadHandler.sendMessage(msg);
                }
            }

        });
    }

    //Imfile判断服务端文件是否存在
    public static void imFileDocExists(final YuntxBaseMsg notice) {
        // Checks whether the server still has the file. Result 200 posts IMFILE_DOCEXISTS, and the
        // handler then calls imFileSaveToCloud. Otherwise an existing local copy is forwarded
        // through DocBiz, and if there is none a time-limit toast is shown.
        IMCommNormalMessage message = yuntxBaseToFhim(notice);

        DocumentContent doc = ContentParser.getDocument(message);

        final String[] strId = {doc.fileid};
        IMStoreService.instance.docExists(doc.fileid, new IMCommCallbacks.DocExistsCallback() {
            @Override
            public void onResult(int result, String msgcode) {
                if (result == 200) {
                    Message msg = new Message();
                    msg.what = IMFILE_DOCEXISTS;
                    msg.obj = notice;
                    downLoadHandler.sendMessage(msg);
                } else {
                    File file = new File(notice.getLocalpath());
                    if (file.exists()) {
                        DocBiz.forwardDoc(Global.getInstance().getContext(), notice.getLocalpath());
                    } else {
                        Message msg = new Message();
                        msg.what = YUNPPAN_SAVEERR;
                        msg.obj = Utils.getString(R.string.fileutils_tocloud_timelimit);
                        downLoadHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    public static void yunPanfileDoladDialog(Context context, final YuntxBaseMsg notice) {
        // The prompt appears only when no download of this message is in progress. A download
        // status of 2 switches to the second-time prompt text.
        if (!YuntxImUtil.fileDownLoadHahmap.containsKey(notice.getMessageid())) {
            int messageTipId = R.string.imutils_dialog_yesornodownload;
            if ( notice.getMediadownloadstatus() == 2){
                messageTipId = R.string.imutils_dialog_yesornodownload_second;
            }
            // The "yes" label sits on the negative button and starts downloadYunPanUrl; the "no"
            // label on the positive button only closes the dialog.
            new CustomDialog.Builder(context).setIconVisible(false).setTitle(Utils
                    .getString(R.string.imutils_dialog_hint)).setMessageTxtGravity(Gravity.CENTER)
                    .setMessage(messageTipId)
                    .setNegativeButton(R.string.imutils_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {

                    downloadYunPanUrl(notice);
                    dialog.dismiss();

                }
            }).setPositiveButton(R.string.imutils_dialog_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }

    }

    //获取云盘下载url
    public static void downloadYunPanUrl(final YuntxBaseMsg notice) {

        // Requests a download URL (type "2", download operation) for the document's file id. On
        // success the URL is stored in the message's duration field and YUNPPAN_DOWNE is posted,
        // and the handler reads it back through getDuration. On failure the message is marked
        // failed and the server's message is shown as a toast.
        IMCommNormalMessage msg = yuntxBaseToFhim(notice);

        DocumentContent doc = ContentParser.getDocument(msg);

        YuntxMsgManger.getInstance(Global.getInstance().getContext())
                .updateMsgProgress("" + msg.msgid,
                        notice.getProgress(), 1, 1,
                        0,
                        mMessageChangeHandler);

        GetDocDownloadUrlOrPreviewUrlEvent urlReq = new GetDocDownloadUrlOrPreviewUrlEvent();
        final GetDocDownloadUrlOrPreviewUrlRsp urlRsp = new GetDocDownloadUrlOrPreviewUrlRsp();
        urlReq.setDocumentid(doc.fileid);
        urlReq.setDownloadOp();
        urlReq.setType("2");
        new LightHttpClient().sendHttpMsg(urlReq, urlRsp, new LightHttpClient.HttpClientListener() {

            @Override
            public void onReceiveRsp(boolean result) {
                if (result && urlRsp.isOK()) {
                    Message msg = new Message();
                    notice.setDuration(urlRsp.getDocumenturl());
                    msg.obj = notice;
                    msg.what = YUNPPAN_DOWNE;
                    downLoadHandler.sendMessage(msg);
                } else {
                    MessageManger.getInstance().updateMsgAfterRecResult(notice,
                            YuntxImUtil.isGroupMessage(notice.getSessionid()),
                            false);

                    Message msg = new Message();
                    msg.obj = urlRsp.getResultmessage();
                    msg.what = YUNPPAN_URLERR;
                    downLoadHandler.sendMessage(msg);
                }
            }
        });
    }

    //云盘下载
    public static void downloadYunPanFile(final YuntxBaseMsg notice, String downloadUrl) {
        IMCommNormalMessage msg = yuntxBaseToFhim(notice);

        DocumentContent doc = ContentParser.getDocument(msg);

        // The final path is the session file folder plus the file name. The transfer itself writes
        // to that path plus the message id plus ".temp".
        String savePath = IMUtil.getImFileSavePath(notice.getSessionid())
                + localFileName(doc.filename);
        YuntxImUtil.fileDownLoadHahmap.put(notice.getMessageid(), "downloading");
        YuntxMsgManger.getInstance(Global.getInstance().getContext())
                .updateMsgProgress("" + msg.msgid,
                        notice.getProgress(), 1, 0,
                        25,
                        mMessageChangeHandler);
        // The true entry lets downloadDoc-style progress checks and stopYunpanDownload find this
        // transfer by numeric message id.
        FhimMessageListener.fileDownloadingMap.put(Long.parseLong(notice.getMessageid()), true);

        final DownFileCallback downFileCallback = new DownFileCallback(notice, downloadUrl, savePath, 2);
        DownloadFile downloadFile = new DownloadFile().startDownloadFileByUrl(
                downloadUrl, savePath + notice.getMessageid() + ".temp", downFileCallback);
        // Stored by message id so stopYunpanDownload can reach the DownloadFile object and stop
        // it.
        FhimMessageListener.yunpandownloadFileMap.put(notice.getMessageid(), downloadFile);
    }

    // 停止下载云盘文件
    public static void stopYunpanDownload(YuntxBaseMsg baseMsg) {
        // Removes both tracking entries and reports the message through
        // updateMsgAftersendResult_File with 5014.
        YuntxImUtil.fileDownLoadHahmap.remove(baseMsg.getMessageid());
        FhimMessageListener.fileDownloadingMap.remove(Long.parseLong(baseMsg.getMessageid()));
        DownloadFile downloadFile = FhimMessageListener.yunpandownloadFileMap.get(baseMsg.getMessageid());

        MessageManger.getInstance();
        MessageManger.updateMsgAftersendResult_File(
                baseMsg,
                YuntxImUtil.isGroupMessage(baseMsg.getSessionid()),
                5014);
        if (downloadFile != null) {
            MessageManger.getInstance();
            MessageManger.updateMsgAftersendResult_File(
                    baseMsg,
                    YuntxImUtil.isGroupMessage(baseMsg.getSessionid()),
                    5014);
            downloadFile.stopFileDownload();
        }

    }

    /**
     * Carries only group, sender, receiver, content, msgid and userdata; other wire fields keep
     * their defaults. From, to and message id must be numeric strings, or parsing throws.
     */
    public static IMCommNormalMessage yuntxBaseToFhim(YuntxBaseMsg notice) {
        IMCommNormalMessage msg = new IMCommNormalMessage();
        if (YuntxImUtil.isGroupMessage(notice.getSessionid()))
            msg.group = getLongGroupId(notice.getSessionid());
        else
            msg.group = 0;
        msg.sender = Integer.parseInt(notice.getFrom());
        msg.receiver = Integer.parseInt(notice.getTo());
        msg.content = notice.getRemotepath();
        msg.msgid = Long.parseLong(notice.getMessageid());
        msg.userdata = notice.getUserdata();
        return msg;
    }

    /**
     * 获取发送消息会话
     *
     * @param imaccount      人员
     * @param sessionid      会话ID
     * @return DialogKey
     */
    public static DialogKey getSendMsgDialog(String imaccount,
                                             String sessionid) {
        // Group sessions become a DialogKey from the numeric group id. Others become a key of two
        // ints, where an unparsable account becomes Integer.MAX_VALUE; that case is logged, but
        // the key is still built.
        DialogKey key;

        if (YuntxImUtil.isGroupMessage(sessionid))
            key = new DialogKey(
                    getLongGroupId(sessionid).longValue());
        else {
            int user1 = Utils.parseToInt(imaccount,
                    Integer.MAX_VALUE);
            int user2 = Utils.parseToInt(
                    sessionid, Integer.MAX_VALUE);

            if (user1 == Integer.MAX_VALUE
                    || user2 == Integer.MAX_VALUE)
                ImLogUtil.getInstance().getLogger().d(
                        "示例im发送消息时的账号--"
                                + imaccount + "--"
                                + sessionid);
            key = new DialogKey(Utils.parseToInt(
                    imaccount, Integer.MAX_VALUE),
                    Utils.parseToInt(sessionid,
                            Integer.MAX_VALUE));
        }

        return key;
    }

    public static String getLocStringGroupId(Long groupId) {
        // For example, 42 becomes "g42".
        return "g" + groupId;
    }

    public static String getLocStringGroupId(String groupId) {
        return "g" + groupId;
    }

    /**
     * Removes one leading "g" and accepts plain digits too, so "g42" and "42" both give 42. A
     * non-numeric rest throws NumberFormatException.
     */
    public static Long getLongGroupId(String groupId) {
        String longGroup = groupId;
        if (groupId.startsWith("g")) {
            longGroup = groupId.substring(1);
        }
        return Long.parseLong(longGroup);
    }

    public static String getGroupNameFromDB(String groupid) {
        String name = "";
        // The database is read only on a cache miss. A group that is not found is not cached, so
        // the result is "" and the lookup repeats next time.
        if (!YuntxImUtil.groupNameHashmap.containsKey(groupid)) {
            YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger.getInstance(
                    YuntxImUtil.mContext).getGroupByGroupId(groupid);

            if (mYuntxGroupInfo != null) {
                name = mYuntxGroupInfo.getName();
                YuntxImUtil.groupNameHashmap.put(groupid, name);
            }

        } else {
            name = YuntxImUtil.groupNameHashmap.get(groupid);
        }
        return name;

    }


    /**
     * Handles the cloud-drive what-codes on the thread this handler is bound to: it shows toasts
     * and runs the next step of the save or download chains.
     */
    public static Handler downLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case YUNPPAN_SAVESUC:
                    Toast.makeText(Global.getInstance().getContext(), Utils
                            .getString(R.string.fileutils_tocloud_suc), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case IMFILE_DOCEXISTS:
                    // Follows imFileDocExists: once the server confirms the file exists, the save
                    // request is sent.
                    YuntxBaseMsg baseMsg = (YuntxBaseMsg) msg.obj;
                    FhimUtils.imFileSaveToCloud(baseMsg);
                    break;
                case YUNPPAN_SAVEERR:
                    String errmessage = (String) msg.obj;
                    Toast.makeText(Global.getInstance().getContext(), errmessage,
                            Toast.LENGTH_SHORT).show();
                    break;
                case YUNPPAN_DOWNE:
                    // The URL placed in the duration field by downloadYunPanUrl is read back here
                    // to start the actual file download.
                    YuntxBaseMsg notice = (YuntxBaseMsg) msg.obj;
                    downloadYunPanFile(notice, notice.getDuration());
                    break;
                case YUNPPAN_URLERR:
                    String errmsg = (String) msg.obj;
                    Toast.makeText(Global.getInstance().getContext(),
                            errmsg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 保存文件缩略图到file文件夹
     */
    public static void saveThumbnailBitmapToFile(IMCommNormalMessage msg, Bitmap bitmap) {
        // Drops the last four characters of the document name, the length of an extension such as
        // ".mp4". So "clip.mp4" becomes "small_clip.jpg". Double slashes are collapsed, and
        // getFileNameNoRepeat avoids overwriting an existing thumbnail.
        String sessionId = getSessionid(msg);
        String recordDir = IMUtil.getImageSavePath(sessionId);
        DocumentContent doc = ContentParser.getDocument(msg);
        String docName = localFileName(doc.filename);
        int doclen = docName.length();
        String fileName = docName.substring(0, doclen - 4);
        String thuumbnailPath = getFileNameNoRepeat((recordDir + "/small_" + fileName + ".jpg").replace("//","/"));
        Utils.saveBitmapToFile(bitmap, thuumbnailPath);
    }

    public static void saveBigVideoThumbnailBitmapToFile(IMCommNormalMessage msg, Bitmap bitmap) {
        String sessionId = getSessionid(msg);
        String recordDir = IMUtil.getImageSavePath(sessionId);
        DocumentContent doc = ContentParser.getDocument(msg);
        String docName = localFileName(doc.filename);
        int doclen = docName.length();
        String fileName = docName.substring(0, doclen - 4);
        String thuumbnailPath = getFileNameNoRepeat((recordDir + "/small_" + fileName + ".jpg").replace("//","/"));
        Utils.saveBitmapToFile(bitmap, thuumbnailPath);
    }

    /**
     * 取消息中文件名的最后一段，作为本地存储文件名
     */
    private static String localFileName(String fileName) {
        // A null name stays null. Otherwise only the text after the last '/' or '\' is kept, so
        // "a/b\c.png" gives "c.png". The result "." or ".." becomes "", so a name cannot climb out
        // of the target folder.
        if (fileName == null) {
            return null;
        }
        String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        if (".".equals(name) || "..".equals(name)) {
            return "";
        }
        return name;
    }

    /**
     * 获取不重复文件名
     *
     * @param filePath 原文件路径
     * @return 文件名
     */
    public static String getFileNameNoRepeat(String filePath) {
        // Appends "(n)" before the last dot of the whole path until no file exists. For example,
        // "/d/x.jpg" becomes "/d/x(1).jpg". A path with no dot gets the suffix at the end.
        File tmpFile = new File(filePath);
        int i = 0;
        String newPath =  filePath;
        while (tmpFile.exists()) {
            i++;
            int pointIndex = filePath.lastIndexOf(".");
            if (pointIndex == -1) {
                newPath = filePath + "(" + i + ")";
            } else {
                newPath = filePath.substring(0, pointIndex)
                        + "(" + i + ")"
                        + filePath.substring(pointIndex, filePath.length());
            }
            tmpFile = new File(newPath);
        }
        return newPath;
    }

    /**
     * 组合群属性json
     *
     * @param imGroupInfo  群信息
     * @param groupDeclare 群公告，为空时使用群信息中的公告
     * @return json
     */
    public static String createGroupProp(GetIMGroupResponse.IMGroupInfo imGroupInfo, String groupDeclare) {

        StringBuilder prop = new StringBuilder(256);
        String notice = TextUtils.isEmpty(groupDeclare) ? imGroupInfo.declared : groupDeclare;
        // Builds JSON-like text with unquoted keys. Each value goes through gson.toJson, so
        // strings are quoted and escaped and null becomes null. An empty groupDeclare falls back
        // to the group's own declared text.
        prop.append("{notice:").append(gson.toJson(notice));
        prop.append(",param:").append(gson.toJson(imGroupInfo.groupTodo));


        String discuss = imGroupInfo.isdiscuss;
        // Remaps isdiscuss: "2" is written as "1" and "3" as "0", and any other value is passed
        // through. For example, declared "Hi" with isdiscuss "2" yields
        // {notice:"Hi",param:...,type:"1",rename:...}.
        if ("2".equals(imGroupInfo.isdiscuss)) {
            discuss = "1";
        } else if ("3".equals(imGroupInfo.isdiscuss)) {
            discuss = "0";
        }

        prop.append(",type:").append(gson.toJson(discuss));
        prop.append(",rename:").append(gson.toJson(imGroupInfo.reName));
        prop.append("}");

        return prop.toString();
    }

     //比较当前用户是否在群成员内
    public static void omparecIncludeme(IMCommCallbacks.GroupInfo group) {

        // A null group does nothing. If the own login is not among the members, the group is left
        // locally with code 6 and im_groupdisdeldis is broadcast. A refresh event and a name
        // update follow in both cases.
        if (group != null) {
            boolean hasme = false;
            for (int i = 0; i < group.members.length; i++) {
                if ((group.members[i] + "").equals(IMUtil.getMineLoginName())) {
                    hasme = true;
                }
            }
            if (!hasme) {
                Context context = Global.getInstance().getContext();
                YuntxGroupChange.exitImGroup(context, "",
                        getLocStringGroupId(group.groupId), 6, null);
                Intent intent1 = new Intent();
                intent1.setAction("im_groupdisdeldis");
                intent1.putExtra("groupid",
                        getLocStringGroupId(group.groupId));
                YuntxImUtil.mContext.sendBroadcast(intent1);
            }

            //通知群信息刷新
            EventBus.getDefault().post(new GroupRefreshEvent());
            GroupChangedDescribe.getHelper().refreshGroupName(getLocStringGroupId(group.groupId), group.name);
        }
    }

    //比较当前用户是否在群成员内
    public static boolean omparecIncludemeOnly(IMCommCallbacks.GroupInfo group) {
        // Scans every member for the own login name and returns true on a match; it shows no UI
        // and broadcasts nothing.
        boolean hasme = false;
        for (int i = 0; i < group.members.length; i++) {
            if ((group.members[i] + "").equals(IMUtil.getMineLoginName())) {
                hasme = true;
            }
        }
        return hasme;
    }

    //获取对方最新一条未读消息
    public static void sendOtherMessageread(String otherAcount,
                                            String lastMsgId, int isPrivate) {
        // 获取当前会话的最后一条未读消息
        YuntxBaseMsg yuntxBaseMsg = YuntxMsgManger.getInstance(
                Global.getInstance().getContext())
                .getLastUnreadMsgexceptAudio(otherAcount, isPrivate);
        // The receipt names the newest unread non-audio message found in the database for this
        // peer and privacy flag; nothing is sent if none exists.
        if (yuntxBaseMsg != null) {
            // 发送消息已阅
            ImCoreHelperManger.getInstance().sendMsgOtherReaded(otherAcount,
                    yuntxBaseMsg.getMessageid(), isPrivate);
        }

    }

    //给对方发送 “消息已阅”的消息
    public static void sendOtherMessagereadNow(String otherAcount,
                                               String lastMsgId, int isPrivate) {
        // Sends the receipt for the given id directly, without a database lookup.
        ImCoreHelperManger.getInstance().sendMsgOtherReaded(otherAcount,
                lastMsgId, isPrivate);
    }


    /*
     * 将可以撤回的消息存入撤回缓存中
     */
    public static void saveRevokeMsg(IMCommNormalMessage msg) {
        // A null message is ignored; otherwise the numeric id is stored as a string.
        if (null != msg) {
            saveRevokeMsg(msg.msgid + "");
        }
    }

    /*
     * 将可以撤回的消息存入撤回缓存中
     */
    public static void saveRevokeMsg(final String msgid) {
        // Adds the id and schedules its removal after GlobalSet.REVOKE_MSG_TIME_LIMIT
        // milliseconds. An id added twice gets two entries, and each runnable removes one.
        revokeMsgIdList.add(msgid);
        revokeMsgRemoveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (revokeMsgIdList.contains(msgid)) {
                    revokeMsgIdList.remove(msgid);  //在缓存中去除可以撤回的消息
                }
            }
        }, GlobalSet.REVOKE_MSG_TIME_LIMIT);
    }

    /**
     * 判断当前消息是否可以撤回
     *
     * @param msgId 消息ID
     * @return 撤回状态
     */
    public static int isMsgCanRevoke(String msgId) {
        int revokeState;
        // List membership is checked first. Only ids not in the list fall through to the string
        // comparison with MESSAGE_LOGINID, which orders them character by character.
        if (revokeMsgIdList.contains(msgId)) {
            //消息在暂存中，说明可以撤回
            revokeState = MESSAGE_CAN_REVOKE;
        } else if (msgId.compareTo(MESSAGE_LOGINID) > 0) {
            //msgId 比登录时的消息ID大，是登录后的消息，已超出撤回时限
            revokeState = MESSAGE_TIME_OUT;
        } else {
            //msgId 不大于登录时的消息ID，不能撤回
            revokeState = MESSAGE_INVALID;
        }
        return revokeState;
    }

    /**
     * gif第一步加载成bitmap
     * @param gifLoc gif即时通讯本地存储地址
     * @return bitmap
     */
    public static Bitmap loadGifFirstBitmap (String gifLoc) {
        // Decodes the GIF with Movie and draws its frame at time 0 onto an ARGB_8888 bitmap of the
        // same size. An IOException is printed, and any other Throwable is swallowed. Either way
        // the bitmap built so far, or null, is returned, and the stream is closed in all cases.
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = new FileInputStream(new File(gifLoc));
            Movie movie = Movie.decodeStream(is);
            bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            movie.draw(canvas, 0, 0);
            canvas.save();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * What-codes 1, 22 and 25 come from media downloads, cloud saves and downloadYunPanFile. All
     * three broadcast com.fh.im.notice so message screens reload.
     */
    static Handler mMessageChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 22:
                case 25:
                case 1:
                    // 通知界面刷新
                    Intent intent1 = new Intent();
                    intent1.setAction("com.fh.im.notice");
                    YuntxImUtil.mContext.sendBroadcast(intent1);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     *
     * @param baseMsg 需要解密的消息
     * @param listener 用于持续更新当前adapter列表
     */
    public static void reDeCodeText(final YuntxBaseMsg baseMsg, final FhImDataEncryptListener listener) {
        // Only encrypted text messages (flag 1, body type 1) are decrypted. The key target is the
        // numeric group id for groups and the session id otherwise. Success stores the text with
        // decryptErr 0, and failure sets decryptErr to 1. Other messages never reach the listener.
        if (baseMsg.getIsencrypt() == 1 &&
                1 == baseMsg.getMessagebodytype()) {

            EncryptAgent.getInstance().decryptText(
                    YuntxImUtil.isGroupMessage(baseMsg.getSessionid()),
                    YuntxImUtil.isGroupMessage(baseMsg.getSessionid()) ?
                            "" + getLongGroupId(baseMsg.getSessionid())
                            : baseMsg.getSessionid()
                    , baseMsg.encryptContent, new FhImDataEncryptListener() {
                        @Override
                        public void onFinish(String data) {
                            baseMsg.setDecryptErr(0);
                            baseMsg.setText(data);
                            listener.onFinish(data);
                        }
                        @Override
                        public void onFailed(String msg) {
                            baseMsg.setDecryptErr(1);
                            listener.onFailed(msg);
                        }
                    });
        }
    }
    
    /**
     * The limit shown comes from SelectedFiles.maxFileSize, read when the toast is built.
     */
    public static void showFileMaxSize() {
        Toast.makeText(Global.getInstance().getContext(),
                "文件大小不能超过" + SelectedFiles.maxFileSize + "M!",
                Toast.LENGTH_LONG).show();
    }

    // 获取gif的第一帧
    public static void getGifOneFrame(String gifLoc, String pngLoc) {
        // Nothing is written if the frame cannot be decoded. Otherwise JPEG data at quality 100
        // goes to pngLoc, whatever that file's extension.
        Bitmap bitmap = FhimUtils.loadGifFirstBitmap(gifLoc);
        if (bitmap == null) {
            return;
        }
        File file = new File(pngLoc);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将会话中服务端未读的消息发送已读回执
     *
     * @param sessiond  会话ID
     * @param isPrivate 是否阅后即焚
     */
    public static void setMsgReadandFhimAck(String sessiond, int isPrivate) {
        // Collects the server-unread ids for the session and sends one self-read receipt for all
        // of them. The group query passes privacy 0, while one-to-one passes isPrivate. A
        // non-numeric id aborts the whole batch through the catch.
        if (!TextUtils.isEmpty(sessiond)) {
            List<YuntxBaseMsg> list;

            if (YuntxImUtil.isGroupMessage(sessiond))// 群
            {
                list = YuntxMsgManger.getInstance(
                                Global.getInstance().getContext())
                        .getGroupMsgServiceUnreadList(sessiond, 0);
                if (list != null) {
                    try {
                        if (list.size() > 0) {
                            long msgs[] = new long[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                msgs[i] = Long.parseLong(list.get(i)
                                        .getMessageid());
                            }
                            ImCoreHelperManger.getInstance().sendMsgselfReaded(
                                    sessiond, msgs, isPrivate);
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else // 单聊
            {
                list = YuntxMsgManger.getInstance(
                                Global.getInstance().getContext())
                        .persionMsgServiceUnreadList(sessiond, isPrivate);
                if (list != null) {
                    try {
                        if (list.size() > 0) {
                            long msgs[] = new long[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                msgs[i] = Long.parseLong(list.get(i)
                                        .getMessageid());
                            }
                            ImCoreHelperManger.getInstance().sendMsgselfReaded(
                                    sessiond, msgs, isPrivate);
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * 重置会话的服务端未读状态
     *
     * @param sessiond  会话ID
     * @param isPrivate 是否阅后即焚
     */
    public static void reSetSelMsgRead(String sessiond, int isPrivate) {
        // Clears the server-unread state in the database only; group sessions always use privacy
        // 0, and no receipt is sent.
        if (YuntxImUtil.isGroupMessage(sessiond))// 群
        {

            YuntxMsgManger.getInstance(Global.getInstance().getContext())
                    .groupMsgUpdateServiceUnread(sessiond, 0,
                            null, 0);

        } else // 单聊
        {

            YuntxMsgManger.getInstance(Global.getInstance().getContext())
                    .persionMsgUpdateServiceUnread(sessiond, 0,
                            null, isPrivate);

        }
    }

    /**
     * 消息已读 重置未读数量
     *
     * @param userid    用户ID
     * @param msgids    消息ID
     */
    public static void receiverSelMsgRead(int userid, long[] msgids) {

        // Only the first id is used to find the session, searching the one-to-one table first and
        // then the group table. The session's unread state is then reset.
        if (msgids != null && msgids.length > 0) {
            YuntxBaseMsg yuntxBaseMsg = null;
            yuntxBaseMsg = YuntxMsgManger.getInstance(Global.getInstance()
                            .getContext())
                    .getPersionMessagebyMsgId(msgids[0] + "");
            if (yuntxBaseMsg == null
                    || TextUtils.isEmpty(yuntxBaseMsg.getSessionid()))
                yuntxBaseMsg = YuntxMsgManger.getInstance(
                                Global.getInstance().getContext())
                        .getGroupMessagebyMsgId(msgids[0] + "");
            if (yuntxBaseMsg != null
                    && !TextUtils.isEmpty(yuntxBaseMsg
                    .getSessionid())) {

                // Group sessions clear their unread flags and count, and also blank their @-me and
                // reply-me markers so those badges disappear.
                if (YuntxImUtil.isGroupMessage(yuntxBaseMsg.getSessionid())) {


                    YuntxMsgManger.getInstance(Global.getInstance().getContext())
                            .groupMsgUpdateUnread(yuntxBaseMsg.getSessionid(), 0,
                                    null, 0);
                    YuntxMsgManger.getInstance(Global.getInstance().getContext())
                            .persionMsgUnreadNumZero(
                                    yuntxBaseMsg.getSessionid(),
                                    1,
                                    mMessageChangeHandler, 0);
                    YuntxImUtil.atmeGroupHashmap.put(
                            yuntxBaseMsg.getSessionid(),
                            "");
                    YuntxImUtil.replyMeGroupHashmap.put(
                            yuntxBaseMsg.getSessionid(), "");

                } else {
                    // One-to-one sessions reset the unread rows and count for the message's
                    // private flag only, so private and normal unread counts stay separate.
                    boolean isPrivate;
                    if (1 == yuntxBaseMsg.getPrivatemsg()) {
                        isPrivate = true;

                        YuntxMsgManger.getInstance(Global.getInstance().getContext())
                                .persionMsgUpdateUnread(yuntxBaseMsg.getSessionid(), 0,
                                        null, 1);
                    } else {
                        isPrivate = false;

                        YuntxMsgManger.getInstance(Global.getInstance().getContext())
                                .persionMsgUpdateUnread(yuntxBaseMsg.getSessionid(), 0,
                                        null, 0);
                    }
                    YuntxMsgManger.getInstance(Global.getInstance().getContext())
                            .persionMsgUnreadNumZero(
                                    yuntxBaseMsg.getSessionid(),
                                    1,
                                    mMessageChangeHandler,
                                    isPrivate ? 1 : 0);

                }

            }
        }
    }
}
