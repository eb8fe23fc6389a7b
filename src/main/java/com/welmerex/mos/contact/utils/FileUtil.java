package com.welmerex.mos.contact.utils;

import android.content.Context;

import com.welmerex.pushsdk.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the contacts part. Failures are logged and reported by the return value; no
 * checked exception leaves these methods.
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * Copies src to dest, making dest's folder when missing and replacing an existing dest.
	 * False when src is no readable file or writing fails.
	 */
	public static boolean copyFile(File src, File dest) {
		if (src == null || dest == null || !src.isFile()) {
			return false;
		}
		File dir = dest.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			Log.e("FileUtil.copyFile(): " + e.getMessage());
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * The whole file as UTF-8 text; null when it cannot be read.
	 */
	public static String readFile(String path, Context context) {
		InputStream in = null;
		try {
			File file = new File(path);
			in = new FileInputStream(file);
			byte[] content = new byte[(int) file.length()];
			int off = 0;
			int n;
			while (off < content.length && (n = in.read(content, off, content.length - off)) > 0) {
				off += n;
			}
			return new String(content, 0, off, "UTF-8");
		} catch (IOException e) {
			Log.e("FileUtil.readFile(): " + e.getMessage());
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it. True when nothing of it is left (also
	 * when it did not exist).
	 */
	public static boolean deleteFileRecursively(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		boolean result = true;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					result &= deleteFileRecursively(child);
				}
			}
		}
		result &= file.delete();
		return result;
	}

	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e("FileUtil.close(): " + e.getMessage());
			}
		}
	}
}
