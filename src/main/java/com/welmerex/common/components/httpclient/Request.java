package com.welmerex.common.components.httpclient;

/**
 * One HTTP request: its URL, GET or POST with a body, and its own connect and read timeouts in
 * seconds (unset, the client's defaults apply).
 */
public final class Request {
	private final String mUrl;
	private final String mMethod;
	private final RequestBody mBody;
	private int mConnectTimeout = -1;
	private int mReadTimeout = -1;

	private Request(Builder builder) {
		mUrl = builder.mUrl;
		mMethod = builder.mMethod;
		mBody = builder.mBody;
	}

	public void setConnectTimeout(int seconds) {
		mConnectTimeout = seconds;
	}

	public void setReadTimeout(int seconds) {
		mReadTimeout = seconds;
	}

	String url() {
		return mUrl;
	}

	String method() {
		return mMethod;
	}

	RequestBody body() {
		return mBody;
	}

	int connectTimeout() {
		return mConnectTimeout;
	}

	int readTimeout() {
		return mReadTimeout;
	}

	public static class Builder {
		private String mUrl;
		private String mMethod = "GET";
		private RequestBody mBody;

		public Builder url(String url) {
			mUrl = url;
			return this;
		}

		public Builder get() {
			mMethod = "GET";
			mBody = null;
			return this;
		}

		public Builder post(RequestBody body) {
			mMethod = "POST";
			mBody = body;
			return this;
		}

		public Request build() {
			if (mUrl == null) {
				throw new IllegalStateException("url == null");
			}
			return new Request(this);
		}
	}
}
