package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.AddIMFrequentcontactsResponse;

/**
 * Adds members to the IM frequent contacts; callers put username and member_ids (comma separated).
 */
public class AddIMFrequentcontactMemberRequest extends BaseContactRequest<AddIMFrequentcontactsResponse> {

	public AddIMFrequentcontactMemberRequest() {
		super("mapps.im.member.addfrequentcontacts");
	}

	@Override
	public Class<AddIMFrequentcontactsResponse> getResponseClass() {
		return AddIMFrequentcontactsResponse.class;
	}
}
