package com.welmerex.common.components.httpclient;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * A content type such as "text/json;charset=utf-8", sent as the request body's Content-Type.
 */
public final class MediaType {
	private final String mValue;
	private final String mCharset;

	private MediaType(String value, String charset) {
		mValue = value;
		mCharset = charset;
	}

	/**
	 * Returns null for a null or blank string; otherwise the trimmed type with its charset
	 * parameter, if any, picked out.
	 */
	public static MediaType parse(String string) {
		if (string == null || string.trim().length() == 0) {
			return null;
		}
		String value = string.trim();
		String charset = null;
		for (String param : value.split(";")) {
			String p = param.trim();
			if (p.toLowerCase(Locale.US).startsWith("charset=")) {
				charset = p.substring("charset=".length()).replace("\"", "").trim();
			}
		}
		return new MediaType(value, charset);
	}

	/**
	 * The charset named by the type, or defaultValue when it names none or an unknown one.
	 */
	Charset charset(Charset defaultValue) {
		try {
			return mCharset != null ? Charset.forName(mCharset) : defaultValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public String toString() {
		return mValue;
	}
}
