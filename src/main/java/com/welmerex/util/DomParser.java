/*
 * Builds a tree of DomElement nodes from XML text, a file or a stream with a KXmlParser pull loop.
 * pRecent tracks the open element: START_TAG creates a node under it and descends, while END_TAG
 * climbs back through pParent_. The first start tag becomes the root that is returned.
 * parseXmlText and parseXmlInputStream store text on the open element, whereas
 * parseXmlDocumentText adds it as unnamed child nodes. A parse or read error returns null and
 * discards any partial tree.
 */
package com.welmerex.util;

import android.content.Context;

import com.welmerex.Logger.ArkSysLogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DomParser {
	
	public static DomElement parseXmlText(String strXmlText) {
		
		DomElement domRoot = null;
		// Drops everything through the first "?>" to skip the XML declaration; npos must be above
		// 0, so "?>" at index 0 is left in place.
		int npos = strXmlText.indexOf("?>");
		String strXmlTemp = null;
		if (npos > 0) {
			strXmlTemp = strXmlText.substring(npos + 2).trim();
		} else {
			strXmlTemp = strXmlText;
		}
		DomElement pRoot = null;

        
        KXmlParser parser;
		DomElement pRecent =null;
		parser = new KXmlParser();
		// getBytes and InputStreamReader both use the platform default charset, so the text
		// round-trips with the same encoding.
		ByteArrayInputStream baos = new ByteArrayInputStream(strXmlTemp.getBytes());
	    InputStreamReader inputStreamReader=new InputStreamReader(baos);
		boolean getItem = true;
		try {
			parser.setInput(inputStreamReader);
			while (getItem) {
				switch (parser.next()) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					DomElement pEle = new DomElement(pRecent);
					pEle.attributes_ = getParserAttributes(parser);
					pEle.name_ = parser.getName();
					if (pRecent == null) {
						pRoot = pEle;
						pRecent = pRoot;
					} else {
						pRecent.childElements_.add(pEle);
						pRecent = pEle;
					}
					break;
				case XmlPullParser.TEXT:
					if (pRecent != null) {
						// Each TEXT event overwrites text_, so for mixed content only the last
						// text segment, often whitespace after a child's end tag, remains on the
						// element.
						pRecent.text_ = Utils.escapexml(parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (pRecent != null) {
						// At the root's end tag this becomes null, and any later start tag would
						// start a new root.
						pRecent = pRecent.pParent_;
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					getItem = false;
					break;
				default:
					break;
				}
			}
			domRoot = pRoot;
		} catch (XmlPullParserException e) {
			// The error is logged and domRoot stays null, even if part of the tree was built.
			ArkSysLogUtil.getInstance().getLogger().e(e);
		} catch (IOException e) {
			ArkSysLogUtil.getInstance().getLogger().e(e);
		}

		return domRoot;
	}

	
	public static DomElement parseXmlDocumentText(String strXmlText) {

		DomElement domRoot = null;
		int npos = strXmlText.indexOf("?>");
		String strXmlTemp = null;
		if (npos > 0) {
			strXmlTemp = strXmlText.substring(npos + 2).trim();
		} else {
			strXmlTemp = strXmlText;
		}
		DomElement pRoot = null;
		KXmlParser parser;
		DomElement pRecent = null;
		parser = new KXmlParser();
		ByteArrayInputStream baos = new ByteArrayInputStream(strXmlTemp.getBytes());
		InputStreamReader inputStreamReader = new InputStreamReader(baos);
		boolean getItem = true;
		try {
			parser.setInput(inputStreamReader);
			while (getItem) {
				switch (parser.next()) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					DomElement pEle = new DomElement(pRecent);
					pEle.attributes_ = getParserAttributes(parser);
					pEle.name_ = parser.getName();
					if (pRecent == null) {
						pRoot = pEle;
						pRecent = pRoot;
					} else {
						pRecent.childElements_.add(pEle);
						pRecent = pEle;
					}
					break;
				case XmlPullParser.TEXT:
					if (pRecent != null) {
						// Every TEXT event, including whitespace between tags, becomes an unnamed
						// child in document order, so text and elements keep their interleaving.
						DomElement pValue = new DomElement(pRecent);
						pValue.name_ = "";
						pValue.text_ = parser.getText();
						pRecent.childElements_.add(pValue);
					}
					break;
				case XmlPullParser.END_TAG:
					if (pRecent != null) {
						pRecent = pRecent.pParent_;
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					getItem = false;
					break;
				default:
					break;
				}
			}
			domRoot = pRoot;
		} catch (XmlPullParserException e) {

		} catch (IOException e) {

		}

		return domRoot;
	}
	
	
	
	public static DomElement parseXmlFile(String strInXmlPath,Context context) {
		// A null from readFile means the file couldn't be read, and null is returned without
		// parsing.
		String strXmlFile=FileUtils.readFile(strInXmlPath,context);
		if(strXmlFile==null){
			return null;
		}
		return parseXmlText(strXmlFile);
	}
	public static String getFileInputString(String strInXmlPath)
	{
		

		try {
			File pFile = new File(strInXmlPath);
			// A missing path or a directory returns null, as does any IOException.
			if (pFile.exists() && !pFile.isDirectory()) {
				InputStream in;
		        in = new FileInputStream(pFile);
		        try {
		        // The whole file is read into one buffer sized by available() and decoded with the
		        // default charset.
		        int size = in.available();
		        byte[] buffer = new byte[size];   
		        in.read(buffer);   
				return new String(buffer); 				
		        } finally {
		        in.close();
		        }
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return null;
	}
    
	
	private static HashMap<String, String> getParserAttributes(
			KXmlParser parser) {
		int sz = parser.getAttributeCount();
		// Keyed by attribute name as reported by the parser; if a name repeats, the later value
		// wins.
		HashMap<String, String> attributes = new HashMap<String, String>(sz);
		for (int i = 0; i < sz; ++i) {
			attributes.put(parser.getAttributeName(i),
					parser.getAttributeValue(i));
		}
		return attributes;
	}
	
	
	public static DomElement parseXmlInputStream(InputStream instr)
	{		
		DomElement domRoot=null;
		DomElement pRoot = null;
		DomElement pRecent = null;		
		KXmlParser parser=new KXmlParser();
		// Neither instr nor this reader is closed here, so the caller keeps ownership of the
		// stream.
		InputStreamReader inputStreamReader=new InputStreamReader(instr);
		boolean getItem = true;
		try {
			parser.setInput(inputStreamReader);
			while (getItem) {
				switch (parser.next()) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					DomElement pEle = new DomElement(pRecent);
					pEle.attributes_ = getParserAttributes(parser);
					pEle.name_ = parser.getName();
					if (pRecent == null) {
						pRoot = pEle;
						pRecent = pRoot;
					} else {
						pRecent.childElements_.add(pEle);
						pRecent = pEle;
					}
					break;
				case XmlPullParser.TEXT:
					if (pRecent != null) {
						pRecent.text_ = Utils.escapexml(parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (pRecent != null) {
						pRecent = pRecent.pParent_;
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					getItem = false;
					break;
				default:
					break;
				}
			}
			domRoot = pRoot;
		} catch (XmlPullParserException e) {

		} catch (IOException e) {

		}

		return domRoot;
	}
	
	/**
	 * Null and empty input come back unchanged. Each character is handled once, so existing
	 * entities are escaped again, e.g. "&lt;" becomes "&amp;lt;".
	 */
	public static String escapexml(String xml) {

		if (xml == null || 0 == xml.length()) {
			return xml;
		}

		StringBuffer str = new StringBuffer();
		for (int i = 0; i < xml.length(); i++) {
			char cc = xml.charAt(i);
			switch (cc) {
			case '&':
				str.append("&amp;");
				continue;
			case '\'':
				str.append("&apos;");
				continue;
			case '"':
				str.append("&quot;");
				continue;
			case '<':
				str.append("&lt;");
				continue;
			case '>':
				str.append("&gt;");
				continue;
			default:
				str.append(cc);
				break;
			}
		}
		xml = str.toString();
		return xml;

	}
	
}
