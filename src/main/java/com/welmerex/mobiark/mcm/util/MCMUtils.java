package com.welmerex.mobiark.mcm.util;

import android.content.Context;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;

public class MCMUtils {

	private MCMUtils() {
	}

	/**
	 * The device id sent as "esn": the system's Android id of the app.
	 */
	public static String getImei(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * MD5 of the file's bytes in lower-case hex, read in 64 KB steps; "" when it cannot be read.
	 */
	public static String getBigFileMD5(String path) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buf = new byte[64 * 1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}

	public static float parseToFloat(String value, float defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * A size in kilobytes for display: "512.00KB", "1.50MB", "2.00GB".
	 */
	public static String parseNetFileSize(float kb) {
		DecimalFormat df = new DecimalFormat("#0.00");
		if (kb >= 1024 * 1024) {
			return df.format(kb / (1024 * 1024)) + "GB";
		}
		if (kb >= 1024) {
			return df.format(kb / 1024) + "MB";
		}
		return df.format(kb) + "KB";
	}
}
