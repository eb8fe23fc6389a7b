package com.obralio.meeting.sdk.user;

/**
 * Receives either the query response or an error code and description.
 */
public interface UserListListener {
    /**
     * 成功后回调
     * @param response 查询响应
     */
    void onSuccess(UserListResponse response);

    /**
     * 失败回调
     * @param errorCode 错误码
     * @param errorDesc 错误描述信息
     */
    void onError(int errorCode, String errorDesc);
}
