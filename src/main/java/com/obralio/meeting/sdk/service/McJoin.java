/*
 * Builds the XML join-conference message: a MSG root typed JoinConfMsg. It holds three fixed
 * header values, len, version and reserved, followed by the caller-set conference and user fields
 * in a fixed order.
 */
package com.obralio.meeting.sdk.service;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class McJoin {

	/**
	 * Fixed header values shared by all instances and written verbatim; nothing in this class
	 * computes them from the message content.
	 */
	private static String len = "10";
	private static String version = "0";
	private static String reserved = "0";

	
	private static String TAG_root = "MSG";
	private static String TAG_len = "len";
	private static String TAG_version = "version";
	private static String TAG_reserved = "reserved";
	private static String TAG_flag = "flag";
	private static String TAG_confID = "confID";
	private static String TAG_passwd = "passwd";
	private static String TAG_username = "username";
	private static String TAG_userID = "userID";
	private static String TAG_serverip = "serverip";
	private static String TAG_confkey = "confkey";
	private static String TAG_endtime = "endtime";
	private static String TAG_siteID = "siteID";
	
    /**
     * The public fields default to empty strings, except flag, which defaults to "0". An unset
     * field is therefore written as an empty element, not left out.
     */
    public String flag = "0";
    public String confID = "";
    public String passwd = "";
    public String username = "";
    public String userID = "";
    public String serverip = "";
    public String confkey = "";
    public String endtime = "";
    public String siteID = "";
    
	/**
	 * Set the public fields before calling. Element order follows the statements below, and the
	 * header elements always come first. Returns null if any of the caught exceptions occurs.
	 */
	public String buildXML() {
		String xmlString = null;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			
	        OutputStream outputStream = new ByteArrayOutputStream();
	        serializer.setOutput(outputStream, "utf-8");	        
	        // Writes an XML declaration with encoding utf-8 and standalone set to true.
	        serializer.startDocument("utf-8", true);
	        serializer.startTag(null, TAG_root);
	        // The attribute value includes the double-quote characters themselves.
	        serializer.attribute(null, "type", "\"JoinConfMsg\"");

	        serializer.startTag(null, TAG_len);
	        serializer.text(len);
	        serializer.endTag(null, TAG_len);
	        
	        serializer.startTag(null, TAG_version);
	        serializer.text(version);
	        serializer.endTag(null, TAG_version);
	        
	        serializer.startTag(null, TAG_reserved);
	        serializer.text(reserved);
	        serializer.endTag(null, TAG_reserved);
	        
	        serializer.startTag(null, TAG_flag);
	        serializer.text(flag);
	        serializer.endTag(null, TAG_flag);
	        
	        serializer.startTag(null, TAG_confID);
	        serializer.text(confID);
	        serializer.endTag(null, TAG_confID);
	        
	        // The password is written as plain element text, like every other field.
	        serializer.startTag(null, TAG_passwd);
	        serializer.text(passwd);
	        serializer.endTag(null, TAG_passwd);
	        
	        serializer.startTag(null, TAG_username);
	        serializer.text(username);
	        serializer.endTag(null, TAG_username);
	        
	        serializer.startTag(null, TAG_userID);
	        serializer.text(userID);
	        serializer.endTag(null, TAG_userID);
	        
	        serializer.startTag(null, TAG_serverip);
	        serializer.text(serverip);
	        serializer.endTag(null, TAG_serverip);
	        
	        serializer.startTag(null, TAG_confkey);
	        serializer.text(confkey);
	        serializer.endTag(null, TAG_confkey);
	        
	        serializer.startTag(null, TAG_endtime);
	        serializer.text(endtime);
	        serializer.endTag(null, TAG_endtime);
	        
	        serializer.startTag(null, TAG_siteID);
	        serializer.text(siteID);
	        serializer.endTag(null, TAG_siteID);

	        serializer.endTag(null, TAG_root);
	        serializer.endDocument();

	        // Decodes the buffered UTF-8 bytes with the platform default charset.
	        xmlString = outputStream.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}        
        
        return xmlString;
	}
}
