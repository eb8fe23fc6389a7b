package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.GetCustomGroupMemberInsideResponse;

/**
 * Lists the enterprise members of a custom group. Callers put username.
 */
public class GetCustomGroupMemberInsideRequest extends BaseContactRequest<GetCustomGroupMemberInsideResponse> {

	public GetCustomGroupMemberInsideRequest(String cgroupid) {
		super("mapps.contact.custommember.insideget");
		mTextParams.put("cgroupid", cgroupid);
	}

	@Override
	public Class<GetCustomGroupMemberInsideResponse> getResponseClass() {
		return GetCustomGroupMemberInsideResponse.class;
	}
}
