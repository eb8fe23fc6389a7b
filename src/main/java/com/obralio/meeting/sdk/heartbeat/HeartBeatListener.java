/*
 * Callbacks for a heartbeat: the parsed response on success, or an error code and text.
 */
package com.obralio.meeting.sdk.heartbeat;

public interface HeartBeatListener {
    void onSuccess(HeartBeatResponse response);
    void onError(int errorCode, String errorDesc);
}
