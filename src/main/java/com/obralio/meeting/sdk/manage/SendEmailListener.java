/*
 * Callbacks for sending email; success arrives through onResponse rather than onSuccess.
 */
package com.obralio.meeting.sdk.manage;

public interface SendEmailListener {
    void onResponse(SendEmailResponse response);
    void onError(int errorCode, String errorDesc);
}
