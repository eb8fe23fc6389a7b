package com.welmerex.imsdk.network.impl;

import com.google.gson.JsonObject;

/**
 * Outcome of one web API call (see HttpClientImpl): result is the server's "result" (200 when an
 * answer without one came back), or 501/502/404 for a failed connection, an unreadable answer or
 * an HTTP error; msg the matching text; rspBody and rspJson the answer as text and parsed.
 */
public class ApiResponse {
	public int result = 200;
	public String msg = "";
	public String rspBody;
	public JsonObject rspJson;
}
