/*
 * Result of a meeting management call. errorCode starts at -1 until it is set, and mtgId holds the
 * returned meeting id.
 */
package com.obralio.meeting.sdk.manage;

public class ManageMtgResponse {
    public int errorCode = -1;
    public String errorDesc;
    public String mtgId;

    @Override
    public String toString() {
        return "ManageMtgResponse{" +
                "errorCode=" + errorCode +
                ", errorDesc='" + errorDesc + '\'' +
                ", mtgId=" + mtgId +
                '}';
    }
}
