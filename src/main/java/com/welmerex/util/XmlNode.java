package com.welmerex.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An XML node with simple selection by child name; the root one is loaded from a stream.
 */
public class XmlNode {

	private DomElement element;

	public XmlNode() {
	}

	private XmlNode(DomElement element) {
		this.element = element;
	}

	/** Reads the XML of in as this node; the stream is closed afterwards. */
	public void loadInputStream(InputStream in) throws IOException {
		try {
			element = DomParser.parseXmlInputStream(in);
		} finally {
			in.close();
		}
		if (element == null) {
			throw new IOException("not XML");
		}
	}

	public String getText() {
		return element == null ? null : element.getText();
	}

	/** The first child named name, or null. */
	public XmlNode selectSingleNode(String name) {
		DomElement child = element == null ? null : element.selectChildNode(name);
		return child == null ? null : new XmlNode(child);
	}

	/** The text of the first child named name, or null when there is none. */
	public String selectSingleNodeText(String name) {
		XmlNode node = selectSingleNode(name);
		return node == null ? null : node.getText();
	}

	/** The children named name, or null when there is none. */
	public XmlNodeList selectChildNodes(String name) {
		if (element == null) {
			return null;
		}
		XmlNodeList list = new XmlNodeList();
		for (DomElement child : element.selectChildNodes(name)) {
			list.add(new XmlNode(child));
		}
		return list.count() == 0 ? null : list;
	}
}
