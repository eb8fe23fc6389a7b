/*
 * Holds a list of MtgInfo entries with an error code that starts at -1. mtgInfoList starts empty,
 * so an unfilled response iterates as zero meetings.
 */
package com.obralio.meeting.sdk.manage;

import java.util.ArrayList;
import java.util.List;

public class MyMeetingListResponse {
    public int errorCode = -1;
    public String errorDesc;
    public List<MtgInfo> mtgInfoList = new ArrayList<MtgInfo>();

    @Override
    public String toString() {
        return "MyMeetingListResponse{" +
                "errorCode=" + errorCode +
                ", errorDesc='" + errorDesc + '\'' +
                ", mtgInfoList=" + mtgInfoList +
                '}';
    }
}
