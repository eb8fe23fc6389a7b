/*
 * Callbacks for a meeting-parameters request: the response on success, or error details.
 */
package com.obralio.meeting.sdk.manage;

public interface MeetingParamsListener {
    void onSuccess(MeetingParamsResponse response);
    void onError(int errorCode, String errorDesc);
}
