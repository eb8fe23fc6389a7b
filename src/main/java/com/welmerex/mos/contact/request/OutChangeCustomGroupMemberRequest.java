/*
 * Builds the call that moves outside contacts into a custom group. The target cgroupid and the
 * memberids string go as text parameters, and the caller adds username.
 */
package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.OutChangeCustomGroupMemberResponse;

/**
 * Moves outside contacts into a custom group. Callers put username.
 */
public class OutChangeCustomGroupMemberRequest extends BaseContactRequest<OutChangeCustomGroupMemberResponse> {

	public OutChangeCustomGroupMemberRequest(String cgroupid, String memberids) {
		super("mapps.contact.custommember.outchange");
		mTextParams.put("cgroupid", cgroupid);
		mTextParams.put("memberids", memberids);
	}

	@Override
	public Class<OutChangeCustomGroupMemberResponse> getResponseClass() {
		return OutChangeCustomGroupMemberResponse.class;
	}
}
