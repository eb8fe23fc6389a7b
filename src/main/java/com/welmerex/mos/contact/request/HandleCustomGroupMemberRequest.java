package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.HandleCustomGroupMemberResponse;

/**
 * Adds enterprise members to a custom group or removes them; type tells which. Callers put username.
 */
public class HandleCustomGroupMemberRequest extends BaseContactRequest<HandleCustomGroupMemberResponse> {

	public HandleCustomGroupMemberRequest(String cgroupid, String loginids, String type) {
		super("mapps.contact.custommember.handle");
		mTextParams.put("cgroupid", cgroupid);
		mTextParams.put("loginids", loginids);
		mTextParams.put("type", type);
	}

	@Override
	public Class<HandleCustomGroupMemberResponse> getResponseClass() {
		return HandleCustomGroupMemberResponse.class;
	}
}
