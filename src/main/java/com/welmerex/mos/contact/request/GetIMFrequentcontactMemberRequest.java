package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.GetIMFrequentcontactsResponse;

/**
 * Lists the IM frequent contacts of the user; callers put username.
 */
public class GetIMFrequentcontactMemberRequest extends BaseContactRequest<GetIMFrequentcontactsResponse> {

	public GetIMFrequentcontactMemberRequest() {
		super("mapps.im.member.getfrequentcontacts");
	}

	@Override
	public Class<GetIMFrequentcontactsResponse> getResponseClass() {
		return GetIMFrequentcontactsResponse.class;
	}
}
