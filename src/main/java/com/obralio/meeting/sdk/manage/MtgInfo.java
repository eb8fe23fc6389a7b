/*
 * Full description of one meeting, used as an entry of MyMeetingListResponse and as input to
 * XmlBuilder.CreateMeetingXml.buildXML. Strings default to empty, and the lists and nested
 * schedule objects are created up front, so the builder reads them without null checks. Only
 * beginDate and endDate start null. The schedule fields form one group: mtgType selects
 * recurrence, and mtgCycleType picks which of mtgCycleDay, mtgCycleWeek or mtgCycleMonth the
 * builder encodes, leaving the others unread.
 */
package com.obralio.meeting.sdk.manage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MtgInfo {
    /**
     * mtgId, creatorRealName, createTime, endTime, userRealNamelist, joinMtgUrl, onLineNum,
     * mtgStatus and maxUserNum are not written by the creation XML builder.
     */
    public String mtgId = "";
    public String mtgTitle = "";
    public String mtgPwd = "";
    public String hostPwd = "";
    public String creatorAccount = "";
    public String creatorRealName = "";
    public String hostAccount = "";
    public String presenterAccount = "";
    public long createTime;
    public long startTime;
    public long endTime;
    public int duration;
    public String mtgContent = "";
    public List<String> userAccountlist = new ArrayList<String>();
    public List<String> userRealNamelist = new ArrayList<String>();
    public String joinMtgUrl = "";
    public int onLineNum;
    public int mtgStatus;

    /**
     * Defaults to 0; only a value equal to TypeCodes.MeetingType.TYPE_CYCLE makes the builder
     * write the dates and cycle settings.
     */
    public int mtgType = 0;
    public int maxUserNum;
    /**
     * Optional bounds for a recurring meeting; a null date is left out of the XML.
     */
    public Date beginDate;
    public Date endDate;
    public int mtgCycleType;
    /**
     * Read only when mtgCycleType is the daily cycle.
     */
    public int mtgCycleDay;
    public MtgCycleWeek mtgCycleWeek = new MtgCycleWeek();
    public MtgCycleMonth mtgCycleMonth = new MtgCycleMonth();

    @Override
    public String toString() {
        return "MtgInfo{" +
                "mtgId='" + mtgId + '\'' +
                ", mtgTitle='" + mtgTitle + '\'' +
                ", mtgPwd='" + mtgPwd + '\'' +
                ", hostPwd='" + hostPwd + '\'' +
                ", creatorAccount='" + creatorAccount + '\'' +
                ", creatorRealName='" + creatorRealName + '\'' +
                ", hostAccount='" + hostAccount + '\'' +
                ", presenterAccount='" + presenterAccount + '\'' +
                ", createTime=" + createTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", duration=" + duration +
                ", mtgContent='" + mtgContent + '\'' +
                ", userAccountlist=" + userAccountlist +
                ", userRealNamelist=" + userRealNamelist +
                ", joinMtgUrl='" + joinMtgUrl + '\'' +
                ", onLineNum=" + onLineNum +
                ", mtgStatus=" + mtgStatus +
                ", mtgType=" + mtgType +
                ", maxUserNum=" + maxUserNum +
                ", beginDate=" + beginDate +
                ", endDate=" + endDate +
                ", mtgCycleType=" + mtgCycleType +
                ", mtgCycleDay=" + mtgCycleDay +
                ", mtgCycleWeek=" + mtgCycleWeek +
                ", mtgCycleMonth=" + mtgCycleMonth +
                '}';
    }


    /**
     * Weekly pattern, serialized as seven 0/1 characters in field order, Monday first.
     */
    public static class MtgCycleWeek {
        public boolean monday;
        public boolean tuesday;
        public boolean wednesday;
        public boolean thursday;
        public boolean friday;
        public boolean saturday;
        public boolean sunday;

        @Override
        public String toString() {
            return "MtgCycleWeek{" +
                    "monday=" + monday +
                    ", tuesday=" + tuesday +
                    ", wednesday=" + wednesday +
                    ", thursday=" + thursday +
                    ", friday=" + friday +
                    ", saturday=" + saturday +
                    ", sunday=" + sunday +
                    '}';
        }
    }

    /**
     * Monthly pattern: cycleMonthType chooses between dayInMonth alone and weekInMonth followed
     * directly by dayInWeek, and the unused fields are ignored.
     */
    public static class MtgCycleMonth {
        public int cycleMonthType;
        public int dayInMonth;
        public int weekInMonth;
        public int dayInWeek;

        @Override
        public String toString() {
            return "MtgCycleMonth{" +
                    "cycleMonthType=" + cycleMonthType +
                    ", dayInMonth=" + dayInMonth +
                    ", weekInMonth=" + weekInMonth +
                    ", dayInWeek=" + dayInWeek +
                    '}';
        }
    }

}
