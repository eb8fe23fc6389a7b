package com.welmerex.mos.workgroup.request;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.contact.request.BaseContactRequest;

/**
 * A call of the work circle server: the API method (one of the mapps.wg.* names of
 * mos.connect.Constants) with format json, version 1.0, appKey "quanzi", the device language
 * ("0" Chinese and others, "1" English) and the parameters put by MAWorkGroupManager. Null
 * values are not sent.
 */
public class WorkGroupRequest<T extends FhContactResponse> extends BaseContactRequest<T> {

	private final Class<T> responseClass;

	public WorkGroupRequest(String method, Class<T> responseClass) {
		super(method);
		this.responseClass = responseClass;
		mTextParams.put("appKey", "quanzi");
	}

	@Override
	public WorkGroupRequest<T> put(String key, String value) {
		return put(key, (Object) value);
	}

	public WorkGroupRequest<T> put(String key, Object value) {
		if (value != null) {
			mTextParams.put(key, String.valueOf(value));
		}
		return this;
	}

	@Override
	public Class<T> getResponseClass() {
		return responseClass;
	}
}
