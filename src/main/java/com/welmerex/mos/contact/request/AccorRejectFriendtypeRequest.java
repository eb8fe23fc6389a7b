/*
 * Builds the server call that answers a friend request, copying four FriendInfo fields beside the
 * flag into the parameters the base constructor set up, and reads the reply as
 * AccorRejectFriendtypeResponse.
 */
package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.GetMyFriendResponse.FriendInfo;
import com.welmerex.mos.contact.response.AccorRejectFriendtypeResponse;

/**
 * Accepts (flag "1") or rejects (flag "3") the friend request of reqloginid. Callers put username.
 */
public class AccorRejectFriendtypeRequest extends BaseContactRequest<AccorRejectFriendtypeResponse> {

	public AccorRejectFriendtypeRequest(FriendInfo friendinfo, String flag) {
		super("mapps.contact.myfriend.accorreject");
		mTextParams.put("flag", flag);
		// A null field of friendinfo is stored as a null value here.
		mTextParams.put("reqloginid", friendinfo.reqloginid);
		mTextParams.put("friendid", friendinfo.friendid);
		mTextParams.put("typeid", friendinfo.typeid);
		mTextParams.put("reqmsg", friendinfo.reqmsg);
	}

	@Override
	public Class<AccorRejectFriendtypeResponse> getResponseClass() {
		return AccorRejectFriendtypeResponse.class;
	}
}
