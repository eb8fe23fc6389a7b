package com.welmerex.loc.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Path based file helpers. Failures are logged and reported by the return value.
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	private FileUtil() {
	}

	/**
	 * Makes an empty file at path, with its folders, unless it exists. True when the file is
	 * there afterwards.
	 */
	public static boolean createFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			return file.createNewFile() || file.exists();
		} catch (IOException e) {
			android.util.Log.e(TAG, "createFile(): " + e.getMessage());
			return false;
		}
	}

	/**
	 * Replaces the file's content with the text, UTF-8 encoded; the file and its folders are
	 * made when missing.
	 */
	public static boolean writeFile(String path, String content) {
		if (!createFile(path)) {
			return false;
		}
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(path, false), "UTF-8");
			writer.write(content == null ? "" : content);
			return true;
		} catch (IOException e) {
			android.util.Log.e(TAG, "writeFile(): " + e.getMessage());
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					android.util.Log.e(TAG, "writeFile(): " + e.getMessage());
				}
			}
		}
	}

	/**
	 * The whole file as UTF-8 text; null when it cannot be read.
	 */
	public static String readFile(String path, Context context) {
		return com.welmerex.mos.contact.utils.FileUtil.readFile(path, context);
	}

	public static boolean copyFile(String src, String dest) {
		return com.welmerex.mos.contact.utils.FileUtil.copyFile(new File(src), new File(dest));
	}
}
