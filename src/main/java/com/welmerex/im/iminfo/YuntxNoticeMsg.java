package com.welmerex.im.iminfo;

import java.io.Serializable;

/**
 * One entry of the recent-session list (the message tab): the newest message of a session with
 * its unread count, draft and stick state, as YuntxMsgManger keeps it in its notice table.
 */
public class YuntxNoticeMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    // 置顶
    public static final int STICK_TOP = 4;

    // 数据库行号
    private int _id;

    // 会话ID：单聊为对方账号，群聊为 g+群号
    private String sessionid;

    // 最后一条消息ID
    private String messageid;

    // 会话名称
    private String sessionname;

    // 最后一条消息的发送者账号
    private String from;

    // 最后一条消息的发送者姓名
    private String sendername;

    // 1群会话 0单聊
    private int isgroup;

    // 1免打扰
    private int isnodisturb;

    // 最后一条消息的类型
    private int messagebodytype;

    // 最后一条消息的发送状态
    private int messagestate;

    // 最后一条消息的文本
    private String text;

    // 草稿
    private String draft;

    // 排序时间
    private long ordertime;

    // 最后一条消息的时间
    private long timestamp;

    // 未读数
    private int unreadcount;

    // 1私密聊天
    private int privatemsg;

    // 4置顶 0不置顶
    private int stickType;

    // 置顶时间
    private long sticktime;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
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

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public int getIsgroup() {
        return isgroup;
    }

    public void setIsgroup(int isgroup) {
        this.isgroup = isgroup;
    }

    public int getIsnodisturb() {
        return isnodisturb;
    }

    public void setIsnodisturb(int isnodisturb) {
        this.isnodisturb = isnodisturb;
    }

    public int getMessagebodytype() {
        return messagebodytype;
    }

    public void setMessagebodytype(int messagebodytype) {
        this.messagebodytype = messagebodytype;
    }

    public int getMessagestate() {
        return messagestate;
    }

    public void setMessagestate(int messagestate) {
        this.messagestate = messagestate;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public long getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(long ordertime) {
        this.ordertime = ordertime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(int unreadcount) {
        this.unreadcount = unreadcount;
    }

    public int getPrivatemsg() {
        return privatemsg;
    }

    public void setPrivatemsg(int privatemsg) {
        this.privatemsg = privatemsg;
    }

    public int getStickType() {
        return stickType;
    }

    public void setStickType(int stickType) {
        this.stickType = stickType;
    }

    public long getSticktime() {
        return sticktime;
    }

    public void setSticktime(long sticktime) {
        this.sticktime = sticktime;
    }

}
