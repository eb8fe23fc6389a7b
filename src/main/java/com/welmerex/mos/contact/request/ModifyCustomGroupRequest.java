/*
 * Builds the rename call for one custom group: the group id and its new name go as text parameters
 * beside the username the caller adds.
 */
package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.ModifyCustomGroupResponse;

/**
 * Renames a custom group. Callers put username.
 */
public class ModifyCustomGroupRequest extends BaseContactRequest<ModifyCustomGroupResponse> {

	public ModifyCustomGroupRequest(String cgroupid, String cgroupname) {
		super("mapps.contact.customgroup.modify");
		mTextParams.put("cgroupid", cgroupid);
		mTextParams.put("cgroupname", cgroupname);
	}

	@Override
	public Class<ModifyCustomGroupResponse> getResponseClass() {
		return ModifyCustomGroupResponse.class;
	}
}
