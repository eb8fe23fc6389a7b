/*
 * Serializes video size, frame rate and direction into a UTF-8 XML string with a MSG root of type
 * SetVideoPropertyMsg, taking element names from the nested DataTag class.
 * MtgMsgProxy.setVideoProperty fills the numeric fields and sends the result. Every value is
 * written as decimal text.
 */
package com.obralio.meeting.sdk.service;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class MtgVideoProperty {
    /**
     * Written first, as the len element; setVideoProperty leaves it at 0.
     */
    public int len;
    public int video_size;
    public int frame_rate;
    public int direction;

    @Override
    public String toString() {
        return "MtgVideoProperty{" +
                "len=" + len +
                ", video_size=" + video_size +
                ", frame_rate=" + frame_rate +
                '}';
    }

    /**
     * Never returns null: after a serializer exception it returns whatever was already written to
     * the buffer, which can be an empty string.
     */
    public String buildXML() {
        XmlSerializer serializer = Xml.newSerializer();
        OutputStream outputStream = new ByteArrayOutputStream();
        try {
            serializer.setOutput(outputStream, "utf-8");
            serializer.startDocument("utf-8", true);

            serializer.startTag(null, DataTag.TAG_ROOT);
            serializer.attribute(null, "type", "\"SetVideoPropertyMsg\"");

            serializer.startTag(null, DataTag.TAG_LEN);
            serializer.text(String.valueOf(len));
            serializer.endTag(null, DataTag.TAG_LEN);

            serializer.startTag(null, DataTag.TAG_VIDEO_SIZE);
            serializer.text(String.valueOf(video_size));
            serializer.endTag(null, DataTag.TAG_VIDEO_SIZE);

            serializer.startTag(null, DataTag.TAG_FRAME_RATE);
            serializer.text(String.valueOf(frame_rate));
            serializer.endTag(null, DataTag.TAG_FRAME_RATE);

            serializer.startTag(null, DataTag.TAG_DIRECTION);
            serializer.text(String.valueOf(direction));
            serializer.endTag(null, DataTag.TAG_DIRECTION);

            serializer.endTag(null, DataTag.TAG_ROOT);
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
     * Element names for buildXML, private to this class; the children are written in the order
     * len, video_size, frame_rate, direction.
     */
    private static class DataTag {
        public static String TAG_ROOT = "MSG";
        public static String TAG_LEN = "len";
        public static String TAG_VIDEO_SIZE = "video_size";
        public static String TAG_FRAME_RATE = "frame_rate";
        public static String TAG_DIRECTION = "direction";
    }
}
