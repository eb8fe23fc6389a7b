package com.welmerex.mos.connect.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for request building.
 */
public class ToolUtils {

	private ToolUtils() {
	}

	/**
	 * A copy of the map without entries whose value is null; null when the map is null or no
	 * entry is left.
	 */
	public static <V> Map<String, V> cleanupMap(Map<String, V> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}
		Map<String, V> result = new HashMap<String, V>(map.size());
		for (Map.Entry<String, V> entry : map.entrySet()) {
			if (entry.getValue() != null) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result.isEmpty() ? null : result;
	}
}
