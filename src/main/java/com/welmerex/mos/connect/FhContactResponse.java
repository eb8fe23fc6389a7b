package com.welmerex.mos.connect;

import com.welmerex.mos.connect.mapping.Reader;

import java.io.Serializable;
import java.util.Map;

/**
 * Base of every server reply. code is the server's result code ("1" for success on the contact
 * and IM servers); errorCode and msg are set only when the call failed before a reply was parsed
 * (a broken request rule or a transport error). body holds the raw reply text and params the
 * parameters that were sent.
 */
public abstract class FhContactResponse implements Serializable {

	private static final long serialVersionUID = 5014379068811962022L;

	protected String code;

	private String errorCode;

	private String msg;

	private String body;

	private Map<String, String> params;

	/**
	 * Fills the fields of this response from the parsed reply and returns it.
	 */
	public abstract FhContactResponse parseReader(Reader reader);

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/**
	 * True unless the call failed before a reply was parsed.
	 */
	public boolean isSuccess() {
		return errorCode == null || errorCode.length() == 0;
	}

	/**
	 * A reply value as an int: numbers are narrowed, text is parsed after trimming, anything else
	 * (null, or text that is no integer) gives 0.
	 */
	public int ObjtoInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}
}
