/*
 * Static debug logger that writes each message to Logcat under the tag "UAA" and, when enabled,
 * appends it with a timestamp to a log file. init sets both switches and the file path; before
 * init only console output is on.
 */
package com.welmerex.mobiark.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the user action analytics, to the console and/or to the file path + fileName + ".log",
 * as set by init.
 */
public class UAALogUtil {

	private static final String TAG = "UAA";

	/**
	 * Stays null unless init receives both path and fileName, and file logging is skipped while it
	 * is null.
	 */
	private static String logFile;
	private static boolean enableFile;
	private static boolean enableConsole = true;

	private UAALogUtil() {
	}

	public static synchronized void init(String fileName, String path, boolean toFile, boolean toConsole) {
		enableFile = toFile;
		enableConsole = toConsole;
		if (path != null && fileName != null) {
			// Adds the separator when it is missing, so "/sdcard/x" and "/sdcard/x/" give the same
			// file.
			String dir = path.endsWith("/") ? path : path + "/";
			new File(dir).mkdirs();
			logFile = dir + fileName + ".log";
		}
	}

	public static synchronized void d(String msg) {
		if (enableConsole) {
			// String.valueOf lets a null message be logged as "null" instead of failing.
			Log.d(TAG, String.valueOf(msg));
		}
		if (enableFile && logFile != null) {
			FileWriter writer = null;
			try {
				// The file is opened in append mode and closed again for each message, so no
				// handle is held between calls.
				writer = new FileWriter(logFile, true);
				writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + msg + "\n");
			} catch (IOException e) {
				Log.e(TAG, "log file: " + e.getMessage());
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						Log.e(TAG, "log file: " + e.getMessage());
					}
				}
			}
		}
	}
}
