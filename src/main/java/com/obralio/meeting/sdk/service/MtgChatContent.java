/*
 * Packs one chat message into a UTF-8 XML string with a MSG root of type ChatMsg. After len,
 * version and reserved children of "0", it writes the sender node ID and name, the receiver node
 * ID and name, the content, its length and a send time, in that order. MtgMsgProxy.sendChatMsg
 * fills every public field, with the content already converted to HTML, and passes the result to
 * native code.
 */
package com.obralio.meeting.sdk.service;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

/**
 * 会场内聊天消息
 */
public class MtgChatContent {
    // xml文件的
    private static String len = "0";
    /**
     * These static header values are shared by all instances; the header len written from them is
     * separate from the chatLen field that carries the content length.
     */
    private static String version = "0";
    private static String reserved = "0";
    private static String TAG_root = "MSG";
    private static String TAG_len = "len";
    private static String TAG_version = "version";
    private static String TAG_reserved = "reserved";
    private static String TAG_senderNodeID = "senderNodeID";
    private static String TAG_senderName = "senderName";
    private static String TAG_recieverNodeID = "recieverNodeID";
    private static String TAG_recieverName = "recieverName";
    private static String TAG_chatContent = "chatContent";
    private static String TAG_chatLen = "chatLen";
    /**
     * The sendTime field is written under the element name held here, time.
     */
    private static String TAG_time = "time";

    public String senderNodeID;
    public String senderName;
    public String recieverNodeID;
    public String recieverName;
    public String chatContent;
    /**
     * Character count of chatContent as decimal text, set by the caller; buildXML writes it
     * without checking it against chatContent.
     */
    public String chatLen;
    public String sendTime;

    /**
     * Returns null if the serializer throws an argument, state or I/O exception; otherwise it
     * returns the complete document read back from the in-memory buffer after endDocument.
     */
    public String buildXML() {
        String result = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            OutputStream outputStream = new ByteArrayOutputStream();
            serializer.setOutput(outputStream, "utf-8");

            serializer.startDocument("utf-8", true);

            serializer.startTag(null, TAG_root);
            serializer.attribute(null, "type", "\"ChatMsg\"");
            serializer.startTag(null, TAG_len);
            serializer.text(len);
            serializer.endTag(null, TAG_len);
            serializer.startTag(null, TAG_version);
            serializer.text(version);
            serializer.endTag(null, TAG_version);
            serializer.startTag(null, TAG_reserved);
            serializer.text(reserved);
            serializer.endTag(null, TAG_reserved);

            serializer.startTag(null, TAG_senderNodeID);
            serializer.text(senderNodeID);
            serializer.endTag(null, TAG_senderNodeID);
            serializer.startTag(null, TAG_senderName);
            serializer.text(senderName);
            serializer.endTag(null, TAG_senderName);

            serializer.startTag(null, TAG_recieverNodeID);
            serializer.text(recieverNodeID);
            serializer.endTag(null, TAG_recieverNodeID);
            serializer.startTag(null, TAG_recieverName);
            serializer.text(recieverName);
            serializer.endTag(null, TAG_recieverName);

            // chatContent is HTML markup when sendChatMsg builds it, and the serializer's text
            // call escapes its angle brackets and ampersands as XML character data.
            serializer.startTag(null, TAG_chatContent);
            serializer.text(chatContent);
            serializer.endTag(null, TAG_chatContent);

            serializer.startTag(null, TAG_chatLen);
            serializer.text(chatLen);
            serializer.endTag(null, TAG_chatLen);

            serializer.startTag(null, TAG_time);
            serializer.text(sendTime);
            serializer.endTag(null, TAG_time);

            serializer.endTag(null, TAG_root);

            serializer.endDocument();

            result = outputStream.toString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
