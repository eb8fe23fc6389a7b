package com.welmerex.Logger;

import com.welmerex.util.ConfigUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * One of the app's logs: every line goes to android.util.Log under the log's tag when
 * ConfigUtil.LOG_ENABLE_CONSOLE is set, and is appended to the day's file
 * (&lt;folder&gt;/&lt;tag&gt;_yyyyMMdd.log) when ConfigUtil.LOG_ENABLE_FILE is set. The folder is asked
 * for at each write, so a log used before the app's storage is ready starts filing once it is.
 * Until ConfigUtil can be read (no context yet), lines go to the console only.
 */
public class FileLogger {
	private final String mTag;
	private final Callable<String> mFolder;

	public FileLogger(String tag, Callable<String> folder) {
		mTag = tag;
		mFolder = folder;
	}

	public void d(String msg) {
		write(android.util.Log.DEBUG, mTag, msg, null);
	}

	public void e(String msg) {
		write(android.util.Log.ERROR, mTag, msg, null);
	}

	public void e(Throwable t) {
		write(android.util.Log.ERROR, mTag, String.valueOf(t), t);
	}

	/**
	 * Writes one line under tag (the log's own tag when tag is null), with the stack of t after
	 * it when t is not null.
	 */
	void write(int priority, String tag, String msg, Throwable t) {
		if (tag == null) {
			tag = mTag;
		}
		boolean console = true;
		boolean file = false;
		try {
			ConfigUtil config = ConfigUtil.getInstance();
			console = config.LOG_ENABLE_CONSOLE;
			file = config.LOG_ENABLE_FILE;
		} catch (Exception e) {
			// no context yet: console only
		}
		String text = msg == null ? "null" : msg;
		if (t != null) {
			text = text + '\n' + android.util.Log.getStackTraceString(t);
		}
		if (console) {
			android.util.Log.println(priority, tag, text);
		}
		if (file) {
			writeFile(priority, tag, text);
		}
	}

	private synchronized void writeFile(int priority, String tag, String text) {
		String folder;
		try {
			folder = mFolder.call();
		} catch (Exception e) {
			return;
		}
		if (folder == null) {
			return;
		}
		File dir = new File(folder);
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		Date now = new Date();
		File logFile = new File(dir, mTag + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8");
			out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now));
			out.write(' ');
			out.write(level(priority));
			out.write('/');
			out.write(tag);
			out.write(": ");
			out.write(text);
			out.write('\n');
		} catch (IOException e) {
			android.util.Log.w(mTag, "log file write failed: " + logFile, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static char level(int priority) {
		switch (priority) {
		case android.util.Log.VERBOSE:
			return 'V';
		case android.util.Log.DEBUG:
			return 'D';
		case android.util.Log.INFO:
			return 'I';
		case android.util.Log.WARN:
			return 'W';
		default:
			return 'E';
		}
	}
}
