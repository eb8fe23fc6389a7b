package com.welmerex.common.components.httpclient;

/**
 * The status code and body of a finished call.
 */
public final class Response {
	private final int mCode;
	private final ResponseBody mBody;

	Response(int code, ResponseBody body) {
		mCode = code;
		mBody = body;
	}

	public int code() {
		return mCode;
	}

	/**
	 * True for a 2xx status.
	 */
	public boolean isSuccessful() {
		return mCode >= 200 && mCode < 300;
	}

	public ResponseBody body() {
		return mBody;
	}
}
