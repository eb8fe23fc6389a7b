/*
 * Wraps one platform XmlPullParser, made with the instance, and passes each call straight to it.
 * setInput must come before next; getName, getText and the attribute accessors report on the event
 * that next last reached, with attribute indexes from 0 to getAttributeCount() minus one.
 */
package com.welmerex.util;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The pull parser DomParser reads XML with: the platform's XmlPullParser.
 */
public class KXmlParser {

	private final XmlPullParser parser = Xml.newPullParser();

	public void setInput(Reader reader) throws XmlPullParserException {
		parser.setInput(reader);
	}

	public int next() throws XmlPullParserException, IOException {
		return parser.next();
	}

	public String getName() {
		return parser.getName();
	}

	public String getText() {
		return parser.getText();
	}

	public int getAttributeCount() {
		return parser.getAttributeCount();
	}

	public String getAttributeName(int index) {
		return parser.getAttributeName(index);
	}

	public String getAttributeValue(int index) {
		return parser.getAttributeValue(index);
	}
}
