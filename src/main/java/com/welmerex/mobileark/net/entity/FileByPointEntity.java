/*
 * HTTP entity that sends a file from a byte offset to its end, for resuming uploads. Every
 * getContent call opens the file again and skips to the offset, so the entity can be written more
 * than once.
 */
package com.welmerex.mobileark.net.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * 断点续传的文件实体：从文件的第 point 个字节（从 0 数）开始发送到文件末尾
 */
public class FileByPointEntity extends AbstractHttpEntity {

	protected static final int BUFFER_SIZE = 4096;

	protected final File file;
	protected final long point;

	public FileByPointEntity(File file, int point, String contentType) {
		if (file == null) {
			throw new IllegalArgumentException("File may not be null");
		}
		this.file = file;
		// A negative offset becomes 0; the int offset is widened to long.
		this.point = point < 0 ? 0 : point;
		setContentType(contentType);
	}

	/**
	 * True because each getContent opens a fresh stream on the file.
	 */
	public boolean isRepeatable() {
		return true;
	}

	public long getContentLength() {
		// A 1000-byte file with point 400 gives 600; a point past the end gives 0 instead of a
		// negative length.
		long len = file.length() - point;
		return len < 0 ? 0 : len;
	}

	public InputStream getContent() throws IOException {
		FileInputStream in = new FileInputStream(file);
		skipFully(in, point);
		return in;
	}

	public void writeTo(OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		// Closed in finally even if writing fails partway.
		InputStream in = getContent();
		try {
			byte[] tmp = new byte[BUFFER_SIZE];
			int l;
			while ((l = in.read(tmp)) != -1) {
				outstream.write(tmp, 0, l);
			}
			outstream.flush();
		} finally {
			in.close();
		}
	}

	public boolean isStreaming() {
		// Not streaming because the content can always be read again from the file.
		return false;
	}

	protected static void skipFully(InputStream in, long n) throws IOException {
		while (n > 0) {
			// skip may return 0 before the end, so one byte is read to tell a stall from end of
			// file; at end of file skipping stops, leaving the stream there.
			long skipped = in.skip(n);
			if (skipped <= 0) {
				if (in.read() == -1) {
					return;
				}
				skipped = 1;
			}
			n -= skipped;
		}
	}
}
