package com.welmerex.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) of texts, results in Base64. A key string is taken as its UTF-8
 * bytes, cut or zero-filled to 16 bytes.
 */
public class KAesUtil {

	private static final String DEFAULT_KEY = "YOUR_AES_KEY_16B";

	// 服务器下发的数据密钥（DataAuth 的 encrykey），登录密码在其设置后用它加密
	private static String sPwd;

	public static void setPWD(String pwd) {
		sPwd = pwd;
	}

	private static SecretKeySpec keyOf(String key) throws Exception {
		byte[] k = new byte[16];
		byte[] raw = (key == null ? "" : key).getBytes("UTF-8");
		System.arraycopy(raw, 0, k, 0, Math.min(16, raw.length));
		return new SecretKeySpec(k, "AES");
	}

	public static String encrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
		return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}

	/** The login password for the server: with the data key once set, else the default key. */
	public static String encrypt(String text) throws Exception {
		return encrypt(text, sPwd == null || sPwd.length() == 0 ? DEFAULT_KEY : sPwd);
	}

	/** The account file (register.xml) on the device. */
	public static String personInfoEncrypt(String text) throws Exception {
		return encrypt(text, DEFAULT_KEY);
	}

	public static String personInfoDecrypt(String text) throws Exception {
		return decrypt(text, DEFAULT_KEY);
	}
}
