/*
 * Reads the user node id and camera name of a video stream out of an XML string. parseXML walks
 * the document with a pull parser and fills the two public fields, and toString prints them.
 */
package com.obralio.meeting.sdk.service;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 收到的视频数据所属的用户和摄像头
 */
public class MtgVideoInfo {
    private static String TAG_userNodeID = "userNodeID";
    private static String TAG_deviceName = "deviceName";

    public String mUserNodeId;
    public String mDeviceName;

    @Override
    public String toString() {
        return "MtgVideoInfo{" +
                "mUserNodeId='" + mUserNodeId + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                '}';
    }

    /**
     * Reads userNodeID and deviceName. Other elements are skipped, and a field whose element is
     * absent stays null.
     */
    public void parseXML(String xmlStr) {
        try {
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // encoding given to setInput.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (TAG_userNodeID.equals(parser.getName())) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag. If the element repeats, the last occurrence wins.
                            mUserNodeId = parser.nextText();
                        } else if (TAG_deviceName.equals(parser.getName())) {
                            mDeviceName = parser.nextText();
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
