package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.GetSysParamResponse;

/**
 * Reads system parameters; callers put params, the keys comma separated.
 */
public class GetSysParamRequest extends BaseContactRequest<GetSysParamResponse> {

	public GetSysParamRequest() {
		super("mapps.system.sysparam.get");
	}

	@Override
	public Class<GetSysParamResponse> getResponseClass() {
		return GetSysParamResponse.class;
	}
}
