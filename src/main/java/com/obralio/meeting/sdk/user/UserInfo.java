/*
 * Plain holder for one user's account, real name, numeric status and selection flag. toString
 * prints all four fields.
 */
package com.obralio.meeting.sdk.user;

public class UserInfo {
    public String account;
    public String realName;
    public int status;
    public boolean selected;

    @Override
    public String toString() {
        return "UserInfo{" +
                "account='" + account + '\'' +
                ", realName='" + realName + '\'' +
                ", status=" + status +
                ", selected=" + selected +
                '}';
    }
}
