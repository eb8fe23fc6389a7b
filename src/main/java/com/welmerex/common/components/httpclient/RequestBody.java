package com.welmerex.common.components.httpclient;

import java.nio.charset.Charset;

/**
 * A request body held in memory: its bytes and their content type.
 */
public final class RequestBody {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final MediaType mContentType;
	private final byte[] mContent;

	private RequestBody(MediaType contentType, byte[] content) {
		mContentType = contentType;
		mContent = content;
	}

	/**
	 * The text is encoded in the charset that contentType names, UTF-8 when it names none.
	 */
	public static RequestBody create(MediaType contentType, String content) {
		Charset charset = contentType != null ? contentType.charset(UTF_8) : UTF_8;
		return new RequestBody(contentType, content.getBytes(charset));
	}

	public static RequestBody create(MediaType contentType, byte[] content) {
		return new RequestBody(contentType, content);
	}

	MediaType contentType() {
		return mContentType;
	}

	byte[] content() {
		return mContent;
	}
}
