/*
 * Builds the server call that creates a custom group; the name and flag join the base parameters
 * (method, format, version and language) as given.
 */
package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.AddCustomGroupResponse;

/**
 * Creates a custom group. Callers put username.
 */
public class AddCustomGroupRequest extends BaseContactRequest<AddCustomGroupResponse> {

	public AddCustomGroupRequest(String cgroupname, String flag) {
		super("mapps.contact.customgroup.add");
		mTextParams.put("cgroupname", cgroupname);
		mTextParams.put("flag", flag);
	}

	@Override
	public Class<AddCustomGroupResponse> getResponseClass() {
		return AddCustomGroupResponse.class;
	}
}
