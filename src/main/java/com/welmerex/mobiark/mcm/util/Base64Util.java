package com.welmerex.mobiark.mcm.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 of the document requests' headers and bodies.
 */
public class Base64Util {

	private Base64Util() {
	}

	public static byte[] encodeBase64(byte[] data) {
		return Base64.encodeBase64(data);
	}

	/**
	 * With chunked, a line break follows every 76 characters.
	 */
	public static byte[] encodeBase64(byte[] data, boolean chunked) {
		return Base64.encodeBase64(data, chunked);
	}
}
