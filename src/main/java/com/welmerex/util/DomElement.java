package com.welmerex.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One element of an XML tree built by DomParser: its name, attributes, text and children.
 */
public class DomElement {

	public String name_ = "";
	public String text_ = "";
	public HashMap<String, String> attributes_ = new HashMap<String, String>();
	public ArrayList<DomElement> childElements_ = new ArrayList<DomElement>();
	public DomElement pParent_;

	/** A new element below parent (null for a root); appendChild adds it to the parent's children. */
	public DomElement(DomElement parent) {
		pParent_ = parent;
	}

	public String getName() {
		return name_;
	}

	public void setName(String name) {
		name_ = name;
	}

	public String getText() {
		return text_;
	}

	public void setText(String text) {
		text_ = text;
	}

	/** The attribute's value, null when it is not set. */
	public String getAttribute(String name) {
		return attributes_ == null ? null : attributes_.get(name);
	}

	public void appendChild(DomElement child) {
		child.pParent_ = this;
		childElements_.add(child);
	}

	/** The first child named name, or null. */
	public DomElement selectChildNode(String name) {
		for (DomElement child : childElements_) {
			if (name.equals(child.name_)) {
				return child;
			}
		}
		return null;
	}

	/** Every child named name, in document order. */
	public ArrayList<DomElement> selectChildNodes(String name) {
		ArrayList<DomElement> list = new ArrayList<DomElement>();
		for (DomElement child : childElements_) {
			if (name.equals(child.name_)) {
				list.add(child);
			}
		}
		return list;
	}

	/** The element and its children as XML text, with special characters escaped. */
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name_);
		if (attributes_ != null) {
			for (Map.Entry<String, String> e : attributes_.entrySet()) {
				sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
			}
		}
		sb.append('>');
		if (text_ != null) {
			sb.append(escape(text_));
		}
		for (DomElement child : childElements_) {
			child.write(sb);
		}
		sb.append("</").append(name_).append(">");
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
