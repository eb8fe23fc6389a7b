/*
 * Carries a user's request to open or close the microphone as XML, both outgoing and incoming.
 * buildXML writes a MSG root of type OpenMicMsg with the header children, the user node ID and the
 * numeric action. parseXML fills the same two public fields from an incoming document, matching
 * elements by name. MtgMicMsg.operatingMic is not where this is sent; MtgMsgProxy.operatingMic
 * sets the fields and sends the built string as the mic action message.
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

/**
 * 打开/关闭麦克风
 */
public class MtgMicMsg {
    public String userNodeID;
    /**
     * Holds one of the MicAction values and is written as its decimal text.
     */
    public int deviceAction;

    // xml文件的
    private static String len = "0";
    private static String version = "0";
    /**
     * Static header text shared by all instances, written under the reserved element.
     */
    private static String resvered = "0";
    private static String TAG_root = "MSG";
    private static String TAG_len = "len";
    private static String TAG_version = "version";
    private static String TAG_reserved = "reserved";
    private static String TAG_userNodeID = "userNodeID";
    private static String TAG_deviceAction = "deviceAction";

    // 设备行为
    public static class MicAction {
        /**
         * Open is 0 and close is 1, which is the reverse of MtgVideoStatus.VideoStatus, where open
         * is 1.
         */
        public static int DEVICE_OPEN = 0;
        public static int DEVICE_CLOSE = 1;
    }

    @Override
    public String toString() {
        return "MtgMicMsg{" +
                "userNodeID='" + userNodeID + '\'' +
                ", deviceAction=" + deviceAction +
                '}';
    }

    /**
     * Unlike McQuit, this never returns null: if the serializer throws partway, it returns
     * whatever was already written to the buffer, which can be an empty or partial string.
     */
    public String buildXML() {
        XmlSerializer serializer = Xml.newSerializer();
        OutputStream outputStream = new ByteArrayOutputStream();
        try {
            serializer.setOutput(outputStream, "utf-8");
            serializer.startDocument("utf-8", true);

            serializer.startTag(null, TAG_root);
            serializer.attribute(null, "type", "\"OpenMicMsg\"");
            serializer.startTag(null, TAG_len);
            serializer.text(len);
            serializer.endTag(null, TAG_len);

            serializer.startTag(null, TAG_version);
            serializer.text(version);
            serializer.endTag(null, TAG_version);

            serializer.startTag(null, TAG_reserved);
            serializer.text(resvered);
            serializer.endTag(null, TAG_reserved);

            serializer.startTag(null, TAG_userNodeID);
            serializer.text(userNodeID);
            serializer.endTag(null, TAG_userNodeID);

            serializer.startTag(null, TAG_deviceAction);
            serializer.text(String.valueOf(deviceAction));
            serializer.endTag(null, TAG_deviceAction);

            serializer.endTag(null, TAG_root);
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputStream.toString();
    }

    /**
     * Walks every event until END_DOCUMENT and acts only on start tags named userNodeID or
     * deviceAction, wherever they sit. Other tags are skipped, and a field whose element is
     * missing keeps its earlier value. A parser or I/O error is printed and ends the walk, leaving
     * the fields that were already read.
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
                            userNodeID = parser.nextText();
                        } else if (TAG_deviceAction.equals(parser.getName())) {
                            // nextText leaves the parser on the element's end tag, so the next
                            // call to next continues after that element.
                            deviceAction = Integer.valueOf(parser.nextText());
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
