/*
 * Wraps a file path for upload: its name, a MIME type guessed from the name, and its whole content
 * read into memory on each call.
 */
package com.welmerex.mos.connect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * A file sent with an UploadRequest.
 */
public class FileItem {

	private final File file;

	public FileItem(String filePath) {
		this.file = new File(filePath);
	}

	public String getFileName() {
		return file.getName();
	}

	/**
	 * Guessed from the file name; "application/octet-stream" when the name tells nothing.
	 */
	public String getMimeType() {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		return type == null ? "application/octet-stream" : type;
	}

	public byte[] getContent() throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] content = new byte[(int) file.length()];
			int off = 0;
			int n;
			// One read may return fewer bytes than asked, so reading goes on until the array is
			// full or the stream ends; if the file has shrunk, the rest of the array stays zero.
			while (off < content.length && (n = in.read(content, off, content.length - off)) > 0) {
				off += n;
			}
			return content;
		} finally {
			in.close();
		}
	}
}
