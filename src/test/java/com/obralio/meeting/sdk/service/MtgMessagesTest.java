package com.obralio.meeting.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Join results and video frame descriptions from the meeting engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MtgMessagesTest {

    @Test
    public void joinResultReadsResult() {
        MtgJoinResult result = new MtgJoinResult();
        result.parseXML("<?xml version=\"1.0\" encoding=\"utf-8\"?><MSG type=\"JoinResult\"><result>0</result></MSG>");
        assertEquals("0", result.mResult);
    }

    @Test
    public void joinResultWithoutResultStaysNull() {
        MtgJoinResult result = new MtgJoinResult();
        result.parseXML("<MSG><other>1</other></MSG>");
        assertNull(result.mResult);
    }

    @Test
    public void videoInfoReadsUserAndCamera() {
        MtgVideoInfo info = new MtgVideoInfo();
        info.parseXML("<MSG><userNodeID>1001</userNodeID><deviceName>cam0</deviceName></MSG>");
        assertEquals("1001", info.mUserNodeId);
        assertEquals("cam0", info.mDeviceName);
    }
}
