/*
 * Turns a Request into an Apache HttpClient request, runs it on OkHttpClient's shared client, and
 * buffers the whole answer into a Response. Only POST carries a body. mRunning holds the request
 * while it is in flight, so closeStream on another thread can abort it. mClosed covers a close
 * that arrives before execute reaches the client.
 */
package com.welmerex.common.components.httpclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One execution of a request on the shared client. execute blocks until the whole response body
 * is read; closeStream, from another thread, aborts it, and execute then throws.
 */
public class HttpCall {
	private static final int BUFFER_SIZE = 8192;

	private final OkHttpClient mClient;
	private final Request mRequest;
	/**
	 * Set only from request creation until the end of execute. It is volatile so that closeStream
	 * on another thread sees it.
	 */
	private volatile HttpRequestBase mRunning;
	/**
	 * Never reset, so once closed, every later execute of this call fails at once.
	 */
	private volatile boolean mClosed;

	HttpCall(OkHttpClient client, Request request) {
		mClient = client;
		mRequest = request;
	}

	public Response execute() throws IOException {
		return execute(null, null);
	}

	/**
	 * uploadListener hears the count of body bytes sent so far, downloadListener the count of
	 * response bytes received so far; either may be null.
	 */
	public Response execute(TransferProcessListener uploadListener, TransferProcessListener downloadListener) throws IOException {
		HttpRequestBase httpRequest;
		// Only the exact string "POST" builds a POST. Every other method, including "post" in
		// lower case, goes out as a GET with no body.
		if ("POST".equals(mRequest.method())) {
			HttpPost post = new HttpPost(mRequest.url());
			RequestBody body = mRequest.body();
			if (body != null) {
				post.setEntity(new ProgressEntity(body, uploadListener));
			}
			httpRequest = post;
		} else {
			httpRequest = new HttpGet(mRequest.url());
		}
		HttpParams params = httpRequest.getParams();
		// Timeouts are given in seconds, and a negative value keeps the client's default. For
		// example, connectTimeout 15 becomes 15000 ms.
		if (mRequest.connectTimeout() >= 0) {
			HttpConnectionParams.setConnectionTimeout(params, mRequest.connectTimeout() * 1000);
		}
		if (mRequest.readTimeout() >= 0) {
			HttpConnectionParams.setSoTimeout(params, mRequest.readTimeout() * 1000);
		}

		// Published before the mClosed check. A closeStream racing with execute therefore either
		// sees this request and aborts it, or has its flag seen by the check.
		mRunning = httpRequest;
		try {
			if (mClosed) {
				throw new IOException("canceled");
			}
			HttpResponse httpResponse = mClient.getClient().execute(httpRequest);
			int code = httpResponse.getStatusLine().getStatusCode();
			HttpEntity entity = httpResponse.getEntity();
			MediaType contentType = null;
			// Starts empty so that a response without an entity still yields a zero-byte body
			// rather than null.
			byte[] content = new byte[0];
			if (entity != null) {
				Header type = entity.getContentType();
				if (type != null) {
					contentType = MediaType.parse(type.getValue());
				}
				content = readAll(entity.getContent(), downloadListener);
			}
			return new Response(code, new ResponseBody(contentType, content));
		} finally {
			// Cleared on success and on failure, so a later closeStream cannot abort a request
			// that has already finished.
			mRunning = null;
		}
	}

	/**
	 * Aborts the request in flight (or the next execute of this call), closing its connection.
	 */
	public void closeStream() {
		mClosed = true;
		HttpRequestBase running = mRunning;
		if (running != null) {
			running.abort();
		}
	}

	/**
	 * Each read returns up to 8192 bytes, and the listener hears the running total after every
	 * read. A null stream gives an empty array. The stream is closed even when a read throws.
	 */
	private static byte[] readAll(InputStream in, TransferProcessListener listener) throws IOException {
		if (in == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[BUFFER_SIZE];
			int total = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				total += n;
				if (listener != null) {
					listener.onTransferd(total);
				}
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * The request body, written in chunks so that the upload listener hears the running count.
	 */
	private static class ProgressEntity extends AbstractHttpEntity {
		private final byte[] mContent;
		private final TransferProcessListener mListener;

		ProgressEntity(RequestBody body, TransferProcessListener listener) {
			mContent = body.content();
			mListener = listener;
			if (body.contentType() != null) {
				setContentType(body.contentType().toString());
			}
		}

		/**
		 * Repeatable because the bytes are held in memory, so the client can send the body again
		 * on a retry.
		 */
		@Override
		public boolean isRepeatable() {
			return true;
		}

		@Override
		public long getContentLength() {
			return mContent.length;
		}

		@Override
		public InputStream getContent() {
			return new ByteArrayInputStream(mContent);
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			// For example, a 20000-byte body goes out as chunks of 8192, 8192 and 3616 bytes, and
			// the listener hears 8192, 16384 and 20000. An empty body writes and reports nothing.
			int written = 0;
			while (written < mContent.length) {
				int n = Math.min(BUFFER_SIZE, mContent.length - written);
				out.write(mContent, written, n);
				written += n;
				if (mListener != null) {
					mListener.onTransferd(written);
				}
			}
			out.flush();
		}

		/**
		 * False because the content is a byte array, not an open stream that would need consuming.
		 */
		@Override
		public boolean isStreaming() {
			return false;
		}
	}
}
