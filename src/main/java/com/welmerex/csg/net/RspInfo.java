package com.welmerex.csg.net;

import java.io.InputStream;

/**
 * What HttpManager read of one HTTP response: status, headers, body stream and, once read, body.
 */
public class RspInfo {
	/** command type of the request this answers */
	public int command_;
	/** HTTP status code */
	public int resultcode_;
	/** header fields, lower-case names */
	public LinkeHashMap rHeaders_;
	/** 1 when the body is gzip encoded, else 0 */
	public int enc_;
	/** Content-Length, -1 when unknown */
	public int contentLength;
	/** the body stream, until it has been read */
	public InputStream rspInputStream;
	/** the body once read (not kept for a gzip body) */
	public byte[] httpBody;
}
