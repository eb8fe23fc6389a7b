package com.welmerex.csg.net;

import android.content.Context;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of one HttpManager request: a state code (200 success, 201 unknown host, 202
 * timeout, 203 other I/O error, 204 other error, 205 HTTP status not 200), whether it is valid,
 * and the response body parsed as JSON.
 */
public class RspEvent {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public Context mContext;
	private int reqStateCode;
	private boolean isValid = true;
	private JSONObject rspJson;

	/**
	 * Parses the body as a JSON object; a missing or unparsable body makes the event invalid.
	 */
	public void parserResponseJson(RspInfo rsp) {
		if (rsp == null || rsp.httpBody == null || rsp.httpBody.length == 0) {
			isValid = false;
			return;
		}
		try {
			rspJson = new JSONObject(new String(rsp.httpBody, UTF_8));
		} catch (JSONException e) {
			isValid = false;
		}
	}

	public void setReqStateCode(int code) {
		reqStateCode = code;
	}

	public int getReqStateCode() {
		return reqStateCode;
	}

	public void setisValid(boolean valid) {
		isValid = valid;
	}

	public boolean isValid() {
		return isValid;
	}

	public JSONObject getRspJson() {
		return rspJson;
	}
}
