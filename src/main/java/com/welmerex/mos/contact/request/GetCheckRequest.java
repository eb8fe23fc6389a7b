package com.welmerex.mos.contact.request;

import android.content.Context;

import com.welmerex.mos.contact.response.GetCheckResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;

/**
 * Asks whether the local contact data is current. Callers put username, group_version,
 * member_version ("new,update,delete" counters), priv_version and max_version.
 */
public class GetCheckRequest extends BaseContactRequest<GetCheckResponse> {

	public GetCheckRequest(Context context) {
		super("mapps.contact.update.check");
		mTextParams.put("clientversion", ActivityUtil.getCurentVersion(context));
	}

	@Override
	public Class<GetCheckResponse> getResponseClass() {
		return GetCheckResponse.class;
	}
}
