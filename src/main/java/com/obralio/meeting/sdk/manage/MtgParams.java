/*
 * Parameters of one meeting as delivered in MeetingParamsResponse, including site, web server and
 * server address fields that MtgInfo lacks. Unlike MtgInfo, no field has an initializer, so the
 * strings and both lists are null until assigned, and toString prints them as "null".
 */
package com.obralio.meeting.sdk.manage;

import java.util.List;

public class MtgParams {
    public String mtgId;
    public String mtgTitle;
    public String mtgPwd;
    public String hostPwd;
    public String creatorAccount;
    public String hostAccount;
    public String presenterAccount;
    public long createTime;
    /**
     * Start and end times are held as strings here, while MtgInfo keeps them as longs, so moving
     * values between the two needs a conversion.
     */
    public String startTime;
    public String endTime;
    public int duration;
    public String mtgContent;
    /**
     * Both lists may be null, so check them before iterating.
     */
    public List<String> userAccountlist;
    public List<String> userRealNamelist;
    public String joinMtgUrl;
    public int onLineNum;
    public int mtgStatus;
    public boolean isLocked;
    public int maxUserNum;
    public String siteId;
    public String webServerUrl;
    public String serverIPs;

    @Override
    public String toString() {
        return "MtgParams{" +
                "mtgId='" + mtgId + '\'' +
                ", mtgTitle='" + mtgTitle + '\'' +
                ", mtgPwd='" + mtgPwd + '\'' +
                ", hostPwd='" + hostPwd + '\'' +
                ", creatorAccount='" + creatorAccount + '\'' +
                ", hostAccount='" + hostAccount + '\'' +
                ", presenterAccount='" + presenterAccount + '\'' +
                ", createTime=" + createTime +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", duration=" + duration +
                ", mtgContent='" + mtgContent + '\'' +
                ", userAccountlist=" + userAccountlist +
                ", userRealNamelist=" + userRealNamelist +
                ", joinMtgUrl='" + joinMtgUrl + '\'' +
                ", onLineNum=" + onLineNum +
                ", mtgStatus=" + mtgStatus +
                ", isLocked=" + isLocked +
                ", maxUserNum=" + maxUserNum +
                ", siteId='" + siteId + '\'' +
                ", webServerUrl='" + webServerUrl + '\'' +
                ", serverIPs='" + serverIPs + '\'' +
                '}';
    }
}
