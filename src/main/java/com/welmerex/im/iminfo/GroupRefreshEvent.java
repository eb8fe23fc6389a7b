package com.welmerex.im.iminfo;

/**
 * EventBus event: the stored information of a group changed. groupId is the group's local id
 * ("g" + number), or null when every group screen should refresh.
 */
public class GroupRefreshEvent {

    public String groupId;

    public GroupRefreshEvent() {
    }

    public GroupRefreshEvent(String groupId) {
        this.groupId = groupId;
    }
}
