package com.welmerex.im.iminfo;

/**
 * EventBus event: the peer userId changed its typing status.
 */
public class OtherMessageInputEvent {

    public int userId;

    public int status;

    public OtherMessageInputEvent(int userId, int status) {
        this.userId = userId;
        this.status = status;
    }
}
