/*
 * Serializable model of an instant-message push notification, built from a JSON payload by one of
 * two parsers that read different keys. parse fills title, sender or group name, send type and
 * message type. parsefhim maps titlehead to title and title to sendname, and builds pushid from
 * the receiver account. The type checks compare sendtype and msgtype with fixed codes, and
 * getDisplayTitleHead and getNoticeFrom pick text from those fields. Objects from parsefhim have
 * no send type or message type, so getNoticeFrom returns null for them and getDisplayTitleHead
 * gives the generic new-message text.
 */
package com.welmerex.push.util;

import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ImNotify implements Serializable {
    private String groupname;
    private String sendname;
    private String sendtype;
    private String title;
    private String msgtype;
    private String pushid;

    /**
     * Codes that isPersonal and isGroup compare with sendtype.
     */
    private final static String PERSONAL_FLAG = "1";
    private final static String GROUP_FLAG = "2";

    public String getSendtype() {
        return sendtype;
    }

    public void setSendtype(String sendtype) {
        this.sendtype = sendtype;
    }

    public String getSendname() {
        return sendname;
    }

    public void setSendname(String sendname) {
        this.sendname = sendname;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPushid() {
        return pushid;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    /**
     * Text messages show title as is, while file, voice and image messages show sendname plus a
     * type tag. For example, msgtype "2" with sendname "S" gives "S:[语音]". Any other msgtype, null
     * included, gives the fixed new-message text.
     */
    public String getDisplayTitleHead() {
        String titlehead = null;
        if (isTxt()) {
            titlehead = title;
        } else if (isFile()) {
            titlehead = sendname + ":[文件]";
        } else if (isVoice()) {
            titlehead = sendname + ":[语音]";
        } else if (isImage()) {
            titlehead = sendname + ":[图片]";
        } else {
            titlehead = "您有新消息";
        }
        return titlehead;
    }

    /**
     * 获取消息来源. 个人消息：来自sendname 组消息：来自groupname
     *
     * @return
     */
    public String getNoticeFrom() {
        // sendtype "1" yields sendname, "2" yields groupname, and any other value, null included,
        // yields null.
        if (isPersonal()) {
            return sendname;
        } else if (isGroup()) {
            return groupname;
        }
        return null;
    }

    /**
     * Returns null for null or empty input, for malformed JSON, or when title, sendtype or msgtype
     * is missing, since getString throws JSONException for an absent key. sendname and groupname
     * are optional and stay null when absent.
     */
    public static ImNotify parse(String string) {
        if (StringUtils.isNotEmpty(string)) {
            try {
                JSONObject object = new JSONObject(string);
                ImNotify notify = new ImNotify();
                notify.setTitle(object.getString("title"));
                if (object.has("sendname")) {
                    notify.setSendname(object.getString("sendname"));
                }
                if (object.has("groupname")) {
                    notify.setGroupname(object.getString("groupname"));
                }
                notify.setSendtype(object.getString("sendtype"));
                notify.setMsgtype(object.getString("msgtype"));
                return notify;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 是否为个人消息
     *
     * @return
     */
    public boolean isPersonal() {
        if (StringUtils.isNotEmpty(sendtype) && PERSONAL_FLAG.equals(sendtype)) {
            return true;
        }
        return false;
    }

    /**
     * 是否为组群消息
     *
     * @return
     */
    public boolean isGroup() {
        if (StringUtils.isNotEmpty(sendtype) && GROUP_FLAG.equals(sendtype)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为文本消息
     *
     * @return
     */
    public boolean isTxt() {
        // Message type codes: "3" text, "2" voice, "1" file, "0" image. A null msgtype or any
        // other value matches none of these checks.
        if (StringUtils.isNotEmpty(msgtype) && "3".equals(msgtype)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为语音消息
     *
     * @return
     */
    public boolean isVoice() {
        if (StringUtils.isNotEmpty(msgtype) && "2".equals(msgtype)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为文件消息
     *
     * @return
     */
    public boolean isFile() {
        if (StringUtils.isNotEmpty(msgtype) && "1".equals(msgtype)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为图片消息
     *
     * @return
     */
    public boolean isImage() {
        if (StringUtils.isNotEmpty(msgtype) && "0".equals(msgtype)) {
            return true;
        }
        return false;
    }

    /**
     * Every key is optional here, so any JSON object yields a notification. Only empty input or
     * text that is not a JSON object returns null.
     */
    public static ImNotify parsefhim(String string) {
        if (StringUtils.isNotEmpty(string)) {
            try {
                JSONObject object = new JSONObject(string);
                ImNotify notify = new ImNotify();
                if (object.has("titlehead")) {
                    notify.setTitle(object.getString("titlehead"));
                }
                // Logs only the title's length, or "null" when titlehead was absent.
                Log.e("4_PUSH_TYPE_FHIM:"
                        + (notify.getTitle() == null ? "null" : notify
                        .getTitle().length() + ""));
                if (object.has("title")) {
                    // The payload's title becomes sendname, not title.
                    notify.setSendname(object.getString("title"));
                }
                // pushid starts empty, so this parser never leaves it null.
                String pushid = "";
                if (object.has("receiverimaccount")) {
                    pushid = object.getString("receiverimaccount");
                }
                // Example: receiverimaccount "1001" with ark_notifytype "1" gives pushid "g1001".
                // Any other notify type keeps "1001", and an empty account is never prefixed.
                if (object.has("ark_notifytype")
                        && object.has("receiverimaccount")) {
                    String ark_notifytype = object
                            .getString("ark_notifytype");
                    if ("1".equals(ark_notifytype) && !"".equals(pushid)) {
                        pushid = "g" + pushid;
                    }
                }
                notify.setPushid(pushid);
                return notify;
            } catch (JSONException e) {
                Log.e("5_PUSH_TYPE_FHIM:obj is null " + e.toString());
                e.printStackTrace();
            }
        }
        return null;
    }
}
