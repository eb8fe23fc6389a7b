/*
 * Represents whether a user's video device is shown, as XML both outgoing and incoming. buildXML
 * writes a MSG root of type SetVideoStatus with the user node ID, the numeric status and the
 * device name. parseXML fills the same three public fields from an incoming document, matching
 * elements by name. MtgMsgProxy.setVideoStatus sets the fields from a boolean and sends the built
 * string.
 */
package com.obralio.meeting.sdk.service;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MtgVideoStatus {
    /**
     * The element names here are instance fields, unlike the static names in the other message
     * classes.
     */
    private String TAG_root = "MSG";
    private String TAG_userNodeID = "userNodeID";
    private String TAG_videoStatus = "videoStatus";
    private String TAG_videoStaus = "videoStaus";
    private String TAG_deviceName = "deviceName";

    public String mUserNodeId;
    public String mDeviceName;
    /**
     * Holds one of the VideoStatus values; isVideoOpen treats any value other than 1 as closed.
     */
    public int mVideoStatus;

    public static class VideoStatus {
        public static final int VIDEO_STATUS_OPEN = 1;
        public static final int VIDEO_STATUS_CLOSE = 0;
    }

    public boolean isVideoOpen() {
        return VideoStatus.VIDEO_STATUS_OPEN == mVideoStatus;
    }

    @Override
    public String toString() {
        return "MtgVideoStatus{" +
                "mUserNodeId='" + mUserNodeId + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mVideoStatus=" + mVideoStatus +
                '}';
    }

    /**
     * Handles start tags named userNodeID, deviceName and the one named by TAG_videoStaus, in any
     * order and at any depth. Other tags are skipped, and missing elements leave earlier values
     * unchanged. An XML or I/O error is printed and stops parsing, keeping the fields already
     * read.
     */
    public void parseXML(String xmlStr) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (TAG_userNodeID.equals(parser.getName())) {
                            mUserNodeId = parser.nextText();
                        } else if (TAG_deviceName.equals(parser.getName())) {
                            mDeviceName = parser.nextText();
                        } else if (TAG_videoStaus.equals(parser.getName())) {
                            String strStatus = parser.nextText();
                            // The status text must be an integer; for example "1" gives
                            // VIDEO_STATUS_OPEN.
                            mVideoStatus = Integer.parseInt(strStatus);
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

    /**
     * Returns null if the serializer throws. String.valueOf turns a null node ID or device name
     * into the text "null" instead of failing.
     */
    public String buildXML() {
        String msgXML = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            OutputStream outputStream = new ByteArrayOutputStream();
            serializer.setOutput(outputStream, "utf-8");
            serializer.startDocument("utf-8", true);

            serializer.startTag(null, TAG_root);
            serializer.attribute(null, "type", "\"SetVideoStatus\"");

            serializer.startTag(null, TAG_userNodeID);
            serializer.text(String.valueOf(mUserNodeId));
            serializer.endTag(null, TAG_userNodeID);

            serializer.startTag(null, TAG_videoStatus);
            serializer.text(String.valueOf(mVideoStatus));
            serializer.endTag(null, TAG_videoStatus);

            serializer.startTag(null, TAG_deviceName);
            serializer.text(String.valueOf(mDeviceName));
            serializer.endTag(null, TAG_deviceName);

            serializer.endTag(null, TAG_root);
            serializer.endDocument();
            msgXML = outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return msgXML;
    }
}
