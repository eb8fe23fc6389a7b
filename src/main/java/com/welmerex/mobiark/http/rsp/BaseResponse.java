package com.welmerex.mobiark.http.rsp;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * A reply of the SDK's HTTP layer: a JSON object with resultcode ("0" success) and
 * resultmessage. msgno is the Message.what the reply is posted with.
 */
public abstract class BaseResponse {

	protected int msgno;
	protected String resultcode = "";
	protected String resultmessage = "";
	protected JSONObject jso;

	/**
	 * Reads the reply body as JSON; a body that is no JSON object leaves resultcode empty.
	 */
	public void init(HttpResponse httpResponse) {
		try {
			String body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			jso = new JSONObject(body);
			resultcode = jso.optString("resultcode", "");
			resultmessage = jso.optString("resultmessage", "");
		} catch (Exception e) {
			resultmessage = e.getMessage();
		}
	}

	public boolean isOK() {
		return "0".equals(resultcode);
	}

	public int getMsgno() {
		return msgno;
	}

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getResultmessage() {
		return resultmessage;
	}

	public void setResultmessage(String resultmessage) {
		this.resultmessage = resultmessage;
	}
}
