/*
 * A plain holder with no logic: each field starts null or 0 and is filled through its setter.
 * Being Serializable, a hit can be put into an Intent or Bundle extra as a whole. equals and
 * hashCode are not overridden, so two hits compare by identity.
 */
package com.welmerex.im.iminfo;

import java.io.Serializable;

/**
 * One search hit among stored notices and chat messages.
 */
public class Notice implements Serializable {

    /**
     * Kept fixed so serialized hits stay readable after compatible changes such as added fields.
     */
    private static final long serialVersionUID = 1L;

    // 标题：公告标题，聊天记录为会话名称
    private String title;

    // 内容
    private String content;

    // 发送者账号
    private String from;

    // 接收者账号
    private String to;

    // 群ID（g+群号），单聊为空
    private String groupId;

    // 消息ID
    private String messageid;

    // 时间
    private long timestamp;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
