package com.welmerex.mos.contact.request;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.connect.FhContactResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Common part of the contact server requests: the API method goes in the "method" parameter
 * with format json, version 1.0 and the language of the device ("0" Chinese and any other
 * language, "1" English). Callers add the rest with put.
 */
public abstract class BaseContactRequest<T extends FhContactResponse> implements FhContactRequest<T> {

	protected final Map<String, String> mTextParams = new HashMap<String, String>();

	protected BaseContactRequest(String method) {
		mTextParams.put("method", method);
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		String language = Global.getInstance().getContext().getResources().getConfiguration().locale.getLanguage();
		mTextParams.put("language", "en".equalsIgnoreCase(language) ? "1" : "0");
	}

	/**
	 * Sets one parameter, replacing an earlier value of the same name.
	 */
	public BaseContactRequest<T> put(String key, String value) {
		mTextParams.put(key, value);
		return this;
	}

	@Override
	public String getApiMethodName() {
		return "POST";
	}

	@Override
	public Map<String, String> getTextParams() {
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		return System.currentTimeMillis();
	}

	@Override
	public void setTimestamp(Long timestamp) {
	}

	@Override
	public void check() throws ApiRuleException {
	}

	@Override
	public String toString() {
		return mTextParams.toString();
	}
}
