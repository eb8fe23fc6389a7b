/*
 * Gathers the single-method result interfaces that the store's asynchronous requests take. The
 * group interfaces each return, alongside the result code, the id of the group the request was
 * about.
 */
package com.welmerex.rtc.service.store;

import com.welmerex.imsdk.network.IMCommNormalMessage;

/**
 * Callbacks of the store's asynchronous requests. Each result is the server's code, 200 on
 * success.
 */
public class IMStoreCallback {

    /**
     * A download report ties progress to the message being fetched and a task id, and ends with a
     * code and error text.
     */
    public interface DownloadCallback {
        void onProgress(IMCommNormalMessage msg, String taskId, long totalBytes, long uploadedBytes);

        void onFinished(int result, String err);
    }

    /**
     * Online status comes back as parallel arrays of ids, online states and presence values, after
     * the overall result and message.
     */
    public interface GetOnlineStatusCallback {
        void onResult(int result, String message, int[] ids, int[] online_status,
                int[] presence_int, String[] presence_str);
    }

    public interface GroupCreateCallback {
        void onGroupCreateResult(int result, long groupId);
    }

    public interface SetGroupNameCallback {
        void onResult(int result, long groupId);
    }

    public interface GroupAddMemberCallback {
        void onGroupAddMember(int result, long groupId);
    }

    public interface GroupRemoveMemberCallback {
        void onGroupRemoveMember(int result, long groupId);
    }

    public interface DeleteGroupCallback {
        void onResult(int result, long groupId);
    }

    public interface SetGroupBlockStatusCallback {
        void onResult(int result, long groupId);
    }
}
