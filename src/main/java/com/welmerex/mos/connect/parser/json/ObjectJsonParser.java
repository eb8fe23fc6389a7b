/*
 * Turns reply text into a response object. toJava first converts the whole org.json tree into
 * HashMap, ArrayList, Long and String values. A response is then made through its no-argument
 * constructor, and its parseReader reads the root map through a MapReader. getListObjects builds
 * typed items from nested objects by reflection in the same way, and unmark is applied to both
 * keys and string values.
 */
package com.welmerex.mos.connect.parser.json;

import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.FhContactParser;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parses a JSON reply into a new instance of the response class through its
 * parseReader(Reader). DefaultFhClient hides every "\\u" escape of the reply as "%m1_p6_u"
 * before parsing; string values get those escapes back here as the characters they stand for.
 */
public class ObjectJsonParser<T extends FhContactResponse> implements FhContactParser<T> {

	static final String UNICODE_MARK = "%m1_p6_u";

	private final Class<T> clazz;

	public ObjectJsonParser(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public T parse(String rsp) throws ApiException {
		Object root;
		try {
			// nextValue reads only the first JSON value, and any text after it is not checked.
			root = toJava(new JSONTokener(rsp).nextValue());
		} catch (JSONException e) {
			throw new ApiException("Invalid JSON reply: " + e.getMessage(), e);
		}
		// A top-level array or plain value is rejected, because parseReader needs an object.
		if (!(root instanceof Map)) {
			throw new ApiException("Invalid JSON reply: no object");
		}
		T response;
		try {
			// Together with setAccessible this also reaches a private no-argument constructor; a
			// class without one fails here and the failure becomes an ApiException.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			response = constructor.newInstance();
		} catch (Exception e) {
			throw new ApiException(e.getMessage(), e);
		}
		// What parseReader returns is ignored; the instance created here is the result.
		response.parseReader(new MapReader((Map<?, ?>) root));
		return response;
	}

	@Override
	public Class<T> getResponseClass() {
		return clazz;
	}

	/**
	 * org.json values to plain Java ones: objects to HashMap, arrays to ArrayList, whole numbers
	 * to Long, JSON null to null, strings with their unicode escapes restored.
	 */
	static Object toJava(Object value) throws JSONException {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Keys are unmarked too, so a key that held an escape matches the text that
				// parseReader looks it up by.
				map.put(unmark(key), toJava(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>(array.length());
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		// Small integers are widened so that whole numbers share one type; other values, such as
		// Long, Double and Boolean, pass through unchanged below.
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return Long.valueOf(((Number) value).longValue());
		}
		if (value instanceof String) {
			return unmark((String) value);
		}
		return value;
	}

	/**
	 * "%m1_p6_u" followed by four hex digits becomes that character; a mark without four hex
	 * digits after it stays as it is.
	 */
	static String unmark(String s) {
		int at = s.indexOf(UNICODE_MARK);
		if (at < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int from = 0;
		while (at >= 0) {
			int hex = at + UNICODE_MARK.length();
			sb.append(s, from, at);
			// The mark is eight characters long. For "a%m1_p6_u0041b", at is 1 and hex is 9, and
			// "0041" becomes 'A', giving "aAb".
			if (hex + 4 <= s.length() && isHex(s, hex)) {
				// Each mark gives one UTF-16 unit, so a character outside the basic plane needs
				// two marks in a row.
				sb.append((char) Integer.parseInt(s.substring(hex, hex + 4), 16));
				from = hex + 4;
			} else {
				sb.append(UNICODE_MARK);
				// Only the mark itself is skipped, so the text after it is scanned again;
				// "%m1_p6_uzz" stays as it is.
				from = hex;
			}
			at = s.indexOf(UNICODE_MARK, from);
		}
		sb.append(s, from, s.length());
		return sb.toString();
	}

	private static boolean isHex(String s, int start) {
		for (int i = start; i < start + 4; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reader over one parsed JSON object.
	 */
	static class MapReader implements Reader {

		private final Map<?, ?> map;

		MapReader(Map<?, ?> map) {
			this.map = map;
		}

		@Override
		public boolean hasReturnField(Object name) {
			return map.containsKey(name);
		}

		@Override
		public Object getPrimitiveObject(Object name) {
			return map.get(name);
		}

		@Override
		public List getListObjects(Object listName, Object itemName, Class<?> subType) throws ApiException {
			if (!map.containsKey(listName)) {
				return null;
			}
			Object value = map.get(listName);
			// itemName is used only when the object holds it. For {"list":{"item":[...]}} the
			// inner array is taken; otherwise the object itself becomes a one-item list.
			if (value instanceof Map && itemName != null && ((Map<?, ?>) value).containsKey(itemName)) {
				value = ((Map<?, ?>) value).get(itemName);
			}
			List<Object> items = new ArrayList<Object>();
			if (value instanceof List) {
				items.addAll((List<?>) value);
			} else if (value != null) {
				items.add(value);
			}
			ArrayList<Object> result = new ArrayList<Object>(items.size());
			for (Object item : items) {
				result.add(toItem(item, subType));
			}
			return result;
		}

		private static Object toItem(Object item, Class<?> subType) throws ApiException {
			// Plain values, a missing subType and items that already have the right type are
			// handed back unchanged.
			if (!(item instanceof Map) || subType == null || subType.isInstance(item)) {
				return item;
			}
			try {
				Method parse = subType.getMethod("parseReader", Reader.class);
				parse.setAccessible(true);
				Constructor<?> constructor = subType.getDeclaredConstructor();
				constructor.setAccessible(true);
				Object target = constructor.newInstance();
				Object parsed = parse.invoke(target, new MapReader((Map<?, ?>) item));
				// parseReader's return value is preferred; when it returns null, the filled target
				// is used.
				return parsed != null ? parsed : target;
			} catch (NoSuchMethodException e) {
				return item;
			} catch (Exception e) {
				throw new ApiException("Cannot read " + subType.getName() + ": " + e.getMessage(), e);
			}
		}
	}
}
