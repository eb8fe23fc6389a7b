/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters, two per byte with the high half first; any exception yields "".
 */
package com.welmerex.mobileark.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要工具
 */
public class MD5Utils {

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
			'd', 'e', 'f' };

	/**
	 * 字符串（UTF-8）的 32 位小写十六进制 MD5；null 按空串计算
	 */
	public static String GetMD5Code(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The mask after the shift drops sign-extended bits: byte -91 (0xA5) gives 'a' and
				// then '5'.
				sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
