/*
 * Serializes one user's local camera open or close action into a UTF-8 XML MSG document with
 * userNodeID, deviceAction and deviceName children, and returns it as a string.
 */
package com.obralio.meeting.sdk.service;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class McActionLocalCamera {
    public static class CameraAction {
        /**
         * Values written as deviceAction text.
         */
        public final static int ACTION_OPEN_CAMERA = 0;
        public final static int ACTION_CLOSE_CAMERA = 1;
    }

    private static String TAG_root = "MSG";
    private static String TAG_userNodeID = "userNodeID";
    private static String TAG_deviceAction = "deviceAction";
    private static String TAG_deviceName = "deviceName";

    public String userNodeID;
    public int deviceAction;
    public String deviceName;

    /**
     * Set the three public fields first. Returns null if serialization throws any of the caught
     * exceptions.
     */
    public String buildXML() {
        String xmlString = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();

            OutputStream outputStream = new ByteArrayOutputStream();
            serializer.setOutput(outputStream, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, TAG_root);
            // The attribute value includes the double-quote characters themselves.
            serializer.attribute(null, "type", "\"ActionLocalCamera\"");

            serializer.startTag(null, TAG_userNodeID);
            serializer.text(userNodeID);
            serializer.endTag(null, TAG_userNodeID);


            serializer.startTag(null, TAG_deviceAction);
            serializer.text(String.valueOf(deviceAction));
            serializer.endTag(null, TAG_deviceAction);

            serializer.startTag(null, TAG_deviceName);
            serializer.text(deviceName);
            serializer.endTag(null, TAG_deviceName);

            serializer.endTag(null, TAG_root);
            serializer.endDocument();

            // ByteArrayOutputStream.toString decodes the UTF-8 bytes with the platform default
            // charset.
            xmlString = outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return xmlString;
    }
}
