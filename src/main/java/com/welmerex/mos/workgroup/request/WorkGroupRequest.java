package com.welmerex.mos.workgroup.request;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.connect.FhContactResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * A call of the work circle server: the API method (one of the mapps.wg.* names of
 * mos.connect.Constants) with format json, version 1.0, appKey "quanzi", the device language
 * ("0" Chinese and others, "1" English) and the parameters put by MAWorkGroupManager. Null
 * values are not sent.
 */
public class WorkGroupRequest<T extends FhContactResponse> implements FhContactRequest<T> {

	private final Map<String, String> mTextParams = new HashMap<String, String>();
	private final Class<T> responseClass;

	public WorkGroupRequest(String method, Class<T> responseClass) {
		this.responseClass = responseClass;
		mTextParams.put("method", method);
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		String language = Global.getInstance().getContext().getResources().getConfiguration().locale.getLanguage();
		mTextParams.put("language", "en".equalsIgnoreCase(language) ? "1" : "0");
	}

	public WorkGroupRequest<T> put(String key, Object value) {
		if (value != null) {
			mTextParams.put(key, String.valueOf(value));
		}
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
	public Class<T> getResponseClass() {
		return responseClass;
	}
}
