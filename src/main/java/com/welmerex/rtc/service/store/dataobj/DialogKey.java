package com.welmerex.rtc.service.store.dataobj;

/**
 * Names one dialog: a group (groupId) or a one-to-one chat between user1 and user2. isPrivate and
 * isEncrypt carry how messages of this dialog are sent.
 */
public class DialogKey {

    public boolean isGroup;

    public long groupId;

    public int user1;

    public int user2;

    // 1 私密聊天，0 普通
    public int isPrivate;

    // 是否加密
    public boolean isEncrypt;

    public DialogKey(long groupId) {
        this.isGroup = true;
        this.groupId = groupId;
    }

    public DialogKey(int user1, int user2) {
        this.isGroup = false;
        this.user1 = user1;
        this.user2 = user2;
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * The other party of a one-to-one dialog, seen from myId.
     */
    public int getPeerId(int myId) {
        return user1 == myId ? user2 : user1;
    }

    /**
     * "g" + group id, or both user ids in ascending order joined by "_", so both sides of a chat
     * give the same key.
     */
    @Override
    public String toString() {
        if (isGroup) {
            return "g" + groupId;
        }
        return Math.min(user1, user2) + "_" + Math.max(user1, user2);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DialogKey && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
