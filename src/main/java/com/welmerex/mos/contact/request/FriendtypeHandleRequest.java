/*
 * Builds the friend-group change call. The flag is put on every call; typeid, typename and sequ
 * are copied from the TypeInfo only when one is passed, so a null data sends the flag alone.
 */
package com.welmerex.mos.contact.request;

import com.welmerex.mos.contact.response.FriendtypeHandleResponse.TypeInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;

/**
 * Creates (flag "1"), changes ("2") or deletes ("3") a friend group. Callers put username.
 */
public class FriendtypeHandleRequest extends BaseContactRequest<FriendtypeHandleResponse> {

	public FriendtypeHandleRequest(TypeInfo data, String flag) {
		super("mapps.contact.friendtype.handle");
		mTextParams.put("flag", flag);
		if (data != null) {
			mTextParams.put("typeid", data.typeid);
			mTextParams.put("typename", data.typename);
			// sequ stays -1 on a TypeInfo whose position was never set, so it is left out. Zero
			// and above are sent as text, e.g. 2 as "2".
			if (data.sequ > -1) {
				mTextParams.put("sequ", String.valueOf(data.sequ));
			}
		}
	}

	@Override
	public Class<FriendtypeHandleResponse> getResponseClass() {
		return FriendtypeHandleResponse.class;
	}
}
