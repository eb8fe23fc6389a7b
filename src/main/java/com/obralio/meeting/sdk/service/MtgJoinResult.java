package com.obralio.meeting.sdk.service;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 加入会议结果
 */
public class MtgJoinResult {
    private static String TAG_result = "result";

    /**
     * The result code as sent by the native side; NativeFunc turns it into a number.
     */
    public String mResult;

    @Override
    public String toString() {
        return "MtgJoinResult{" +
                "mResult='" + mResult + '\'' +
                '}';
    }

    /**
     * Reads the result element. Other elements are skipped, and mResult stays null when the
     * element is absent.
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
                        if (TAG_result.equals(parser.getName())) {
                            mResult = parser.nextText();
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
