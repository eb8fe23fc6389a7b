/*
 * Callbacks for the meeting list: the response on success, or an error code and description.
 */
package com.obralio.meeting.sdk.manage;

public interface MyMeetingListListener {
    void onSuccess(MyMeetingListResponse response);
    void onError(int errorCode, String errorDesc);
}
