/*
 * Login credentials, both defaulting to empty strings; toString prints the account value under the
 * label nodeID.
 */
package com.obralio.meeting.sdk.login;

public class LoginRequest {
    public String account = "";
    public String password = "";

    @Override
    public String toString() {
        return "LoginRequest{" +
                "nodeID='" + account + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
