/*
 * Keeps, in selection order, the XmlNode objects that XmlNode.selectChildNodes collects; only
 * same-package code can add to it.
 */
package com.welmerex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodes selected from an XmlNode.
 */
public class XmlNodeList {

	private final List<XmlNode> nodes = new ArrayList<XmlNode>();

	void add(XmlNode node) {
		nodes.add(node);
	}

	public int count() {
		return nodes.size();
	}

	public XmlNode get(int index) {
		return nodes.get(index);
	}
}
