/*
 * Wraps IMStoreServiceImpl in one process-wide facade for messaging: login and presence, dialog
 * and message queries, sending typed messages, media and document transfer, and group operations.
 * init builds the single instance once, after initializing IMCommService, then runs the
 * implementation's onCreate. Callers reach it through the public static instance field, which
 * stays null until init has run. Most methods pass their arguments straight through. The
 * exceptions choose a message type string for text-like sends, or check YuntxConstant.isLogSuc
 * before a download, an input-status update or a batch read mark.
 */
package com.welmerex.rtc.service.store;

import android.content.Context;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.GroupEntity;
import com.welmerex.rtc.service.store.dataobj.RecentDialog;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.LocationContent;
import com.welmerex.rtc.service.store.impl.IMStoreServiceImpl;

import java.util.List;

public class IMStoreService {
    /**
     * Created in the constructor and never reassigned; every call below reaches the implementation
     * through this reference.
     */
    private IMStoreServiceImpl mImpl;

    /**
     * Null until the first init call, then the single facade; it is assigned before onCreate runs.
     */
    public static IMStoreService instance = null;

    private IMStoreService(Context context) {
        mImpl = new IMStoreServiceImpl(context);
    }

    /**
     * Only the first call, while instance is still null, does any work, and later calls ignore
     * their context. IMCommService.init runs before the implementation is constructed, so the
     * communication layer is set up when IMStoreServiceImpl's constructor and onCreate execute.
     */
    public static void init(Context context) {
        if (instance == null) {
            IMCommService.init(context);

            instance = new IMStoreService(context);
            instance.onCreate();
        }
    }

    private void onCreate() {
        mImpl.onCreate();
    }

    /**
     * Reads the number the implementation holds, which login sets.
     */
    public int getMyImNo() {
        return mImpl.getMyImNo();
    }

    public void setIMServerAddress(String primaryIP, int primaryPort, int primaryPortForSystem, boolean bUseCryptPsw) {
        mImpl.setIMServerAddress(primaryIP, primaryPort, primaryPortForSystem, bUseCryptPsw);
    }

    public void setContactDelegate(ContactDelegate delegate) {
        mImpl.setContactDelegate(delegate);
    }

    /**
     * The number and password are stored on the implementation first, so the following login call
     * uses these credentials rather than any earlier ones.
     */
    public void login(int myImNo, String password) {
        mImpl.setMyImNo(myImNo, password);
        mImpl.login();
    }

    /**
     * Lifecycle hooks for the app, forwarded unchanged; setMaxSecondsInBackground passes its
     * seconds value on as given.
     */
    public void onAppBecomeForeground() {
        mImpl.onAppBecomeForeground();
    }

    public void onAppBecomeBackground() {
        mImpl.onAppBecomeBackground();
    }

    public void setMaxSecondsInBackground(int sec) {
        mImpl.setMaxSecondsInBackground(sec);
    }

    public String getTmpStorePath() {
        return mImpl.getTmpStorePath();
    }

    public String getImageCachePath() {
        return mImpl.getImageCachePath();
    }

    public String getTmpFilename() {
        return mImpl.getTmpFilename();
    }

    public String getMediaStoreUrl(String mediaInfo) {
        return mImpl.getMediaStoreUrl(mediaInfo);
    }

    public String getMediaStorePath(String mediaInfo) {
        return mImpl.getMediaStorePath(mediaInfo);
    }

    public boolean isOnline() {
        return mImpl.isOnline();
    }

    public void logout() {
        mImpl.logout();
    }

    /**
     * The query methods below return whatever lists or messages the implementation produces, with
     * no filtering or copying here.
     */
    public List<RecentDialog> getRecentDialogs() {
        return mImpl.getRecentDialogs();
    }

    public void addListener(IMStoreListener listener) {
        mImpl.addListener(listener);
    }

    public void removeListener(IMStoreListener listener) {
        mImpl.removeListener(listener);
    }

    /**
     * Both dialog queries take the dialog key string and a reference message id, which the
     * implementation uses as the anchor for paging.
     */
    public List<IMCommNormalMessage> getHistoryMessagesOfDialog(String dlgKey, long refMessageId) {
        return mImpl.getHistoryMessagesOfDialog(dlgKey, refMessageId);
    }

    public List<IMCommNormalMessage> getNewestMessagesOfDialog(String dlgKey, long refMessageId) {
        return mImpl.getNewestMessagesOfDialog(dlgKey, refMessageId);
    }

    public IMCommNormalMessage getLastReceivedMsg() {
        return mImpl.getLastReceivedMsg();
    }

    public void removeUnUnsedDialog() {
        mImpl.removeUnUnsedDialog();
    }

    public void removeDialog(String dlgKey) {
        mImpl.removeDialog(dlgKey);
    }

    /**
     * Returns the implementation's string result for the given context unchanged.
     */
    public String checkSendMsgCondition(Context context){
        return mImpl.checkSendMsgCondition(context);
    }

    /**
     * The send methods down to send_reviseMessageToUser share one implementation call and differ
     * only in the type string passed second, here "notice".
     */
    public IMCommNormalMessage sendNoticeToUser(DialogKey destImUser, String messageId, String content) {
        return mImpl.sendTextMessageToUser(destImUser, "notice", messageId, content);
    }

    /**
     * Plain text uses the type string "txt".
     */
    public IMCommNormalMessage sendTextMessageToUser(DialogKey destImUser, String messageId, String content) {
        return mImpl.sendTextMessageToUser(destImUser, "txt", messageId, content);
    }

    /*
    * type fo text   cloudfile
    * */
    public IMCommNormalMessage sendCloudFileMessageToUser(DialogKey destImUser, String messageId, String content) {
        // Same call with the type "cloudfile"; the content string is passed as given.
        return mImpl.sendTextMessageToUser(destImUser, "cloudfile", messageId, content);
    }

    public IMCommNormalMessage sendShareMessageToUser(DialogKey destImUser, String messageId, String content) {
        return mImpl.sendTextMessageToUser(destImUser, "share", messageId, content);
    }

    /**
     * Voice and video calls use sendYunCallTextMessageToUser instead of the plain text path, with
     * the types "voicechat" and "videochat".
     */
    public IMCommNormalMessage sendVoiceCallMessageToUser(DialogKey destImUser, String messageId, String content) {
        return mImpl.sendYunCallTextMessageToUser(destImUser, "voicechat", messageId, content);
    }

    public IMCommNormalMessage sendVideoCallMessageToUser(DialogKey destImUser, String messageId, String content) {
        return mImpl.sendYunCallTextMessageToUser(destImUser, "videochat", messageId, content);
    }

    /**
     * 发送系统消息
     */
    public IMCommNormalMessage send_readreplyMessageToUser(DialogKey destImUser, String messageId, String content) {
        // The read receipt and revise messages use the plain text path with the types
        // "system_readreply" and "system_revise".
        return mImpl.sendTextMessageToUser(destImUser, "system_readreply", messageId, content);
    }

    public IMCommNormalMessage send_reviseMessageToUser(DialogKey destImUser, String messageId, String content) {
        return mImpl.sendTextMessageToUser(destImUser, "system_revise", messageId, content);
    }

    /**
     * Short overload that passes only the target and the file path; the four-argument form below
     * also supplies a message id and extra data.
     */
    public IMCommNormalMessage sendImageFileToUser(DialogKey destImUser, String pathname) {
        return mImpl.sendImageFileToUser(destImUser, pathname);
    }

    public IMCommNormalMessage sendImageFileToUser(DialogKey destImUser, String pathname, String messageId, String sData) {

        return mImpl.sendImageFileToUser(destImUser, pathname, messageId, sData);
    }

    public IMCommNormalMessage sendEmojiImageFileToUser(DialogKey destImUser, String emotionFilePathName,
                                                        String messageId, String key) {

        return mImpl.sendEmojiImageFileToUser(destImUser, emotionFilePathName, messageId, key);
    }
    /*发送fh emojis*/
    public IMCommNormalMessage sendFhEmojiImageFileToUser(DialogKey destImUser, String emotionFilePathName) {
        // Uses the two-argument overload of sendEmojiImageFileToUser, with no message id or key,
        // unlike sendEmojiImageFileToUser above.
        return mImpl.sendEmojiImageFileToUser(destImUser, emotionFilePathName);
    }

    public IMCommNormalMessage sendLocationToUser(DialogKey destImUser, LocationContent location, String thumbnailPathName) {
        return mImpl.sendLocationToUser(destImUser, location, thumbnailPathName);
    }

    public IMCommNormalMessage sendVoiceFileToUser(DialogKey destImUser, int duration, String amrPathName) {
        return mImpl.sendVoiceFileToUser(destImUser, duration, amrPathName);
    }

    public IMCommNormalMessage sendDocumentToUser(DialogKey destImUser, String messageId, String docPathName, String sData) {

        return mImpl.sendDocumentToUser(destImUser, messageId, docPathName, sData);
    }
    /**
     * Resending passes the existing YuntxBaseMsg instead of a data string.
     */
    public IMCommNormalMessage resendDocumentToUser(DialogKey destImUser, String messageId, String docPathName, YuntxBaseMsg baseMsg) {

        return mImpl.resendDocumentToUser(destImUser, messageId, docPathName, baseMsg);
    }

    public void stopSendFileMessage(String messageId){
        // Cancels by message id through the implementation's upload cancel, the same one the
        // DocumentContent overload of cancelUploadDocument reaches.
        mImpl.cancelUploadDocument(messageId);
    }

    public IMCommNormalMessage sendTransDocumentToUser(DialogKey destImUser, String messageId, String docPathName, String sData) {
        // Forwards to the implementation method spelled sendTansDocumentToUser.
        return mImpl.sendTansDocumentToUser(destImUser, messageId, docPathName, sData);
    }

    public IMCommNormalMessage send_TransMoreMessage(DialogKey destImUser, List<YuntxBaseMsg> baseMsgs) {
        // Sends the whole list of base messages to one target in a single implementation call.
        return mImpl.sendMoreMessageToUser(destImUser, baseMsgs);
    }

    public DocumentTransferStatus getDocTransferStatus(String messageId) {
        return mImpl.getDocTransferStatus(messageId);
    }

    public void downloadMedia(IMCommNormalMessage imCommNormalMsgs, String messageId, String mediaInfo, long downloadedSize
            ,String fileName,  IMStoreCallback.DownloadCallback callback) {
        // Proceeds only when YuntxConstant.isLogSuc is set. Otherwise, if a callback is given, it
        // finishes at once with code 501 and a not-logged-in message; with a null callback the
        // call does nothing.
        if( YuntxConstant.isLogSuc) {
            mImpl.downloadMedia(imCommNormalMsgs, messageId , mediaInfo, downloadedSize,fileName, callback);
        }else{
            if( callback != null ) {
                callback.onFinished( 501,"im未登陆");
            }
        }
    }

    public void downloadDocument(YuntxBaseMsg baseMsg, String msgId, DocumentContent documentContent, DocumentDownloadListener listener) {
        // documentContent must be non-null because its fileid is read. When fileid is null nothing
        // is started and the listener is never called.
        if (documentContent.fileid != null){
            mImpl.downloadDocument(baseMsg, msgId, documentContent, listener);
        }
    }

    /**
     * Two cancel overloads, one keyed by the DocumentContent and one by the message id string.
     */
    public void cancelDownloadDocument(DocumentContent documentContent) {
        mImpl.cancelDownloadDocument(documentContent);
    }

    public void cancelDownloadDocument(String messageId){
        mImpl.cancelDownloadDocument(messageId);
    }


    public void cancelUploadDocument(DocumentContent documentContent) {
        mImpl.cancelUploadDocument(documentContent);
    }

    /**
     * setMsgReaded marks one message by its numeric id; setDialogReaded takes a dialog key.
     */
    public void setMsgReaded(long msgId) {
        mImpl.setMsgReaded(msgId);
    }

    public void setDialogReaded(String dlgKey) {
        mImpl.setDialogReaded(dlgKey);
    }

    /**
     * Synchronous overload returning the implementation's group list, unlike getGroups with a
     * GetGroupsCallback further down.
     */
    public List<GroupEntity> getGroups() {
        return mImpl.getGroups();
    }
    public void reqCreateGroup(boolean isIMWsgroup,  String groupName, int[] members, int loginUser, String groupDeclare,String groupGroup,  final IMStoreCallback.GroupCreateCallback callback){
        // Arguments, including the member number array and login user, are forwarded as given, and
        // the result comes back through the callback.
        mImpl.reqCreateGroup(isIMWsgroup,groupName,members,loginUser,groupDeclare,groupGroup,callback);
    }
    public GroupEntity getGroupInfo(long id){
        return mImpl.getGroupInfo( id);
    }

    public void reqSetGroupOwner(long groupId, String name,String imwcgroup,String old_owner, IMStoreCallback.SetGroupNameCallback callback) {
        mImpl.reqSetGroupOwner(groupId, name,imwcgroup,old_owner, callback);
    }

    public void reqDisToGroup(long groupId, String name,String imwcgroup,IMStoreCallback.SetGroupNameCallback callback){
        // Makes exactly the same reqSetGroupProp call as the method below, with identical
        // arguments.
        mImpl.reqSetGroupProp(groupId, name,imwcgroup,callback);
    }
    public void reqSetGroupProp(long groupId, String name,String imwcgroup,IMStoreCallback.SetGroupNameCallback callback)
    {
        mImpl.reqSetGroupProp(groupId, name,imwcgroup,callback);
    }
    /**
     * The add and remove member calls pass the array of member numbers through unchanged and
     * report through their own callback types.
     */
    public void reqAddGroupMember(long groupId, int[] childMembers, IMStoreCallback.GroupAddMemberCallback callback) {
        mImpl.reqAddGroupMember(groupId, childMembers, callback);
    }

    public void reqRemoveGroupMember(long groupId, int[] childMembers, IMStoreCallback.GroupRemoveMemberCallback callback) {
        mImpl.reqRemoveGroupMember(groupId, childMembers, callback);
    }

    public void reqDeleteGroup(long groupId, final IMStoreCallback.DeleteGroupCallback callback) {
        mImpl.reqDeleteGroup(groupId, callback);
    }

    /**
     * Sets the block status through a callback, while getGroupBlockStatus returns the
     * implementation's current int value directly.
     */
    public void reqSetGroupBlockStatus(long groupId, int seltBlockStatus, final IMStoreCallback.SetGroupBlockStatusCallback callback) {
        mImpl.reqSetGroupBlockStatus(groupId, seltBlockStatus, callback);
    }

    public int getGroupBlockStatus(long groupId) {
        return mImpl.getGroupBlockStatus(groupId);
    }

    /**
     * Takes an array of member numbers and reports the result through the callback.
     */
    public void getOnlineStatus(int[] imnos, final IMStoreCallback.GetOnlineStatusCallback callback) {
        mImpl.getOnlineStatus(imnos, callback);
    }

    /**
     * Asynchronous overload that reports through IMCommCallbacks rather than returning a list.
     */
    public void getGroups( IMCommCallbacks.GetGroupsCallback callback){
        mImpl.getGroups(callback);
    }
    public void getGroupDetail(long groupId, IMCommCallbacks.GetGroupInfoCallback callback) {
        mImpl.getGroupDetail(groupId, callback);
    }

    public void sendInputStatus(int imno, boolean isInputing, IMCommCallbacks.InputStatusCallback callback) {
        // When isLogSuc is false the status update is dropped and the callback is never invoked.
        if( YuntxConstant.isLogSuc) {
            mImpl.sendInputStatus(imno, isInputing, callback);
        }
    }

    public void setSeltMsgRead(long[] seltMsgIds, final IMCommCallbacks.SetMsgReadedCallback callback) {
        // Same login gate: without a successful login the ids are not sent and the callback is not
        // called.
        if( YuntxConstant.isLogSuc) {
            mImpl.setSeltMsgRead(seltMsgIds, callback);
        }
    }

    public void setKickOff(boolean isKickOff) {
        // Forwards to the implementation's setIsKickoff.
        mImpl.setIsKickoff(isKickOff);
    }

    public void docExists(String docMediaInfo,IMCommCallbacks.DocExistsCallback callback){
        // Passes the media info string and callback through; the answer arrives through the
        // callback.
        mImpl.docExists(docMediaInfo,callback);
    }

}
