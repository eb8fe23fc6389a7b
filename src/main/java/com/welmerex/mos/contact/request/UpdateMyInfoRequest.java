package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.UpdateMyInfoResponse;

/**
 * Updates fields of the user's own contact card; callers put username and each changed field.
 */
public class UpdateMyInfoRequest extends BaseContactRequest<UpdateMyInfoResponse> {

	public UpdateMyInfoRequest() {
		super("mapps.contact.member.updatemyinfo");
	}

	@Override
	public Class<UpdateMyInfoResponse> getResponseClass() {
		return UpdateMyInfoResponse.class;
	}
}
