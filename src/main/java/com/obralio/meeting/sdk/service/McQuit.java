/*
 * Serializes a conference ID and a user name into a UTF-8 XML string whose MSG root has the type
 * attribute LeaveConfMsg, with len, version and reserved children of "0" in front. Callers fill
 * the two public fields and then call buildXML. MtgMsgProxy uses the same output both to leave a
 * conference and to end one, and tells the two apart only by the native message type it sends with
 * it.
 */
package com.obralio.meeting.sdk.service;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

/**
 * 用户离开当前会议或终止当前会议
 */
public class McQuit {
    /**
     * Written as the text of the confID element, so it must be set before buildXML runs.
     */
    public String confID;
    public String username;

    // xml文件的
    private static String len = "0";
    /**
     * These header values are static, so every instance writes the same len, version and reserved
     * text; the element names below set the child order that buildXML writes.
     */
    private static String version = "0";
    private static String reserved = "0";
    private static String TAG_root = "MSG";
    private static String TAG_len = "len";
    private static String TAG_version = "version";
    private static String TAG_reserved = "reserved";
    private static String TAG_confID = "confID";
    private static String TAG_username = "username";

    /**
     * Returns null when the serializer throws, and MtgMsgProxy checks for that before handing the
     * string to native code; otherwise the buffered bytes are turned into a String after
     * endDocument has flushed them.
     */
    public String buildXML() {
        String result = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            OutputStream outputStream = new ByteArrayOutputStream();
            serializer.setOutput(outputStream, "utf-8");

            serializer.startDocument("utf-8", true);
            serializer.startTag(null, TAG_root);
            serializer.attribute(null, "type", "\"LeaveConfMsg\"");
            serializer.startTag(null, TAG_len);
            serializer.text(len);
            serializer.endTag(null, TAG_len);
            serializer.startTag(null, TAG_version);
            serializer.text(version);
            serializer.endTag(null, TAG_version);
            serializer.startTag(null, TAG_reserved);
            serializer.text(reserved);
            serializer.endTag(null, TAG_reserved);
            serializer.startTag(null, TAG_confID);
            serializer.text(confID);
            serializer.endTag(null, TAG_confID);
            serializer.startTag(null, TAG_username);
            serializer.text(username);
            serializer.endTag(null, TAG_username);
            serializer.endTag(null, TAG_root);
            serializer.endDocument();

            result = outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return result;
    }
}
