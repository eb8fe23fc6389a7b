/*
 * Parses the friend add-or-delete reply. On code "1" the same Reader is read into a FriendInfo.
 * Any other code keeps message, falling back to error_message. Exceptions are logged, not thrown,
 * and the object is returned either way.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.contact.response.GetMyFriendResponse.FriendInfo;
import com.welmerex.pushsdk.utils.Log;

/**
 * Reply to AddorDelFriendtypeRequest: on code "1" the friend record as stored by the server
 * (friendid, typeid, modifiedtime, the other side's mail and mobile...).
 */
public class AddorDelFriendtypeResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String message;
	public FriendInfo friendinfo;

	@Override
	public AddorDelFriendtypeResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				if (!"1".equalsIgnoreCase(this.code)) {
					this.message = (String) reader.getPrimitiveObject("message");
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				} else {
					// friendinfo stays null on a failing code, or when FriendInfo parsing throws,
					// because the assignment never happens.
					this.friendinfo = new FriendInfo().parseReader(reader);
				}
			} catch (Exception e) {
				Log.e("AddorDelFriendtypeResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}
}
