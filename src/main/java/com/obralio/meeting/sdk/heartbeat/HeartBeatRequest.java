/*
 * Heartbeat input of account and status; the fields are package-private, so only this package sets
 * them.
 */
package com.obralio.meeting.sdk.heartbeat;

public class HeartBeatRequest {
    String account = "";

    int status;

    @Override
    public String toString() {
        return "HeartBeatRequest{" +
                "account='" + account + '\'' +
                ", status=" + status +
                '}';
    }
}
