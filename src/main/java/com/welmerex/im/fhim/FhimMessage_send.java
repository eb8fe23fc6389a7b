/*
 * Sends outgoing chat messages of many kinds through IMStoreService and reflects each send in
 * local state and the chat UI. A typical send method resolves a DialogKey from the sender account
 * and session id, stops with a toast when toastImacountError finds its ids invalid, logs an
 * analytics event that depends on whether the session is a group, and sets the key's privacy and
 * encryption flags before calling the matching store method. When a message comes back, its
 * sendingStatus is set from isimconnect and its localseq is recorded in
 * FhimMessageListener.sendMessagesMap, with document sends also using fileSendingMap. Most methods
 * then post the message to MessageManger so it appears at once; a null result usually shows a
 * toast. The forwarding path keeps its filtered message list and target accounts in instance
 * fields of the object returned by getInstance.
 */
package com.welmerex.im.fhim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.Logger.Log;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.utils.FileUtil;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FhimMessage_send {
    private static final String TAG = FhimMessage_send.class.getSimpleName();
    /**
     * Application context read once when the class loads. It is used for the analytics agent and
     * the pad check, while the toasts fetch the context from Global each time they are shown.
     */
    private static Context mCcontext = Global.getInstance().getContext();

    /**
     * Holds the single instance; it starts as null and is filled by the first call to getInstance.
     */
    private static FhimMessage_send instance = null;

    private FhimMessage_send() {
    }

    /**
     * Forwardable messages picked by choseMoreMsg during the latest multi-target forward; each
     * call to sendMessage_FhMoreToMore replaces it.
     */
    private List<YuntxBaseMsg> moreBaseMsgList = new ArrayList<YuntxBaseMsg>();
    /**
     * Target accounts of multi-target forwards. Each call to sendMessage_FhMoreToMore appends to
     * it, and nothing in this class removes entries, so it keeps every account from earlier calls.
     */
    private List<String> moreAccountList = new ArrayList<String>();

    /**
     * Builds the instance on a call that finds the field still null, taking the class lock for the
     * construction, and returns the stored instance on every later call.
     */
    public static FhimMessage_send getInstance() {
        if (instance == null) {
            synchronized (FhimMessage_send.class) {
                instance = new FhimMessage_send();
            }
        }
        return instance;
    }

    /**
     * Sends plain text. isPrivate is copied onto the dialog key and also decides encryption
     * through IMUtil.isEncryptMsg, so the two flags always agree. Analytics runs only when
     * userdate marks the text as a location message.
     */
    public void sendTextMessage(String im_account, String sessionId,
            String content, String userdate, int isPrivate) {

        // Builds the conversation key from the sender's IM account and the session id;
        // toastImacountError inspects its user and group ids next.
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        // When the key's ids are invalid, the user has already seen a toast, and nothing is sent
        // or recorded.
        if (toastImacountError(dialogKey)) {
            return;
        }
        dialogKey.isPrivate = isPrivate;
        dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
        if (YuntxImUtil.isLocationMessage(userdate)) {
            if (YuntxImUtil.isGroupMessage(sessionId)) {
                // The last argument names the chat screen: the pad fragment on tablets and the
                // activity otherwise. Every analytics call in this class chooses it the same way.
                MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                        "MP_GROUPLOCATION_SEND",
                        UAANickNames.MP_GROUPLOCATION_SEND,
                        ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                                : "MessageChatActivity");
            } else {
                MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                        "MP_LOCATION_SEND", UAANickNames.MP_LOCATION_SEND,
                        ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                                : "MessageChatActivity");
            }
        }
        // The store service builds the outgoing message from the key, text and user data. A null
        // return means no message was created, which leads to the toast below.
        IMCommNormalMessage msg = IMStoreService.instance
                .sendTextMessageToUser(dialogKey, content, userdate);
        if (msg != null) {
            // Sending is set first and then replaced by failure when the returned message reports
            // no IM connection. The chat view therefore receives the final state in the post
            // below.
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            // The local sequence number, turned into a string, is the key under which the
            // listener's shared map records this locally sent message.
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            // Hands the converted message and its group flag to MessageManger, which adds it to
            // the open chat without waiting for a server reply.
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));
        } else {
            toastNotSendMessage();
        }
    }

    /**
     * Same flow as sendTextMessage, except that results are reported through a
     * SendMessageListener. Privacy and encryption are not set here, so the key keeps the values
     * getSendMsgDialog gave it. The listener is dereferenced in both failure branches, so callers
     * must pass one.
     */
    public void sendTextMessageHtml5(String im_account, String sessionId,
            String content, String userdate, SendMessageListener listener) {

        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }
        if (YuntxImUtil.isLocationMessage(userdate)) {
            if (YuntxImUtil.isGroupMessage(sessionId)) {
                MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                        "MP_GROUPLOCATION_SEND",
                        UAANickNames.MP_GROUPLOCATION_SEND,
                        ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                                : "MessageChatActivity");
            } else {
                MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                        "MP_LOCATION_SEND", UAANickNames.MP_LOCATION_SEND,
                        ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                                : "MessageChatActivity");
            }
        }
        IMCommNormalMessage msg = IMStoreService.instance
                .sendTextMessageToUser(dialogKey, content, userdate);
        if (msg != null) {
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
                // The failure is reported right away. The message is still registered and posted
                // below, so the chat shows it as failed.
                listener.onFailed("error: msg is imnotconnect");
            }
            // Stores the listener under the same string localseq used in sendMessagesMap, so both
            // maps refer to one send by one key.
            FhimMessageListener.sendMessagesMapHtml5.put(msg.localseq + "",
                    listener);
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));
        } else {
            // A null message gives both a toast and an onFailed call, so HTML5 callers learn of
            // the failure too.
            toastNotSendMessage();
            listener.onFailed("error: msg is null");
        }
    }

    /**
     * Sends a notice. There is no analytics, no privacy or encryption setup and no post to
     * MessageManger, so the message is only recorded in sendMessagesMap and does not enter the
     * open chat from here.
     */
    public void sendNoticeTextMessage(String im_account, String sessionId,
            String content, String userdate) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }
        IMCommNormalMessage msg = IMStoreService.instance.sendNoticeToUser(
                dialogKey, content, userdate);
        if (msg != null) {
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
        } else {
            toastNotSendMessage();
        }
    }

    /**
     * Sends an image. A local copy is made in the session's storage, small images are derived from
     * that copy, and the store service receives both the copy's path and the small upload image.
     */
    public void sendImageMessage(String im_account, String sessionId,
            String filePath, boolean isOrigal, int isPrivate, String fileContent) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }
        // Unlike text, every image send is counted, with separate event names for group and
        // one-to-one sessions.
        if (YuntxImUtil.isGroupMessage(sessionId)) {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                    "MP_GROUPIMAGE_SEND", UAANickNames.MP_GROUPIMAGE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        } else {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent("MP_IMAGE_SEND",
                    UAANickNames.MP_IMAGE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        }
        dialogKey.isPrivate = isPrivate;
        dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
        // The upload works from this session-local path, not from the caller's filePath, and the
        // small images are generated from the same copy.
        String imagePath = YuntxImUtil.saveImageLocal(sessionId, filePath, true);
        YuntxImUtil.createSmallImage(imagePath, sessionId);
        String uploadSmallImage = YuntxImUtil.createUploadSmallImage(imagePath,
                sessionId);

        IMCommNormalMessage msg = IMStoreService.instance
                .sendImageFileToUser(dialogKey, imagePath, uploadSmallImage,
                        fileContent);
        if (msg != null) {
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));
        } else {
            toastNotSendMessage();
        }
    }

    /**
     * Sends a local file as a document. The file is first copied into the session's IM file
     * folder, and the copy is checked for content before anything goes out. isEncrypt comes
     * straight from the caller rather than from a privacy level.
     */
    public void sendFileMessage(String im_account, String sessionId,
            String filePath, boolean isEncrypt, String fileContent) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }
        if (YuntxImUtil.isGroupMessage(sessionId)) {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent("MP_GROUPFILE_SEND",
                    UAANickNames.MP_GROUPFILE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        } else {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent("MP_FILE_SEND",
                    UAANickNames.MP_FILE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        }
        dialogKey.isEncrypt = isEncrypt;
        File file = new File(filePath);
        // The target path is the session's IM file folder plus the source file name. For example,
        // /sdcard/a/report.pdf becomes that folder followed by report.pdf.
        String destfilePath = IMUtil.getImFileSavePath(sessionId)
                + file.getName();
        File destfile = new File(destfilePath);
        // No copy is made when the file already sits at its target path, which avoids copying a
        // file onto itself.
        if (!filePath.equals(destfilePath)) {
            FileUtil.copyFile(file, destfile);
        }

        // A missing copy or one of zero bytes stops the send with a long toast that names the
        // file. For example, an empty notes.txt has length 0, so nothing is sent or recorded.
        if (!destfile.exists() || destfile.length() <= 0) {
            Toast.makeText(Global.getInstance().getContext(),
                    "{" + file.getName() + "}为空文件或其他异常，无法发送，已取消发送",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // User data starts empty, is marked as coming from a file, and then gets the group details
        // for the session.
        String userData = "";
        userData = YuntxImUtil.setFileFromUserData(userData);
        userData = YuntxImUtil.setGroupUserData(userData, sessionId);
        IMCommNormalMessage msg = IMStoreService.instance
                .sendDocumentToUser(dialogKey, filePath, userData, fileContent);
        Log.d(TAG, "sendDocument msg=" + msg);
        if (msg != null) {
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            // fileSendingMap is keyed by the numeric localseq, whereas sendMessagesMap uses its
            // string form. The entry marks the transfer as running.
            FhimMessageListener.fileSendingMap.put(msg.localseq, true);
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                // When there is no IM connection, no transfer will start, so the running mark is
                // removed again before the failed message is posted.
                FhimMessageListener.fileSendingMap.remove(msg.localseq);
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));
        } else {
            toastNotSendMessage();
        }
    }


    /**
     * Resends a stored file message. Encryption is taken from the stored message, where 1 means
     * encrypted. An existing copy in the session folder is kept rather than copied again. The
     * empty-file check of sendFileMessage is not applied here.
     */
    public void sendFileMessage_Resend(String im_account, String sessionId,  YuntxBaseMsg baseMsg) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }
        if (YuntxImUtil.isGroupMessage(sessionId)) {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent("MP_GROUPFILE_SEND",
                    UAANickNames.MP_GROUPFILE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        } else {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent("MP_FILE_SEND",
                    UAANickNames.MP_FILE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        }
        // getIsencrypt() returning 1 yields true and any other value yields false.
        dialogKey.isEncrypt = baseMsg.getIsencrypt()==1 ? true : false;
        File file = new File(baseMsg.getLocalpath());
        String destfilePath = IMUtil.getImFileSavePath(sessionId)
                + file.getName();
        File destfile = new File(destfilePath);
        if (!baseMsg.getLocalpath().equals(destfilePath)) {
           // The copy is skipped when the target already exists, so a copy left by an earlier send
           // of the same name is reused.
           if(!destfile.exists()){
               FileUtil.copyFile(file, destfile);
           }
        }
        String userData = "";
        userData = YuntxImUtil.setFileFromUserData(userData);
        userData = YuntxImUtil.setGroupUserData(userData, sessionId);
        // The stored message itself goes to resendDocumentToUser together with its original local
        // path.
        IMCommNormalMessage msg = IMStoreService.instance
                .resendDocumentToUser(dialogKey, baseMsg.getLocalpath(), userData, baseMsg);
        Log.d(TAG, "sendDocument msg=" + msg);
        // A null result is silently ignored here: no toast is shown and nothing is posted.
        if (msg != null) {
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            FhimMessageListener.fileSendingMap.put(msg.localseq, true);
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                FhimMessageListener.fileSendingMap.remove(msg.localseq);
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
                // The message already appears in the chat, so on a missing connection its existing
                // entry is updated with the failed result instead of being posted again. When
                // connected, nothing is posted from this method.
                MessageManger.getInstance().updateMsgAftersendResult(
                        FhimUtils.IMCommToBaseMsg(msg, 0),
                        FhimUtils.isGroup(msg.group));
            }
        }
    }

    /**
     * Cancels a file transfer by message id; all the work happens in IMStoreService.
     */
    public void stopSendMessage_File(String messageId) {
        IMStoreService.instance.stopSendFileMessage(messageId);
    }

    /**
     * Forwards a file into a session. The file is copied into the session's IM file folder, and
     * that copy's path, not the original, is sent together with the caller's content string. There
     * is no empty-file check.
     */
    public void sendMessage_FileTrans(String im_account, String sessionId,
                                      String filePath, String contnet, boolean isEncrypt) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }
        if (YuntxImUtil.isGroupMessage(sessionId)) {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent("MP_GROUPFILE_SEND",
                    UAANickNames.MP_GROUPFILE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        } else {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent("MP_FILE_SEND",
                    UAANickNames.MP_FILE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        }
        dialogKey.isEncrypt = isEncrypt;
        File file = new File(filePath);
        String destfilePath = IMUtil.getImFileSavePath(sessionId)
                + file.getName();
        File destfile = new File(destfilePath);
        if (!filePath.equals(destfilePath)) {
            FileUtil.copyFile(file, destfile);
        }
        String userData = "";
        userData = YuntxImUtil.setFileFromUserData(userData);
        userData = YuntxImUtil.setGroupUserData(userData, sessionId);
        // destfilePath is passed here, so the forward always uploads from the session-local copy.
        IMCommNormalMessage msg = IMStoreService.instance
                .sendTransDocumentToUser(dialogKey, destfilePath, contnet,
                        userData);
        Log.d(TAG, "sendDocument msg=" + msg);
        if (msg != null) {
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            // As in sendFileMessage, the transfer is marked running and the mark is dropped again
            // when there is no IM connection.
            FhimMessageListener.fileSendingMap.put(msg.localseq, true);
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                FhimMessageListener.fileSendingMap.remove(msg.localseq);
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));
        } else {
            toastNotSendMessage();
        }
    }

    /**
     * Sends a recorded voice clip. audioLen goes to the store service unchanged with the file
     * path, and this method does no check on the value or the file.
     */
    public void sendVoiceMessage(String im_account, String sessionId,
                                 int audioLen, String filePath, int isPrivate) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }

        if (YuntxImUtil.isGroupMessage(sessionId)) {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                    "MP_GROUPVOICE_SEND", UAANickNames.MP_GROUPVOICE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        } else {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                    "MP_VOICE_SEND", UAANickNames.MP_VOICE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        }
        dialogKey.isPrivate = isPrivate;
        dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
        IMCommNormalMessage msg = IMStoreService.instance
                .sendVoiceFileToUser(dialogKey, audioLen, filePath);
        if (msg != null) {
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));
        } else {
            toastNotSendMessage();
        }
    }


    /**
     * Sends a short video. A thumbnail is made from path, decoded and turned into a string that
     * travels as the message's user data. filePath is the video that is sent. A thumbnail that
     * cannot be turned into a string stops the send.
     */
    public void sendShortVideoMessage(String im_account, String sessionId,
                                      String filePath, String path, String fileContent) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }
        if (YuntxImUtil.isGroupMessage(sessionId)) {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                    "MP_GROUPVOIDE_SEND", UAANickNames.MP_GROUPVOIDE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        } else {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent("MP_VOIDE_SEND",
                    UAANickNames.MP_VOIDE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        }
        // 生成视频缩略图并转为字符串作为userData
        dialogKey.isEncrypt = IMUtil.isEncryptMsg(0);
        // The thumbnail file made here is what the bitmap decode below reads.
        String uploadSmallImage = YuntxImUtil.createSmallVideoImage(path,
                sessionId);
        // BitmapFactory.decodeFile returns null for a file it cannot decode. The emptiness check
        // below is what stops the send if no string results.
        Bitmap bitmap = BitmapFactory.decodeFile(uploadSmallImage);
        String userData = YuntxImUtil.bitmaptoString(bitmap);
        if (TextUtils.isEmpty(userData)) {
            toastNotSendMessage();
            return;
        }
        IMCommNormalMessage msg = IMStoreService.instance
                .sendDocumentToUser(dialogKey, filePath, userData, fileContent);
        Log.d(TAG, "sendDocument msg=" + msg);
        if (msg != null) {
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));
        } else {
            toastNotSendMessage();
        }
    }

    /**
     * Sends a video file whose thumbnail smallPath and duration are packed into the user data. For
     * forwards, the thumbnail and the video are first copied into this session's image and file
     * folders. Encryption always uses the non-private level 0.
     */
    public void sendVideoMessage(String im_account, String sessionId,
                                 String filePath, String smallPath, String duration, boolean isTrans, String fileContent) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }

        if (YuntxImUtil.isGroupMessage(sessionId)) {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                    "MP_GROUPVIDEOFILE_SEND",
                    UAANickNames.MP_GROUPVIDEOFILE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        } else {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                    "MP_VIDEOFILE_SEND", UAANickNames.MP_VIDEOFILE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        }
        // 转发时将缩略图和视频文件复制到本会话目录
        if (isTrans) {
            File copySmallPath = new File(smallPath);
            // Thumbnails go to the session's image folder, while the video itself goes to the IM
            // file folder below.
            String smalldestPath = IMUtil.getImageSavePath(sessionId)
                    + copySmallPath.getName();
            File smallDestPath = new File(smalldestPath);
            if (!smallPath.equals(smalldestPath)) {
                FileUtil.copyFile(copySmallPath, smallDestPath);
            }
            File file = new File(filePath);
            String destfilePath = IMUtil.getImFileSavePath(sessionId)
                    + file.getName();
            File destfile = new File(destfilePath);
            if (!filePath.equals(destfilePath)) {
                FileUtil.copyFile(file, destfile);
            }
        }
        dialogKey.isEncrypt = IMUtil.isEncryptMsg(0);
        // The thumbnail is decoded from the caller's smallPath even when a copy was made above.
        Bitmap bitmap = BitmapFactory.decodeFile(smallPath);
        String userData = YuntxImUtil.vedioBitmaptoString(bitmap, duration);
        IMCommNormalMessage msg = IMStoreService.instance
                .sendDocumentToUser(dialogKey, filePath, userData, fileContent);
        if (msg != null) {
            // Only the failure status is set here; otherwise sendingStatus keeps whatever value
            // the store service returned.
            if (!msg.isimconnect) {
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));
        } else {
            toastNotSendMessage();
        }
    }

    /**
     * Sends a cloud-file message. Encryption is forced off whatever isPrivate says, and the user
     * data is rebuilt here from the file marker and group details rather than taken from the
     * caller's userdate.
     */
    public void sendMessage_cloudFile(String im_account, String sessionId,
            String content, String userdate, int isPrivate) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }
        if (YuntxImUtil.isGroupMessage(sessionId)) {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                    "MP_GROUPCLOUDFILE_SEND",
                    UAANickNames.MP_GROUPCLOUDFILE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        } else {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                    "MP_CLOUDFILE_SEND", UAANickNames.MP_CLOUDFILE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        }
        dialogKey.isPrivate = isPrivate;
        dialogKey.isEncrypt = false;
        String userData = "";
        userData = YuntxImUtil.setFileFromUserData(userData);
        userData = YuntxImUtil.setGroupUserData(userData, sessionId);
        IMCommNormalMessage msg = IMStoreService.instance
                .sendCloudFileMessageToUser(dialogKey, content, userData);
        if (msg != null) {
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));
        } else {
            toastNotSendMessage();
        }
    }

    /**
     * Sends a share card. The caller's userdate is Base64-encoded before it becomes the message's
     * user data, while content is passed unchanged.
     */
    public void sendMessage_share(String im_account, String sessionId,
            String content, String userdate, int isPrivate) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }
        if (YuntxImUtil.isGroupMessage(sessionId)) {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                    "MP_GROUPSHARE_SEND", UAANickNames.MP_GROUPSHARE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        } else {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent("MP_SHARE_SEND",
                    UAANickNames.MP_SHARE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        }
        dialogKey.isPrivate = isPrivate;
        dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
        // The encoded form is what gets stored and posted, so readers of this message's user data
        // must decode it.
        String base64userdate = Utils.base64Encode(userdate);
        IMCommNormalMessage msg = IMStoreService.instance
                .sendShareMessageToUser(dialogKey, content, base64userdate);
        if (msg != null) {
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));
        } else {
            toastNotSendMessage();
        }
    }

    /**
     * Records a voice call as a message. Analytics runs only for one-to-one sessions, the user
     * data is empty, and a null result is ignored without a toast.
     */
    public void sendMessage_VoiceCall(String im_account, String sessionId,
            String content, int isPrivate) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }
        if (!YuntxImUtil.isGroupMessage(sessionId)) {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent("MP_VOICECALL_SEND",
                    UAANickNames.MP_VOICECALL_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        }
        dialogKey.isPrivate = isPrivate;
        dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
        IMCommNormalMessage msg = IMStoreService.instance
                .sendVoiceCallMessageToUser(dialogKey, content, "");
        if (msg != null) {
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));
        }
    }

    /**
     * Records a video call as a message, counted under the same one-to-one event name used
     * elsewhere in this class for video. Group sessions log nothing, and a null result is ignored.
     */
    public void sendMessage_VideoCall(String im_account, String sessionId,
            String content, int isPrivate) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }
        if (!YuntxImUtil.isGroupMessage(sessionId)) {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent("MP_VOIDE_SEND",
                    UAANickNames.MP_VOIDE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        }
        dialogKey.isPrivate = isPrivate;
        dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
        IMCommNormalMessage msg = IMStoreService.instance
                .sendVideoCallMessageToUser(dialogKey, content, "");
        if (msg != null) {
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));

        }
    }

    /**
     * Sends an emoji image. The image is saved into the session's storage, and large images also
     * get a first-frame image placed at the session's GIF first-frame path, which travels with the
     * message.
     */
    public void sendMessage_emoji(String im_account, String sessionId,
            String filePath, String content, String firstFramePath,
            int isPrivate, String fileContent) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }

        if (YuntxImUtil.isGroupMessage(sessionId)) {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                    "MP_GROUPIMAGE_SEND", UAANickNames.MP_GROUPIMAGE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        } else {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent("MP_IMAGE_SEND",
                    UAANickNames.MP_IMAGE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        }
        dialogKey.isPrivate = isPrivate;
        dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
        String imagePath = YuntxImUtil.saveImageLocal(sessionId, filePath);
        File attach = new File(filePath);
        String firstFrame = "";
        // The limit is 500 × 1024 = 512000 bytes, measured on the caller's file. A 600 KB file
        // (614400 bytes) with a first-frame path takes this branch; a 400 KB file (409600 bytes)
        // does not, and firstFrame stays empty.
        if (attach.length() > 500 * 1024 && !TextUtils.isEmpty(firstFramePath)) {
            // 本地收取的表情第一帧地址
            firstFrame = IMUtil.getGifFirstFrameSavePath(sessionId,
                    attach.getName());
            // The copy is skipped when the first frame already sits at the target path or a file
            // is already there, so an existing frame is never overwritten.
            if (!firstFrame.equals(firstFramePath)
                    && !new File(firstFrame).exists()) {
                FileUtil.copyFile(new File(firstFramePath), new File(
                        firstFrame));
            }
        }
        IMCommNormalMessage msg = IMStoreService.instance
                .sendEmojiImageFileToUser(dialogKey, imagePath, firstFrame,
                        fileContent);
        if (msg != null) {
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));
        } else {
            toastNotSendMessage();
        }
    }

    /**
     * Sends a built-in emoji that is described entirely by content, so no file is copied or
     * checked.
     */
    public void sendMessage_FhEmoji(String im_account, String sessionId,
            String content, int isPrivate) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(im_account, sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }

        if (YuntxImUtil.isGroupMessage(sessionId)) {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent(
                    "MP_GROUPIMAGE_SEND", UAANickNames.MP_GROUPIMAGE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        } else {
            MobileArkUAAAgent.getInstance(mCcontext).onEvent("MP_IMAGE_SEND",
                    UAANickNames.MP_IMAGE_SEND,
                    ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
                            : "MessageChatActivity");
        }
        dialogKey.isPrivate = isPrivate;
        dialogKey.isEncrypt = IMUtil.isEncryptMsg(isPrivate);
        IMCommNormalMessage msg = IMStoreService.instance
                .sendFhEmojiImageFileToUser(dialogKey, content);
        if (msg != null) {
            msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
            if (!msg.isimconnect) {
                msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
            }
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
            MessageManger.postReceiveMessage(
                    FhimUtils.IMCommToBaseMsg(msg, 0),
                    FhimUtils.isGroup(msg.group));
        } else {
            toastNotSendMessage();
        }
    }

    /**
     * Sends a typing indicator for the session. A session id that cannot be parsed becomes
     * Integer.MAX_VALUE, the same value toastImacountError rejects for user ids, but no such check
     * runs here. The account, content and userdate arguments play no part.
     */
    public void sendMessage_input(String im_account, String sessionId,
            String content, String userdate) {
        IMStoreService.instance.sendInputStatus(
                Utils.parseToInt(sessionId, Integer.MAX_VALUE), true, null);
    }

    /**
     * Marks the given message ids as read on the server. Local read state for the session is reset
     * only from the callback, and only when it reports success.
     */
    public void sendMessage_MessageSeltRead(final String sessiond,
            long[] messageIds, final int isPrivate) {
        IMStoreService.instance.setSeltMsgRead(messageIds,
                new IMCommCallbacks.SetMsgReadedCallback() {

                    @Override
                    public void onResult(int result, String msg) {
                        // Only result code 200 counts as success; any other code leaves local read
                        // state unchanged and is not reported.
                        if (result == 200) {
                            FhimUtils.reSetSelMsgRead(sessiond, isPrivate);

                        }
                    }
                });

    }

    /**
     * Sends a read receipt for another user's message. The sender is always the global IM account,
     * and the result of the store call is not used.
     */
    public void sendMessage_MessageOtherRead(final String sessionId,
            String messageId, int isPrivate) {
        DialogKey dialogKey = FhimUtils.getSendMsgDialog(GlobalConfig.im_account,
                sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }
        dialogKey.isPrivate = isPrivate;
        // The content has unquoted keys. With account 1001 and message id 55 it reads
        // {reader:"1001",msgid:"55"}.
        String newcontent = "{" + "reader:" + "\"" + GlobalConfig.im_account
                + "\"," + "msgid:" + "\"" + messageId + "\"}";
        IMStoreService.instance.send_readreplyMessageToUser(dialogKey,
                newcontent, "");

    }

    /**
     * Asks for the user's own message to be recalled by sending a delete command for its id. The
     * command is recorded in sendMessagesMap but not posted to the chat.
     */
    public void sendMessage_ReviseSelfMessage(String sessionId,
            String messageId, int isPrivate) {
        DialogKey dialogKey = FhimUtils.getSendMsgDialog(GlobalConfig.im_account,
                sessionId);
        if (toastImacountError(dialogKey)) {
            return;
        }
        dialogKey.isPrivate = isPrivate;
        String delete = "delete";
        // With message id 55 the content reads {msgid:"55",command:"delete"}.
        String newcontent = "{" + "msgid:" + "\"" + messageId + "\","
                + "command:" + "\"" + delete + "\"}";

        IMCommNormalMessage msg = IMStoreService.instance
                .send_reviseMessageToUser(dialogKey, newcontent, "");
        if (msg != null) {
            FhimMessageListener.sendMessagesMap.put(msg.localseq + "", "true");
        }
    }

    /**
     * Reports whether a dialog key cannot be used for sending, and shows a long toast when it
     * cannot. For one-to-one keys, either user id being 0 or Integer.MAX_VALUE is invalid; for
     * group keys, only groupId 0 is invalid. For example, user2 = Integer.MAX_VALUE returns true,
     * and a group with groupId 12 returns false. The key must not be null.
     */
    private boolean toastImacountError(DialogKey dialogKey) {
        boolean isErrorImacount = false;
        if ((!dialogKey.isGroup && (dialogKey.user1 == Integer.MAX_VALUE
                || dialogKey.user2 == Integer.MAX_VALUE
                || dialogKey.user1 == 0 || dialogKey.user2 == 0))
                || (dialogKey.isGroup && dialogKey.groupId == 0)) {
            isErrorImacount = true;
            Toast.makeText(Global.getInstance().getContext(), "im账号无效，稍后再试",
                    Toast.LENGTH_LONG).show();
        }
        return isErrorImacount;
    }

    /**
     * Shows the common long toast used when the store service returns no message.
     */
    private void toastNotSendMessage() {
        Toast.makeText(Global.getInstance().getContext(), "抱歉，此条消息无法发送",
                Toast.LENGTH_LONG).show();
    }

    /**************************************************************************************    
     * 转发逻辑
     *************************************************************************************/
    public void sendMessage_FhMoreToMore(List<YuntxBaseMsg> baseMsgsList,
            List<String> accountList) {
        // 步骤一：处理baseMsgsList；
        moreBaseMsgList = choseMoreMsg(baseMsgsList);
        // 步骤二、处理accountList；
        for (String acount : accountList) {
            // Each target account is recorded and then sent the whole message list on its own.
            // choseMoreMsg filtered that list in place and returned the same object, so the
            // filtered messages are what get sent.
            moreAccountList.add(acount);
            // 步骤三、逐个账号单独转发；
            sendMessage_FhMoreToOne(baseMsgsList, acount);

        }
    }

    /**
     * Removes from the given list, in place, every message whose body type is not 1, and returns
     * that same list. After a removal i steps back so the element that moved into slot i is
     * checked too. For types [1,3,1]: index 0 is kept, index 1 is removed, i returns to 0 and then
     * advances to 1, where the second 1 is kept, leaving [1,1].
     */
    public List<YuntxBaseMsg> choseMoreMsg(List<YuntxBaseMsg> baseMsgsList) {
        for (int i = 0; i < baseMsgsList.size(); i++) {
            if (baseMsgsList.get(i).getMessagebodytype() != 1) {
                baseMsgsList.remove(i);
                i--;
            }
        }
        return baseMsgsList;
    }

    /**
     * Forwards several messages to one account as one store call, then splits the result into one
     * message per forwarded item. The dialog runs from the global IM account to the target, always
     * at privacy level 0.
     */
    private void sendMessage_FhMoreToOne(List<YuntxBaseMsg> baseMsgsList,
            String account) {
        DialogKey dialogKey = FhimUtils
                .getSendMsgDialog(GlobalConfig.im_account, account);
        if (toastImacountError(dialogKey)) {
            return;
        }
        dialogKey.isPrivate = 0;
        dialogKey.isEncrypt = IMUtil.isEncryptMsg(0);
        // The store service returns a single message whose msgContents holds a JSON array with one
        // entry per forwarded item.
        IMCommNormalMessage msg = IMStoreService.instance.send_TransMoreMessage(dialogKey,
                baseMsgsList);
        // 消息拆分
        JsonElement jelement = new JsonParser().parse("{msgContents:" + msg.msgContents + "}");
        JsonArray msgContentsArray = jelement.getAsJsonObject().get("msgContents").getAsJsonArray();
        // An empty array ends the forward with nothing recorded or handed on.
        if (msgContentsArray == null || msgContentsArray.size() == 0) {
            return;
        }
        List<IMCommNormalMessage> messageList = new ArrayList<IMCommNormalMessage>();
        for (int i = 0; i < msgContentsArray.size(); i++) {
            // Each entry starts from a deep copy made by a Gson round trip of the returned
            // message, so shared fields are copied while per-item fields below change only that
            // copy.
            IMCommNormalMessage message = new Gson().fromJson(new Gson().toJson(msg),
                    IMCommNormalMessage.class);
            JsonObject msgContentObj = (JsonObject) msgContentsArray.get(i);
            if (msgContentObj.has("mime")) {
                message.mime = msgContentObj.get("mime").getAsString();
            }
            if (msgContentObj.has("content") && msgContentObj.get("content") != null) {
                // Item content arrives Base64-encoded and is decoded before being stored on the
                // message.
                message.content = msgContentObj.get("content").getAsString();
                message.content = Utils.base64Decode(message.content);
            }
            if (msgContentObj.has("userdata")) {
                // A JSON null user data becomes an empty string, so message.userdata is never set
                // to null here.
                if (msgContentObj.get("userdata") != null && !msgContentObj.get("userdata").isJsonNull()) {
                    message.userdata = msgContentObj.get("userdata").getAsString();
                } else {
                    message.userdata = "";
                }
            }

            if (msgContentObj.has("isencrypt")) {
                message.isencrypt = msgContentObj.get("isencrypt").getAsInt();
            }
            if (msgContentObj.has("msgid")) {
                message.msgid = msgContentObj.get("msgid").getAsLong();
            }
            if (msgContentObj.has("localseq")) {
                if (msgContentObj.get("localseq") != null) {
                    // Each item's own local sequence number is recorded in sendMessagesMap, giving
                    // every split message its own key.
                    message.localseq = msgContentObj.get("localseq").getAsLong();
                    FhimMessageListener.sendMessagesMap.put(message.localseq + "", "true");
                } else {
                    // A missing localseq value falls back to 0 and is not recorded in
                    // sendMessagesMap.
                    message.localseq = 0l;
                }
            }
            messageList.add(message);
        }
        // The split messages go to FhimMessageListener together in one list, not one at a time.
        FhimMessageListener.threadOfficeMessageMore(messageList);
    }

}
