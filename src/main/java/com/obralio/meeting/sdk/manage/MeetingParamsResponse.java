/*
 * Meeting-parameters result; errorCode starts at -1, and mtgParams starts non-null.
 */
package com.obralio.meeting.sdk.manage;

public class MeetingParamsResponse {
    public int errorCode = -1;
    public String errorDesc;

    public MtgParams mtgParams = new MtgParams();
}
