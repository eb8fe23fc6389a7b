package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.GetFriendtypeResponse;

/**
 * Lists the friend groups of the user; callers put username.
 */
public class GetFriendtypeRequest extends BaseContactRequest<GetFriendtypeResponse> {

	public GetFriendtypeRequest() {
		super("mapps.contact.friendtype.get");
	}

	@Override
	public Class<GetFriendtypeResponse> getResponseClass() {
		return GetFriendtypeResponse.class;
	}
}
