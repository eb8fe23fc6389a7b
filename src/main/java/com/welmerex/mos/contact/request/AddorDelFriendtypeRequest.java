/*
 * Builds the server call that asks for a friend or removes one, copying five FriendInfo fields
 * beside the flag into the base parameters, and reads the reply as AddorDelFriendtypeResponse.
 */
package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.GetMyFriendResponse.FriendInfo;
import com.welmerex.mos.contact.response.AddorDelFriendtypeResponse;

/**
 * Asks accloginid to become a friend (flag "0") or removes a friend (flag "2"). Callers put username.
 */
public class AddorDelFriendtypeRequest extends BaseContactRequest<AddorDelFriendtypeResponse> {

	public AddorDelFriendtypeRequest(FriendInfo friendinfo, String flag) {
		super("mapps.contact.myfriend.addordel");
		mTextParams.put("flag", flag);
		// The other side goes under accloginid, where the accept/reject call sends reqloginid, and
		// the requester's IM account goes along as well.
		mTextParams.put("accloginid", friendinfo.accloginid);
		mTextParams.put("friendid", friendinfo.friendid);
		mTextParams.put("typeid", friendinfo.typeid);
		mTextParams.put("reqmsg", friendinfo.reqmsg);
		mTextParams.put("reqimaccount", friendinfo.reqimaccount);
	}

	@Override
	public Class<AddorDelFriendtypeResponse> getResponseClass() {
		return AddorDelFriendtypeResponse.class;
	}
}
