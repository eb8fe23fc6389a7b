/*
 * Posts to a URL with HttpURLConnection. getConnection sets the method, timeouts and headers. Then
 * the body is written, and checkStatus rejects any non-2xx status before the reply is read as
 * text, decoded with the charset from Content-Type, or streamed into a file. Both post methods
 * disconnect in a finally, and the multipart one falls back to the form one when no files are
 * given.
 */
package com.welmerex.mos.connect.util;

import com.welmerex.mos.connect.FileItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP POST of request parameters, UTF-8 form encoded, or multipart when files go with them.
 */
public class WebUtils {

	private static final String DEFAULT_CHARSET = "UTF-8";

	private WebUtils() {
	}

	/**
	 * Posts the parameters as a form. With a path, the reply is written to that file (its folder
	 * is made when missing) and the path is returned; without one, the reply text is returned.
	 * A status other than 2xx throws an IOException naming the status.
	 */
	public static String doPost(String url, Map<String, String> params, int connectTimeout, int readTimeout,
			String path) throws IOException {
		// The body is built and encoded before the connection is created, so an encoding error
		// opens nothing.
		byte[] content = buildQuery(params).getBytes(DEFAULT_CHARSET);
		HttpURLConnection conn = getConnection(new URL(url), "application/x-www-form-urlencoded;charset=" + DEFAULT_CHARSET,
				connectTimeout, readTimeout);
		try {
			OutputStream out = conn.getOutputStream();
			out.write(content);
			// Closing the stream ends the request body; the reply is read only after it.
			out.close();
			if (path != null) {
				saveResponse(conn, path);
				return path;
			}
			return getResponseAsString(conn);
		} finally {
			// Runs also when the status check or the reading throws, so the connection is released
			// on every path.
			conn.disconnect();
		}
	}

	/**
	 * Posts the parameters and files as multipart/form-data; with no files, as a plain form.
	 */
	public static String doPost(String url, Map<String, String> params, Map<String, FileItem> fileParams,
			int connectTimeout, int readTimeout) throws IOException {
		if (fileParams == null || fileParams.isEmpty()) {
			return doPost(url, params, connectTimeout, readTimeout, null);
		}
		// The same boundary string goes into the Content-Type header and into the body lines that
		// separate the parts.
		String boundary = "----mos" + System.currentTimeMillis();
		HttpURLConnection conn = getConnection(new URL(url), "multipart/form-data;charset=" + DEFAULT_CHARSET
				+ ";boundary=" + boundary, connectTimeout, readTimeout);
		try {
			OutputStream out = conn.getOutputStream();
			// The CRLF in front of each boundary ends the data of the part before it, so part
			// values are written with no line break of their own.
			byte[] entryBoundary = ("\r\n--" + boundary + "\r\n").getBytes(DEFAULT_CHARSET);
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Unlike buildQuery, only null keys or values are skipped here, so an empty
					// string is sent as an empty part.
					if (entry.getKey() == null || entry.getValue() == null) {
						continue;
					}
					out.write(entryBoundary);
					out.write(("Content-Disposition:form-data;name=\"" + entry.getKey() + "\"\r\n"
							+ "Content-Type:text/plain\r\n\r\n").getBytes(DEFAULT_CHARSET));
					out.write(entry.getValue().getBytes(DEFAULT_CHARSET));
				}
			}
			for (Map.Entry<String, FileItem> entry : fileParams.entrySet()) {
				FileItem item = entry.getValue();
				out.write(entryBoundary);
				out.write(("Content-Disposition:form-data;name=\"" + entry.getKey() + "\";filename=\""
						+ item.getFileName() + "\"\r\n" + "Content-Type:" + item.getMimeType() + "\r\n\r\n")
						.getBytes(DEFAULT_CHARSET));
				// The whole file is read into memory first; a read error propagates as an
				// IOException.
				out.write(item.getContent());
			}
			// Two dashes after the boundary close the body after the last part.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(DEFAULT_CHARSET));
			out.close();
			return getResponseAsString(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * name=value pairs joined by "&amp;", both URL-encoded in UTF-8; pairs with a null or empty
	 * name or value are left out.
	 */
	public static String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// areNotEmpty treats whitespace-only text as empty too. For {"a":"1 2","b":" "} the
			// result is "a=1+2", because URLEncoder turns a space into '+'.
			if (StringUtils.areNotEmpty(entry.getKey(), entry.getValue())) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(entry.getKey(), DEFAULT_CHARSET)).append('=')
						.append(URLEncoder.encode(entry.getValue(), DEFAULT_CHARSET));
			}
		}
		return query.toString();
	}

	private static HttpURLConnection getConnection(URL url, String contentType, int connectTimeout,
			int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoInput(true);
		conn.setDoOutput(true);
		// Caches are off, so each post reaches the server.
		conn.setUseCaches(false);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setRequestProperty("Accept", "text/plain,text/xml,text/javascript,text/html,application/json");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException {
		int status = conn.getResponseCode();
		// getResponseCode gives -1 for a reply that is not valid HTTP, which fails here too. A 404
		// with the message "Not Found" throws "404:Not Found".
		if (status < 200 || status >= 300) {
			throw new IOException(status + ":" + conn.getResponseMessage());
		}
	}

	private static String getResponseAsString(HttpURLConnection conn) throws IOException {
		checkStatus(conn);
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(in, bytes);
			return new String(bytes.toByteArray(), getCharset(conn.getContentType()));
		} finally {
			in.close();
		}
	}

	private static void saveResponse(HttpURLConnection conn, String path) throws IOException {
		checkStatus(conn);
		File file = new File(path);
		File dir = file.getParentFile();
		// The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
		// throws below.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = conn.getInputStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, and the check for > 0 also stops on 0.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * The charset named in a Content-Type header, UTF-8 when none is named.
	 */
	private static String getCharset(String contentType) {
		if (contentType != null) {
			// "text/html; charset=ISO-8859-1" loses its spaces and splits into "text/html" and
			// "charset=ISO-8859-1", giving "ISO-8859-1". The lower-casing only serves the match,
			// so the name keeps its case, and "charset=" with nothing after it falls back to
			// UTF-8.
			for (String param : contentType.replace(" ", "").split(";")) {
				if (param.toLowerCase().startsWith("charset=") && param.length() > 8) {
					return param.substring(8);
				}
			}
		}
		return DEFAULT_CHARSET;
	}
}
