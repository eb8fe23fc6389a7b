package com.welmerex.im.iminfo;

/**
 * EventBus event: a message from userId arrived in a one-to-one chat. needReadly tells whether
 * the open chat should answer with a read receipt for messagid; isPrivateMsg is the message's
 * private flag (1 private chat, 0 normal).
 */
public class ReadReplyMessageEvent {

    public int userId;

    public long messagid;

    public boolean needReadly;

    public int isPrivateMsg;

    public ReadReplyMessageEvent(int userId, long messagid, boolean needReadly, int isPrivateMsg) {
        this.userId = userId;
        this.messagid = messagid;
        this.needReadly = needReadly;
        this.isPrivateMsg = isPrivateMsg;
    }
}
