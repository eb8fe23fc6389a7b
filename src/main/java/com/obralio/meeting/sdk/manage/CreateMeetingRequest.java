/*
 * Input for creating a meeting, read field by field by the deprecated
 * XmlBuilder.CreateMeetingXml.buildXML. Strings default to empty and both lists to empty
 * ArrayLists, so a partly filled request still serializes: unset lists become empty elements and
 * unset numbers become "0".
 */
package com.obralio.meeting.sdk.manage;

import java.util.ArrayList;
import java.util.List;

public class CreateMeetingRequest {
    public String mtgTitle = "";
    public String mtgPwd = "";
    public String hostPwd = "";
    public String creatorAccount = "";
    public String hostAccount = "";
    public String presenterAccount = "";
    public long startTime;
    public int duration;
    public String mtgContent = "";
    public List<String> emailList = new ArrayList<String>();
    /**
     * toString labels this list userAccountlist, while the XML writes it under userlist, joined
     * with commas.
     */
    public List<String> userlist = new ArrayList<String>();

    @Override
    public String toString() {
        return "CreateMeetingRequest{" +
                "mtgTitle='" + mtgTitle + '\'' +
                ", mtgPwd='" + mtgPwd + '\'' +
                ", hostPwd='" + hostPwd + '\'' +
                ", creatorAccount='" + creatorAccount + '\'' +
                ", hostAccount='" + hostAccount + '\'' +
                ", presenterAccount='" + presenterAccount + '\'' +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", mtgContent='" + mtgContent + '\'' +
                ", emailList=" + emailList +
                ", userAccountlist=" + userlist +
                '}';
    }
}
