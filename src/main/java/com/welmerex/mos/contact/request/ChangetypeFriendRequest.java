package com.welmerex.mos.contact.request;


import com.welmerex.mos.contact.response.ChangetypeFriendResponse;

/**
 * Moves a friend to another group; callers put username, friendid, typeid and oldtypeid.
 */
public class ChangetypeFriendRequest extends BaseContactRequest<ChangetypeFriendResponse> {

	public ChangetypeFriendRequest() {
		super("mapps.contact.myfriend.changetype");
	}

	@Override
	public Class<ChangetypeFriendResponse> getResponseClass() {
		return ChangetypeFriendResponse.class;
	}
}
