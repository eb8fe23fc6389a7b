package com.welmerex.csg.net;

import java.util.LinkedHashMap;

/**
 * Response header fields in arrival order: lower-case name to value.
 */
public class LinkeHashMap extends LinkedHashMap<String, String> {
	private static final long serialVersionUID = 4683920275123394155L;
}
