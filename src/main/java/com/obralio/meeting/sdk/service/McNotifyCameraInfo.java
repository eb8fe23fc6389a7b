/*
 * Serializes the device's camera list into an XML MSG typed NotifyCameraInfo: a count element
 * followed by one CameraName element per array entry.
 */
package com.obralio.meeting.sdk.service;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class McNotifyCameraInfo {
	public static String TAG_root = "MSG";
	public static String TAG_actualCameraNum = "actualCameraNum";
	public static String TAG_cameraName = "CameraName";
	
	/**
	 * The count and the array are set separately. The loop writes every entry of cameraNames
	 * whatever actualCameraNum says, so a count of 2 with three names yields three CameraName
	 * elements.
	 */
	public int actualCameraNum = 0;
	public String[] cameraNames;
	
	/**
	 * Returns null if serialization throws any of the caught exceptions.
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
	        serializer.attribute(null, "type", "\"NotifyCameraInfo\"");

	        // When actualCameraNum is 0 this block never runs, so cameraNames may be null and
	        // MSG is written empty. For any positive count, cameraNames must be non-null.
	        if ( actualCameraNum > 0 ) {
		        serializer.startTag(null, TAG_actualCameraNum);
		        serializer.text(String.valueOf(actualCameraNum));
		        serializer.endTag(null, TAG_actualCameraNum);
		        
		        for ( String s : cameraNames ) {
			        serializer.startTag(null, TAG_cameraName);
			        serializer.text(s);
			        serializer.endTag(null, TAG_cameraName);
		        }
	        }

	        serializer.endTag(null, TAG_root);
	        serializer.endDocument();

	        // Decodes the buffered UTF-8 bytes with the platform default charset.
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
