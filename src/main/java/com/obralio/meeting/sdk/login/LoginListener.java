/*
 * Callbacks for login: the response on success, or an error code and description.
 */
package com.obralio.meeting.sdk.login;

public interface LoginListener {
    void onSuccess(LoginResponse response);
    void onError(int errorCode, String errorDesc);
}
