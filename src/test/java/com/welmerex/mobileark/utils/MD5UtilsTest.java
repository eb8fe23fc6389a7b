package com.welmerex.mobileark.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MD5 of a text is its 32 lower-case hex digits; null counts as the empty text. */
public class MD5UtilsTest {

	@Test
	public void knownDigests() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.GetMD5Code("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.GetMD5Code(""));
		assertEquals(MD5Utils.GetMD5Code(""), MD5Utils.GetMD5Code(null));
	}
}
