package com.welmerex.im.imgroup;

/**
 * Result of a group created for a caller outside the chat screens.
 *
 * groupId is the group id in the form the local store uses ("g" + number).
 */
public interface CreatGroupListener {

    void doResult(boolean isSuccess, String groupId);
}
