package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.GetMyFriendResponse;

/**
 * Friend changes since a point in time; callers put username and timestamp.
 */
public class GetMyFriendRequest extends BaseContactRequest<GetMyFriendResponse> {

	public GetMyFriendRequest() {
		super("mapps.contact.myfriend.get");
	}

	@Override
	public Class<GetMyFriendResponse> getResponseClass() {
		return GetMyFriendResponse.class;
	}
}
