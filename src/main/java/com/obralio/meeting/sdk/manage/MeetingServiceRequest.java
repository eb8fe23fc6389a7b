/*
 * Meeting id and password for requesting a meeting service; both default to empty strings.
 */
package com.obralio.meeting.sdk.manage;

public class MeetingServiceRequest {
    public String mtgId = "";
    public String mtgPwd = "";

    @Override
    public String toString() {
        return "MeetingServiceRequest{" +
                "mtgId='" + mtgId + '\'' +
                ", mtgPwd='" + mtgPwd + '\'' +
                '}';
    }
}
