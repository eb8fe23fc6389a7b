package com.welmerex.common.components.httpclient;

import java.nio.charset.Charset;

/**
 * The whole response body, read in by the call.
 */
public final class ResponseBody {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final MediaType mContentType;
	private final byte[] mContent;

	ResponseBody(MediaType contentType, byte[] content) {
		mContentType = contentType;
		mContent = content;
	}

	public byte[] bytes() {
		return mContent;
	}

	/**
	 * Decodes in the charset of the response's Content-Type, UTF-8 when it names none.
	 */
	public String string() {
		Charset charset = mContentType != null ? mContentType.charset(UTF_8) : UTF_8;
		return new String(mContent, charset);
	}
}
