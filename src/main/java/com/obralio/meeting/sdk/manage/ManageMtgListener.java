/*
 * Callbacks for meeting management: the response on success, or an error code and description.
 */
package com.obralio.meeting.sdk.manage;

public interface ManageMtgListener {
    void onSuccess(ManageMtgResponse response);
    void onError(int errorCode, String errorDesc);
}
