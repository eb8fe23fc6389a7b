package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.GetCustomGroupMemberOutsideResponse;

/**
 * Lists the outside (non-enterprise) contacts of a custom group. Callers put username.
 */
public class GetCustomGroupMemberOutsideRequest extends BaseContactRequest<GetCustomGroupMemberOutsideResponse> {

	public GetCustomGroupMemberOutsideRequest(String cgroupid) {
		super("mapps.contact.custommember.outsideget");
		mTextParams.put("cgroupid", cgroupid);
	}

	@Override
	public Class<GetCustomGroupMemberOutsideResponse> getResponseClass() {
		return GetCustomGroupMemberOutsideResponse.class;
	}
}
