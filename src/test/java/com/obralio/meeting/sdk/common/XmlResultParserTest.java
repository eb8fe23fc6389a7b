/*
 * Feeds hand-built XML replies to XmlResultParser and checks the response objects it builds. The
 * meeting-list reply mixes a complete meeting, an mtgId outside any meeting element, a meeting
 * holding only an id, and a last meeting element that is never closed, so the assertions fix which
 * fragments become list entries. A quick-meeting reply cut off mid-tag checks the failure path.
 */
package com.obralio.meeting.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.obralio.meeting.sdk.manage.ManageMtgResponse;
import com.obralio.meeting.sdk.manage.MtgInfo;
import com.obralio.meeting.sdk.manage.MyMeetingListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The meeting server's "my meeting list" reply, as ManageService receives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmlResultParserTest {

    /**
     * The reply opens three meeting elements but closes only two, so an expected size of 2 means
     * the unclosed third one is dropped and the loose mtgId between meetings adds no entry.
     */
    @Test
    public void myMeetingListReadsEachClosedMeeting() {
        // names come as comma separated character codes: "87,101,101,107" is "Week"
        String reply = "<root><head><returncode>0</returncode></head>"
                + "<meeting><mtgId>1001</mtgId><mtgName>87,101,101,107</mtgName><startTime>1700000000</startTime>"
                + "<duration>60</duration><mstate>1</mstate><userAccountlist>amy,bob</userAccountlist></meeting>"
                + "<mtgId>stray</mtgId>"
                + "<meeting><mtgId>1002</mtgId></meeting>"
                + "<meeting><mtgId>1003</mtgId>";
        MyMeetingListResponse response = XmlResultParser.MyMeetingList.parseXML(reply);

        assertEquals(0, response.errorCode);
        // The description is expected to be exactly the text ErrorCodes gives for the code read
        // from head/returncode.
        assertEquals(ErrorCodes.GetErrorDesc(0), response.errorDesc);
        assertEquals(2, response.mtgInfoList.size());
        MtgInfo first = response.mtgInfoList.get(0);
        assertEquals("1001", first.mtgId);
        // The title is the decoded name, not the raw list of codes.
        assertEquals("Week", first.mtgTitle);
        assertEquals(1700000000L, first.startTime);
        assertEquals(60, first.duration);
        // The account list text is split on commas into an ordered two-element list.
        assertEquals(Arrays.asList("amy", "bob"), first.userAccountlist);
        // The second entry is the meeting that carried only an mtgId; its other fields are left
        // unchecked.
        assertEquals("1002", response.mtgInfoList.get(1).mtgId);
    }

    @Test
    public void cutQuickMeetingReplyIsNoSuccess() {
        // The input ends inside an unclosed conf_id tag.
        ManageMtgResponse response = XmlResultParser.QuickMtg.parseXML("<root><conf_id>");

        // Only "not OK" is required, so any error code the parser picks for a cut-off reply
        // passes.
        assertNotEquals(ErrorCodes.ERROR_CODE_OK, response.errorCode);
    }
}
