package com.welmerex.mobiark.mdm.util;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A parsed XML document, read for the text of its elements.
 */
public class XmlNode {

	private Document document;

	/**
	 * Parses the stream (and closes it). A stream that is no XML leaves nothing loaded.
	 */
	public boolean loadInputStream(InputStream in) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			return true;
		} catch (Exception e) {
			document = null;
			return false;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// already closed
			}
		}
	}

	/**
	 * The trimmed text of the first element named name anywhere in the document; null when there
	 * is none.
	 */
	public String selectSingleNodeText(String name) {
		if (document == null) {
			return null;
		}
		NodeList nodes = document.getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return null;
		}
		String text = nodes.item(0).getTextContent();
		return text == null ? null : text.trim();
	}
}
