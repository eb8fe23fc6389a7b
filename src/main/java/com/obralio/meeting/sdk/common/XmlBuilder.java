/*
 * Turns meeting data into small XML request bodies for creating and deleting meetings. Each
 * buildXML method makes a fresh XmlPull serializer over an in-memory byte stream set to GB2312. It
 * writes a conference root with one child element per field, ends the document and returns the
 * stream's contents as a String. Lists are flattened into one delimited text value rather than
 * repeated elements, and recurring-meeting settings are packed into compact strings. Serializer
 * exceptions are caught and printed, so callers get whatever text was written before the failure
 * instead of an exception.
 */
package com.obralio.meeting.sdk.common;

import android.text.TextUtils;
import android.util.Xml;

import com.obralio.meeting.sdk.manage.CreateMeetingRequest;
import com.obralio.meeting.sdk.manage.MtgInfo;
import com.obralio.meeting.sdk.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class XmlBuilder {

    /**
     * Element names and separators for the meeting creation body. The MtgInfo overload adds the
     * schedule elements, while only the deprecated overload writes emails.
     */
    public static class CreateMeetingXml {
        private static final String ROOT = "conference";
        private static final String MTG_TITLE = "mtgName";
        private static final String MTG_CONTENT = "comments";
        private static final String MTG_PWD = "mtgPwd";
        private static final String HOST_PWD = "hostKey";
        private static final String CREATOR_ACCOUNT = "convener";
        private static final String HOST_ACCOUNT = "hostaccount";
        private static final String PRESENTER_ACCOUNT = "presaccount";
        private static final String START_TIME = "startTime";
        private static final String DURATION = "duration";
        private static final String EMAILS = "emails";
        private static final String USERLIST = "userlist";

        /**
         * Schedule elements, written only by the MtgInfo overload; all of them except mtgTimes
         * appear only for a recurring meeting.
         */
        private static final String MTG_TYPE = "mtgTimes";
        private static final String CYCLE_TYPE = "cycType";
        private static final String CYCLE_VALUE = "cycValue";
        private static final String BEGIN_DATE = "beginDate";
        private static final String END_DATE = "endDate";
        private static final String CYCLE_FUN = "cycFun";

        /**
         * Emails are joined with semicolons and user accounts with commas, with no separator
         * before the first item or after the last.
         */
        private static final String EMAILS_SEPARATOR = ";";
        private static final String USERS_SEPARATOR = ",";

        /**
         * Writes the creation body from a CreateMeetingRequest in a fixed order: title, comments,
         * meeting password, host key, convener, host, presenter, start time, duration, emails,
         * then user list. It writes no schedule elements.
         */
        @Deprecated
        public static String buildXML(CreateMeetingRequest params) {
            XmlSerializer serializer = Xml.newSerializer();
            // Each call owns its own stream and serializer, so the static methods share no state
            // between calls.
            OutputStream os = new ByteArrayOutputStream();

            try {
                // setOutput must come before any tag is started. No startDocument call follows, so
                // the text begins directly with the root tag and carries no XML declaration.
                serializer.setOutput(os, "GB2312");

                serializer.startTag(null, ROOT);

                // Tags use a null namespace, and string fields go in as element text, with the
                // serializer escaping markup characters.
                serializer.startTag(null, MTG_TITLE);
                serializer.text(params.mtgTitle);
                serializer.endTag(null, MTG_TITLE);

                serializer.startTag(null, MTG_CONTENT);
                serializer.text(params.mtgContent);
                serializer.endTag(null, MTG_CONTENT);

                serializer.startTag(null, MTG_PWD);
                serializer.text(params.mtgPwd);
                serializer.endTag(null, MTG_PWD);

                serializer.startTag(null, HOST_PWD);
                serializer.text(params.hostPwd);
                serializer.endTag(null, HOST_PWD);

                serializer.startTag(null, CREATOR_ACCOUNT);
                serializer.text(params.creatorAccount);
                serializer.endTag(null, CREATOR_ACCOUNT);

                serializer.startTag(null, HOST_ACCOUNT);
                serializer.text(params.hostAccount);
                serializer.endTag(null, HOST_ACCOUNT);

                serializer.startTag(null, PRESENTER_ACCOUNT);
                serializer.text(params.presenterAccount);
                serializer.endTag(null, PRESENTER_ACCOUNT);

                serializer.startTag(null, START_TIME);
                // Numbers are written as decimal strings through String.valueOf, so an unset
                // startTime or duration appears as "0".
                serializer.text(String.valueOf(params.startTime));
                serializer.endTag(null, START_TIME);

                serializer.startTag(null, DURATION);
                serializer.text(String.valueOf(params.duration));
                serializer.endTag(null, DURATION);

                serializer.startTag(null, EMAILS);
                // The joined string is built by hand, adding a separator only once the text is
                // non-empty, so ["a@x", "b@y"] gives "a@x;b@y". An empty first entry leaves the
                // text empty, so ["", "b@y"] gives just "b@y". An empty list yields an emails
                // element with no text.
                String strEamils = new String();
                for (String email : params.emailList) {
                    if (!strEamils.isEmpty()) {
                        strEamils += EMAILS_SEPARATOR;
                    }

                    strEamils += email;
                }
                serializer.text(strEamils);
                serializer.endTag(null, EMAILS);

                // Same joining rule with commas, e.g. ["u1", "u2", "u3"] gives "u1,u2,u3".
                serializer.startTag(null, USERLIST);
                String strUsers = new String();
                for (String user : params.userlist) {
                    if (!strUsers.isEmpty()) {
                        strUsers += USERS_SEPARATOR;
                    }

                    strUsers += user;
                }
                serializer.text(strUsers);
                serializer.endTag(null, USERLIST);

                // Closing the root and then ending the document flushes the serializer's writer
                // into the byte stream before the stream is read below.
                serializer.endTag(null, ROOT);

                serializer.endDocument();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return os.toString();
        }

        /**
         * Writes the creation body from an MtgInfo. It has the same leading fields as the
         * deprecated overload but no emails, takes the user list from userAccountlist, then writes
         * mtgTimes and, for a recurring meeting only, its schedule elements.
         */
        public static String buildXML(MtgInfo params) {
            XmlSerializer serializer = Xml.newSerializer();
            OutputStream os = new ByteArrayOutputStream();

            try {
                serializer.setOutput(os, "GB2312");

                serializer.startTag(null, ROOT);

                serializer.startTag(null, MTG_TITLE);
                serializer.text(params.mtgTitle);
                serializer.endTag(null, MTG_TITLE);

                serializer.startTag(null, MTG_CONTENT);
                serializer.text(params.mtgContent);
                serializer.endTag(null, MTG_CONTENT);

                serializer.startTag(null, MTG_PWD);
                serializer.text(params.mtgPwd);
                serializer.endTag(null, MTG_PWD);

                serializer.startTag(null, HOST_PWD);
                serializer.text(params.hostPwd);
                serializer.endTag(null, HOST_PWD);

                serializer.startTag(null, CREATOR_ACCOUNT);
                serializer.text(params.creatorAccount);
                serializer.endTag(null, CREATOR_ACCOUNT);

                serializer.startTag(null, HOST_ACCOUNT);
                serializer.text(params.hostAccount);
                serializer.endTag(null, HOST_ACCOUNT);

                serializer.startTag(null, PRESENTER_ACCOUNT);
                serializer.text(params.presenterAccount);
                serializer.endTag(null, PRESENTER_ACCOUNT);

                serializer.startTag(null, START_TIME);
                serializer.text(String.valueOf(params.startTime));
                serializer.endTag(null, START_TIME);

                serializer.startTag(null, DURATION);
                serializer.text(String.valueOf(params.duration));
                serializer.endTag(null, DURATION);

                serializer.startTag(null, USERLIST);
                String strUsers = new String();
                for (String user : params.userAccountlist) {
                    if (!strUsers.isEmpty()) {
                        strUsers += USERS_SEPARATOR;
                    }

                    strUsers += user;
                }
                serializer.text(strUsers);
                serializer.endTag(null, USERLIST);

                serializer.startTag(null, MTG_TYPE);
                // The meeting type is written whatever its value; only the recurring value adds
                // the elements below.
                serializer.text(String.valueOf(params.mtgType));
                serializer.endTag(null, MTG_TYPE);

                // Type 1 is a recurring meeting and carries the cycle settings
                if (params.mtgType == TypeCodes.MeetingType.TYPE_CYCLE) {
                    // Each bound date is optional, and its element is left out when the Date is
                    // null. A present date is formatted through Util.fomatDate with DATE_FORMAT1.
                    if (params.beginDate != null) {
                        serializer.startTag(null, BEGIN_DATE);
                        serializer.text(Util.fomatDate(params.beginDate, Util.DATE_FORMAT1));
                        serializer.endTag(null, BEGIN_DATE);
                    }

                    if (params.endDate != null) {
                        serializer.startTag(null, END_DATE);
                        serializer.text(Util.fomatDate(params.endDate, Util.DATE_FORMAT1));
                        serializer.endTag(null, END_DATE);
                    }

                    // Inside a recurring meeting the order is beginDate, endDate, cycType, an
                    // optional cycFun, then cycValue.
                    serializer.startTag(null, CYCLE_TYPE);
                    serializer.text(String.valueOf(params.mtgCycleType));
                    serializer.endTag(null, CYCLE_TYPE);

                    // Both strings start null, and the cycle type decides which of them gets set.
                    // A cycle type matching none of the three branches leaves strCycleVale null
                    // when it reaches the cycValue element.
                    String strCycleFun = null;
                    String strCycleVale = null;
                    // Cycle types: 1 daily, 2 weekly, 3 monthly
                    if (params.mtgCycleType == TypeCodes.MeetingCycleType.CYCLE_DAY) {
                        // For a daily cycle the value is mtgCycleDay as a decimal string, e.g. 2
                        // becomes "2".
                        strCycleVale = String.valueOf(params.mtgCycleDay);
                    } else if (params.mtgCycleType == TypeCodes.MeetingCycleType.CYCLE_WEEK) {
                        // For a weekly cycle the value is seven flags in Monday-to-Sunday order,
                        // one character each, so a meeting on Monday and Friday gives "1000100".
                        StringBuffer sb = new StringBuffer();
                        sb.append(params.mtgCycleWeek.monday ? "1" : "0");
                        sb.append(params.mtgCycleWeek.tuesday ? "1" : "0");
                        sb.append(params.mtgCycleWeek.wednesday ? "1" : "0");
                        sb.append(params.mtgCycleWeek.thursday ? "1" : "0");
                        sb.append(params.mtgCycleWeek.friday ? "1" : "0");
                        sb.append(params.mtgCycleWeek.saturday ? "1" : "0");
                        sb.append(params.mtgCycleWeek.sunday ? "1" : "0");

                        strCycleVale = sb.toString();
                    } else if (params.mtgCycleType == TypeCodes.MeetingCycleType.CYCLE_MONTH) {
                        // For a monthly cycle, cycFun carries the month mode itself, and the value
                        // depends on that mode.
                        strCycleFun = String.valueOf(params.mtgCycleMonth.cycleMonthType);

                        StringBuffer sb = new StringBuffer();
                        // 1: a day of the month, 2: a weekday in a given week
                        if (params.mtgCycleMonth.cycleMonthType == TypeCodes.MeetingCycleMonthType.CYCLE_DAY_IN_MONTH) {
                            // Day-of-month mode, e.g. dayInMonth 15 gives "15".
                            sb.append(params.mtgCycleMonth.dayInMonth);
                        } else if (params.mtgCycleMonth.cycleMonthType == TypeCodes.MeetingCycleMonthType.CYCLE_WEEK_IN_MONTH) {
                            // The two numbers are appended with no separator, e.g. weekInMonth 2
                            // and dayInWeek 3 give "23". A mode matching neither branch leaves the
                            // value as an empty string.
                            sb.append(params.mtgCycleMonth.weekInMonth);
                            sb.append(params.mtgCycleMonth.dayInWeek);
                        }

                        strCycleVale = sb.toString();
                    }

                    // String.valueOf on an int is never empty, so cycFun is written exactly when
                    // the monthly branch ran.
                    if (!TextUtils.isEmpty(strCycleFun)) {
                        serializer.startTag(null, CYCLE_FUN);
                        serializer.text(strCycleFun);
                        serializer.endTag(null, CYCLE_FUN);
                    }

                    serializer.startTag(null, CYCLE_VALUE);
                    serializer.text(strCycleVale);
                    serializer.endTag(null, CYCLE_VALUE);
                }

                serializer.endTag(null, ROOT);

                serializer.endDocument();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return os.toString();
        }
    }

    /**
     * Builds the deletion body: a conference root holding only an mtgId element.
     */
    public static class DeleteMeetingXml {
        private static final String ROOT = "conference";
        private static final String MTG_ID = "mtgId";

        /**
         * Uses the same serializer setup, flush and exception handling as the creation builders,
         * and writes the id as given.
         */
        public static String buildXML(String mtgId) {
            XmlSerializer serializer = Xml.newSerializer();
            OutputStream os = new ByteArrayOutputStream();

            try {
                serializer.setOutput(os, "GB2312");

                serializer.startTag(null, ROOT);

                serializer.startTag(null, MTG_ID);
                serializer.text(mtgId);
                serializer.endTag(null, MTG_ID);

                serializer.endTag(null, ROOT);

                serializer.endDocument();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return os.toString();
        }
    }
}
