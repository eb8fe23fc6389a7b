/*
 * Applies a binary patch to an old APK on a background task, then hands the MD5 of the rebuilt
 * file to a callback. It also holds MD5 and memory-size helpers. patch creates the target file if
 * needed, calls the native-backed patch routine, and hashes the output only if that file exists
 * and is non-empty. The native library is loaded when the class is first initialized, so any first
 * use of PatchUtils needs that library to be present.
 */
package com.welmerex.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.text.format.Formatter;

import com.welmerex.mobileark.model.AppPatchCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import net.tsz.afinal.core.AsyncTask;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

public class PatchUtils {
	private final static String TAG = "PatchUtils";

	private PatchUtils() {
	};

	public static void patch(final String oldApkPath,
			final String newApkPath, final String patchPath,
			final AppPatchCallback callback) {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				File targetFile = new File(newApkPath);

				// Creating the file first lets the later exists/length check tell an empty result
				// apart; a creation failure is only logged.
				if (!targetFile.exists()) {
					try {
						targetFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				String md5 = null;
				try {
					long startTime = System.currentTimeMillis();
					int res = com.cundong.utils.PatchUtils.patch(oldApkPath,
							newApkPath, patchPath);
					long endTime = System.currentTimeMillis();

					// The outcome is judged by the output file, not by res. The callback gets null
					// for a missing or zero-length file or a thrown exception, and "" when the
					// file could not be read.
					if (targetFile.exists() && targetFile.length() > 0) {
						md5 = getFileMd5(targetFile);
					}

				} catch (Exception e) {
					md5 = null;
					e.printStackTrace();
				}
				return md5;
			}

			@Override
			protected void onPostExecute(String res) {
				if (callback != null) {
					callback.onFinish(res);
				}
				super.onPostExecute(res);
			}

		};
		task.execute();

	}

	private static String getAvailMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo memoryInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return Formatter.formatFileSize(context, memoryInfo.availMem);

	}

	private static String getTotalMemory(Context context) {

		String memInfoPath = "/proc/meminfo";
		String firstLine = "";
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);

			// first line of meminfo, value in kB
			firstLine = bufferedReader.readLine();

			String[] fields = firstLine.split("\\s+");
			// The first meminfo line looks like "MemTotal: 2048000 kB", so fields[1] is kilobytes:
			// 2048000 × 1024 gives 2097152000 bytes. Any IOException leaves the value at 0.
			initial_memory = Integer.valueOf(fields[1]).longValue() * 1024;

			bufferedReader.close();

		} catch (IOException e) {
		}
		return Formatter.formatFileSize(context, initial_memory);
	}

	final public static String getFileMd5(final String filepath) {
		final File targetfile = new File(filepath);
		return getFileMd5(targetfile);
	}

	final public static String getFileMd5(final File targetfile) {
		FileInputStream fis = null;
		String mFileMd5 = "";
		try {
			fis = new FileInputStream(targetfile);
			// Reads the whole file into memory and returns its lowercase 32-character hex digest.
			mFileMd5 = DigestUtils.md5Hex(IOUtils.toByteArray(fis));
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fis);
		}
		return mFileMd5;
	}

	static {
		System.loadLibrary("ApkPatchLibrary");
	}
}
