/*
 * Result of a user-list query. errorCode starts at -1 and userList starts empty rather than null.
 * toString omits both error fields.
 */
package com.obralio.meeting.sdk.user;

import java.util.ArrayList;
import java.util.List;

public class UserListResponse {
    public String errorDesc;
    public int errorCode = -1;
    public int total;
    public List<UserInfo> userList = new ArrayList<>();

    @Override
    public String toString() {
        return "UserListResponse{" +
                "total=" + total +
                ", userList=" + userList +
                '}';
    }
}
