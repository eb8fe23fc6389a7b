package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.GetCustomGroupResponse;

/**
 * Lists the user's custom groups; flag selects which members come with them. Callers put username.
 */
public class GetCustomGroupRequest extends BaseContactRequest<GetCustomGroupResponse> {

	public GetCustomGroupRequest(String flag) {
		super("mapps.contact.customgroup.list");
		mTextParams.put("flag", flag);
	}

	@Override
	public Class<GetCustomGroupResponse> getResponseClass() {
		return GetCustomGroupResponse.class;
	}
}
