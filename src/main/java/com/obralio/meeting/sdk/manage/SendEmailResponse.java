/*
 * Email-sending result; errorCode stays -1 until it is assigned.
 */
package com.obralio.meeting.sdk.manage;

public class SendEmailResponse {
    public int errorCode = -1;
    public String errorDesc;
}
