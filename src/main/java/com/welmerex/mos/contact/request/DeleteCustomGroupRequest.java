/*
 * Builds the server call that deletes the custom group with the given id; the id joins the base
 * parameters and the reply is read as DeleteCustomGroupResponse.
 */
package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.DeleteCustomGroupResponse;

/**
 * Deletes a custom group. Callers put username.
 */
public class DeleteCustomGroupRequest extends BaseContactRequest<DeleteCustomGroupResponse> {

	public DeleteCustomGroupRequest(String cgroupid) {
		super("mapps.contact.customgroup.delete");
		mTextParams.put("cgroupid", cgroupid);
	}

	@Override
	public Class<DeleteCustomGroupResponse> getResponseClass() {
		return DeleteCustomGroupResponse.class;
	}
}
