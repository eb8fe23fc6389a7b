package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.DeleteIMFrequentcontactsResponse;

/**
 * Removes members from the IM frequent contacts; callers put username and member_ids (comma separated).
 */
public class DeleteIMFrequentcontactMemberRequest extends BaseContactRequest<DeleteIMFrequentcontactsResponse> {

	public DeleteIMFrequentcontactMemberRequest() {
		super("mapps.im.member.deletefrequentcontacts");
	}

	@Override
	public Class<DeleteIMFrequentcontactsResponse> getResponseClass() {
		return DeleteIMFrequentcontactsResponse.class;
	}
}
