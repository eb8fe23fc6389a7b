package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.CheckNetworkResponse;

/**
 * Checks that the contact server answers at the client's url.
 */
public class CheckNetworkRequest extends BaseContactRequest<CheckNetworkResponse> {

	public CheckNetworkRequest() {
		super("mapps.client.networkcheck");
	}

	@Override
	public Class<CheckNetworkResponse> getResponseClass() {
		return CheckNetworkResponse.class;
	}
}
