/*
 * Login result with user details. errorCode starts at -1 and keeps that value unless it is
 * assigned. toString puts userType in quotes although it is an int.
 */
package com.obralio.meeting.sdk.login;

public class LoginResponse {
    public int errorCode = -1;
    public String errorDesc;

    public String realName;
    public String account;
    public int userType;

    @Override
    public String toString() {
        return "LoginResponse{" +
                "errorCode=" + errorCode +
                ", errorDesc='" + errorDesc + '\'' +
                ", realName='" + realName + '\'' +
                ", account='" + account + '\'' +
                ", userType='" + userType + '\'' +
                '}';
    }
}
