package com.welmerex.mos.connect.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters as sent: entries whose key or value is empty are left out.
 */
public class ContHashMap extends HashMap<String, String> {

	private static final long serialVersionUID = -1277791390393392630L;

	public ContHashMap() {
		super();
	}

	public ContHashMap(Map<? extends String, ? extends String> m) {
		this();
		if (m != null) {
			for (Map.Entry<? extends String, ? extends String> entry : m.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Stores the pair only when key and value both have text; otherwise nothing changes and null
	 * is returned.
	 */
	@Override
	public String put(String key, String value) {
		if (StringUtils.areNotEmpty(key, value)) {
			return super.put(key, value);
		}
		return null;
	}
}
