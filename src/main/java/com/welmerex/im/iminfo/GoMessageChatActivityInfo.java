/*
 * The constructor fixes the chat's identity: group flag, account, group id and entry screen. Name,
 * online state, private flag, no-disturb and announcement flag are set afterwards. Only the
 * identity and the announcement flag take part in equality.
 */
package com.welmerex.im.iminfo;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * What MessageChatActivity needs to open a chat, passed as the serializable extra "msgChatInfo".
 * A group chat is named by groupID ("g" + number), a one-to-one chat by imAccount. Two infos are
 * equal when they name the same chat, so they can key search results per chat.
 */
public class GoMessageChatActivityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int ImState_unknown = 0;

    public static final int ImState_online = 1;

    public static final int ImState_offline = 2;

    private boolean isGroup;

    // 从哪个界面进入聊天，例如 "Search"
    private String fromWhichActivity;

    private String imAccount;

    private String userOrGroupName;

    private String groupID;

    // 对方在线状态
    private int isImState = ImState_unknown;

    // 1 私密聊天，0 普通聊天
    private int isPrivateMsg = 0;

    // 是否免打扰
    private boolean disturb;

    // 是否是公告会话
    private boolean gongGao;

    public GoMessageChatActivityInfo(boolean isGroup, String fromWhichActivity,
            String imAccount, String userOrGroupName, String groupID) {
        this.isGroup = isGroup;
        this.fromWhichActivity = fromWhichActivity;
        this.imAccount = imAccount;
        this.userOrGroupName = userOrGroupName;
        this.groupID = groupID;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getFromWhichActivity() {
        return fromWhichActivity;
    }

    public String getImAccount() {
        return imAccount;
    }

    public String getUserOrGroupName() {
        return userOrGroupName;
    }

    public void setUserOrGroupName(String userOrGroupName) {
        this.userOrGroupName = userOrGroupName;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getIsImState() {
        return isImState;
    }

    public void setIsImState(int isImState) {
        this.isImState = isImState;
    }

    public int getIsPrivateMsg() {
        return isPrivateMsg;
    }

    public void setIsPrivateMsg(int isPrivateMsg) {
        this.isPrivateMsg = isPrivateMsg;
    }

    public boolean isDisturb() {
        return disturb;
    }

    public void setDisturb(boolean disturb) {
        this.disturb = disturb;
    }

    public boolean isGongGao() {
        return gongGao;
    }

    public void setGongGao(boolean gongGao) {
        this.gongGao = gongGao;
    }

    /**
     * Builds the equality key. Any announcement info is "n:" whatever its ids, so all of them are
     * equal. Otherwise the key is "g:" + groupID or "p:" + imAccount, so a group "g12" (key
     * "g:g12") never equals a person whose account is "g12" (key "p:g12"). A null id just becomes
     * "null" inside the key.
     */
    private String chatKey() {
        return (gongGao ? "n:" : isGroup ? "g:" + groupID : "p:" + imAccount);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GoMessageChatActivityInfo)) {
            return false;
        }
        // TextUtils.equals is null-safe, though chatKey never returns null.
        return TextUtils.equals(chatKey(), ((GoMessageChatActivityInfo) o).chatKey());
    }

    /**
     * Hashes the same key that equals compares; setGongGao changes that key, so set it before the
     * info goes into a hash map or set.
     */
    @Override
    public int hashCode() {
        return chatKey().hashCode();
    }
}
