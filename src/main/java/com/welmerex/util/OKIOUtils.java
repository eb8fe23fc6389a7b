package com.welmerex.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/*
 * Copies and appends streams and files with Okio.
 */
public class OKIOUtils {

	/**
	 * @param from
	 *            source file.
	 * @param to
	 *            target file.
	 */
	public static void copy(File from, File to) {
		// Failures are printed, not thrown, so callers see no error. Both ends are closed in
		// finally even when opening one fails, because closeQuietly skips nulls.
		BufferedSink sink = null;
		BufferedSource source = null;
		try {
			// The target is opened and emptied before the source is opened, so a missing source
			// still leaves an empty target file.
			sink = Okio.buffer(Okio.sink(to));
			source = Okio.buffer(Okio.source(from));
			sink.writeAll(source);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			OKIOUtils.closeQuietly(sink);
			OKIOUtils.closeQuietly(source);
		}
	}

	/**
	 * Returns the target's absolute path. The stream copy prints its own errors, so an IOException
	 * here can only come from closing the body stream.
	 */
	public static String copy(ResponseBody body, final File destinationFile)
			throws IOException {
		try (InputStream input = body.byteStream()) {
			OKIOUtils.copy(input, destinationFile);
			return destinationFile.getAbsolutePath();
		}
	}

	/**
	 * @param from
	 *            source data's inputStream.
	 * @param to
	 *            target file.
	 */
	public static void copy(InputStream from, File to) {
		BufferedSink sink = null;
		BufferedSource source = null;
		try {
			sink = Okio.buffer(Okio.sink(to));
			source = Okio.buffer(Okio.source(from));
			sink.writeAll(source);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			OKIOUtils.closeQuietly(sink);
			OKIOUtils.closeQuietly(source);
		}
	}

	/**
	 * @param body
	 *            source data's responseBody.
	 * @param destinationFile
	 *            final file.
	 * @return final file path.
	 * @throws IOException
	 */
	public static String appending(ResponseBody body, File destinationFile)
			throws IOException {
		try (InputStream input = body.byteStream()) {
			OKIOUtils.appending(input, destinationFile);
			return destinationFile.getAbsolutePath();
		}
	}

	/**
	 * @param from
	 *            source data's inputStream.
	 * @param to
	 *            target file.
	 */
	public static void appending(InputStream from, File to) {
		BufferedSink sink = null;
		BufferedSource source = null;
		try {
			// Existing content of the target is kept and the new bytes go after it.
			sink = Okio.buffer(Okio.appendingSink(to));
			source = Okio.buffer(Okio.source(from));
			sink.writeAll(source);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			OKIOUtils.closeQuietly(sink);
			OKIOUtils.closeQuietly(source);
		}
	}

	/**
	 * @param from
	 *            source file list.
	 * @param to
	 *            target file.
	 */
	public static void appending(List<File> from, File to) {
		BufferedSink sink = null;
		try {
			sink = Okio.buffer(Okio.appendingSink(to));
			// Files are appended in list order. A failure on one file stops the rest, and files
			// already written stay appended.
			for (int i = 0; i < from.size(); i++) {
				BufferedSource source = Okio.buffer(Okio.source(from.get(i)));
				try {
					sink.writeAll(source);
				} finally {
					OKIOUtils.closeQuietly(source);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			OKIOUtils.closeQuietly(sink);
		}
	}

	/**
	 * Null is ignored. Checked exceptions from close are swallowed, but RuntimeExceptions still
	 * propagate.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (RuntimeException rethrown) {
				throw rethrown;
			} catch (Exception ignored) {
			}
		}
	}

}
