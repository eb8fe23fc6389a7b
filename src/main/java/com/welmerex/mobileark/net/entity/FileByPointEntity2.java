/*
 * Resumable file entity that reports progress and can be stopped while writing. Another thread
 * calls setCanceled while writeTo copies chunks, and the copy checks the flag before each write.
 * Progress is reported after each chunk.
 */
package com.welmerex.mobileark.net.entity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 带进度回报、可取消的断点续传文件实体。进度为已发送到的文件位置（字节）。
 */
public class FileByPointEntity2 extends FileByPointEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;
	/**
	 * volatile so that a setCanceled from another thread is seen by the thread running writeTo.
	 */
	private volatile boolean canceled = false;

	public FileByPointEntity2(File file, int point, String contentType, ProgressListener listener) {
		super(file, point, contentType);
		this.listener = listener;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		InputStream in = getContent();
		try {
			byte[] tmp = new byte[BUFFER_SIZE];
			// Starts at the offset, so reports are file positions: with point 400, the first full
			// 4096-byte chunk reports 4496.
			long transferred = point;
			int l;
			while ((l = in.read(tmp)) != -1) {
				// Checked after each read and before its write, so a chunk already read is
				// dropped; the IOException ends the upload and finally closes the file.
				if (canceled) {
					throw new IOException("upload canceled");
				}
				outstream.write(tmp, 0, l);
				transferred += l;
				if (listener != null) {
					// Runs on the writing thread once per chunk, so a slow listener slows the
					// upload.
					listener.transferred(transferred);
				}
			}
			outstream.flush();
		} finally {
			in.close();
		}
	}
}
