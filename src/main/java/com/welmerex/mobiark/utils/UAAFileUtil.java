package com.welmerex.mobiark.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The saved analytics log files: one JSON file per session in the app's files folder "uaa",
 * named by the session's start time so that they sort oldest first.
 */
public class UAAFileUtil {

	private static UAAFileUtil instance;

	private final File dir;

	private UAAFileUtil(Context context) {
		dir = new File(context.getFilesDir(), "uaa");
	}

	public static synchronized UAAFileUtil getInstance(Context context) {
		if (instance == null) {
			instance = new UAAFileUtil(context);
		}
		return instance;
	}

	/**
	 * The path of a new session file started at time.
	 */
	public String newFilePath(long time) {
		dir.mkdirs();
		return new File(dir, time + ".json").getAbsolutePath();
	}

	/**
	 * The paths of all saved log files, oldest first.
	 */
	public List<String> checkFile() {
		List<String> result = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(".json")) {
					result.add(f.getAbsolutePath());
				}
			}
		}
		return result;
	}

	/**
	 * The file's text (UTF-8); "" when it cannot be read.
	 */
	public String readFile(String path) {
		FileInputStream in = null;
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
			UAALogUtil.d("UAA FILE: read " + path + " failed: " + e.getMessage());
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					UAALogUtil.d("UAA FILE: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Replaces the file's content with text.
	 */
	public synchronized boolean writeFile(String path, String text) {
		FileOutputStream out = null;
		try {
			dir.mkdirs();
			out = new FileOutputStream(path, false);
			out.write(text.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			UAALogUtil.d("UAA FILE: write " + path + " failed: " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					UAALogUtil.d("UAA FILE: " + e.getMessage());
				}
			}
		}
	}

	public boolean deleteFile(String path) {
		File file = new File(path);
		return !file.exists() || file.delete();
	}
}
