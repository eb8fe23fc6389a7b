/*
 * Callbacks delivering a MeetingService instance on success, or an error code and description.
 */
package com.obralio.meeting.sdk.manage;

import com.obralio.meeting.MeetingService;

public interface MeetingServiceListener {
    void onSuccess(MeetingService response);
    void onError(int errorCode, String errorDesc);
}
