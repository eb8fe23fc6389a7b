/*
 * Heartbeat result holding the meeting id, the host's real name and a list of users. userList
 * starts as an empty ArrayList, so readers can iterate it without a null check until it is
 * replaced.
 */
package com.obralio.meeting.sdk.heartbeat;

import com.obralio.meeting.sdk.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class HeartBeatResponse {
    public String mtgId;
    public String hostRealName;
    public List<UserInfo> userList = new ArrayList<UserInfo>();

    @Override
    public String toString() {
        return "HeartBeatResponse{" +
                "mtgId='" + mtgId + '\'' +
                ", hostRealName='" + hostRealName + '\'' +
                ", userList=" + userList +
                '}';
    }
}
