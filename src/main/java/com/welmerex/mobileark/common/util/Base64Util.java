/*
 * Static wrappers over Apache Commons Codec Base64; encoding uses the codec's unchunked
 * single-line output.
 */
package com.welmerex.mobileark.common.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 编解码
 */
public class Base64Util {

	public static byte[] encodeBase64(byte[] data) {
		return Base64.encodeBase64(data);
	}

	public static byte[] decodeBase64(byte[] data) {
		return Base64.decodeBase64(data);
	}
}
