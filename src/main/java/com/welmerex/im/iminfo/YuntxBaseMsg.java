/*
 * A mutable bean with no logic. Every field has a getter and a setter, and all fields are
 * primitives or Strings, so the whole object serializes without extra code. Nothing checks that
 * related fields agree. The local tip built by YuntxGroupNoticeHelper.addPrivateChatTip is one
 * example of a filled message: type 10, read, private, and a messageid made from the current time.
 */
package com.welmerex.im.iminfo;

import java.io.Serializable;

/**
 * One stored IM message, as the chat list shows it and as YuntxMsgManger keeps it in its message
 * table. Built from a received or sent IMCommNormalMessage by FhimUtils.IMCommToBaseMsg.
 */
public class YuntxBaseMsg implements Serializable {

    /**
     * Kept fixed so serialized messages stay readable across compatible field additions.
     */
    private static final long serialVersionUID = 1L;

    // 数据库行号
    private int _id;

    // 消息ID：服务器消息ID，未返回时为本地序号
    private String messageid;

    // 本地发送序号
    private String fhimLocReqId;

    // 会话ID：单聊为对方账号，群聊为 g+群号
    private String sessionid;

    // 会话名称
    private String sessionname;

    // 发送者账号
    private String from;

    // 接收者账号
    private String to;

    // 发送者姓名
    private String sendername;

    // 消息文本
    private String text;

    // 消息时间，毫秒
    private long timestamp;

    // 消息类型：1文本 2图片 3文件 4语音 10公告/提示 13小视频 15大视频 16云文件 17分享 21gif 22表情 23语音通话 24视频通话 25回复
    private int messagebodytype;

    // 发送状态：0发送成功 2服务器消息 3发送中 -1发送失败
    private int messagestate;

    // 本地是否已读：1已读 0未读
    private int isread;

    // 语音是否已播放：1已播放 0未播放
    private int isplay;

    // 服务器是否已读
    private int isServerRead;

    // 对方是否已读：1已读 0未读
    private int otherIsRead;

    // 本地文件路径
    private String localpath;

    // 文件描述（消息原始内容）
    private String remotepath;

    // 缩略图本地路径
    private String thumbnaillocalpath;

    // 文件名
    private String filename;

    // 文件大小
    private String filelength;

    // 时长
    private String duration;

    // 附加信息
    private String userdata;

    // 1私密聊天 0普通
    private int privatemsg;

    // 1加密消息
    private int isencrypt;

    // 传输进度 0-100
    private float progress;

    // 已传输字节
    private long loadedsize;

    // 附件下载状态：1已下载 0未下载
    private int mediadownloadstatus;

    // 是否已存云盘：1是
    private int isSaveCloud;

    // 发送终端：0未知 1pc 2手机 3平板
    private int terminaltype;

    // 是否群消息
    private boolean group;

    // 0：解密成功，1：解密失败
    public int decryptErr;

    // 加密消息的密文
    public String encryptContent;

    /**
     * The row number is 0 in a new instance until a stored row's number is set.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Any string is accepted: server ids, local numbers, or the local tip form "private_tip_" +
     * milliseconds.
     */
    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getFhimLocReqId() {
        return fhimLocReqId;
    }

    public void setFhimLocReqId(String fhimLocReqId) {
        this.fhimLocReqId = fhimLocReqId;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getSessionname() {
        return sessionname;
    }

    public void setSessionname(String sessionname) {
        this.sessionname = sessionname;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Milliseconds, per the field comment; addPrivateChatTip fills it with
     * System.currentTimeMillis.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Compare against the codes in the field comment; nothing here rejects other values.
     */
    public int getMessagebodytype() {
        return messagebodytype;
    }

    public void setMessagebodytype(int messagebodytype) {
        this.messagebodytype = messagebodytype;
    }

    /**
     * A new instance holds 0, which the field comment reads as sent successfully, so code building
     * an outgoing message has to set the sending state itself before storing it.
     */
    public int getMessagestate() {
        return messagestate;
    }

    public void setMessagestate(int messagestate) {
        this.messagestate = messagestate;
    }

    /**
     * Starts at 0 (unread) in a new instance; addPrivateChatTip sets 1, so its tip is stored as
     * already read.
     */
    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getIsplay() {
        return isplay;
    }

    public void setIsplay(int isplay) {
        this.isplay = isplay;
    }

    public int getIsServerRead() {
        return isServerRead;
    }

    public void setIsServerRead(int isServerRead) {
        this.isServerRead = isServerRead;
    }

    public int getOtherIsRead() {
        return otherIsRead;
    }

    public void setOtherIsRead(int otherIsRead) {
        this.otherIsRead = otherIsRead;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public String getRemotepath() {
        return remotepath;
    }

    public void setRemotepath(String remotepath) {
        this.remotepath = remotepath;
    }

    public String getThumbnaillocalpath() {
        return thumbnaillocalpath;
    }

    public void setThumbnaillocalpath(String thumbnaillocalpath) {
        this.thumbnaillocalpath = thumbnaillocalpath;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Kept as text, like duration, so callers parse it; it is null in a new instance.
     */
    public String getFilelength() {
        return filelength;
    }

    public void setFilelength(String filelength) {
        this.filelength = filelength;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public int getPrivatemsg() {
        return privatemsg;
    }

    public void setPrivatemsg(int privatemsg) {
        this.privatemsg = privatemsg;
    }

    public int getIsencrypt() {
        return isencrypt;
    }

    public void setIsencrypt(int isencrypt) {
        this.isencrypt = isencrypt;
    }

    /**
     * Stays in the field's 0 to 100 range by convention only; the setter does not clamp.
     */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * A byte count held as a long, so files over 2 GB fit; progress and this value describe one
     * transfer, but neither setter updates the other.
     */
    public long getLoadedsize() {
        return loadedsize;
    }

    public void setLoadedsize(long loadedsize) {
        this.loadedsize = loadedsize;
    }

    /**
     * 0 (not downloaded) in a new instance and independent of localpath; nothing here checks that
     * the file exists.
     */
    public int getMediadownloadstatus() {
        return mediadownloadstatus;
    }

    public void setMediadownloadstatus(int mediadownloadstatus) {
        this.mediadownloadstatus = mediadownloadstatus;
    }

    public int getIsSaveCloud() {
        return isSaveCloud;
    }

    public void setIsSaveCloud(int isSaveCloud) {
        this.isSaveCloud = isSaveCloud;
    }

    public int getTerminaltype() {
        return terminaltype;
    }

    public void setTerminaltype(int terminaltype) {
        this.terminaltype = terminaltype;
    }

    /**
     * Defaults to false; a group message needs both this flag and a "g" + number sessionid set by
     * the caller, since nothing here derives one from the other.
     */
    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    /**
     * The default 0 reads as decrypted, so a message that was never decrypted also shows 0; only a
     * caller that tried and failed sets 1.
     */
    public int getDecryptErr() {
        return decryptErr;
    }

    public void setDecryptErr(int decryptErr) {
        this.decryptErr = decryptErr;
    }

    /**
     * Reads the same public field that direct writes reach; the getter and setter add nothing over
     * field access.
     */
    public String getEncryptContent() {
        return encryptContent;
    }

    public void setEncryptContent(String encryptContent) {
        this.encryptContent = encryptContent;
    }

}
