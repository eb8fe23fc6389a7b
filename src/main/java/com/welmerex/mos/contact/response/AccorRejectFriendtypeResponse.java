/*
 * Reads the outcome of accepting or rejecting a friend request from the reply Reader: code first,
 * then modifiedtime when present, and a message only for codes other than "1". Parse errors are
 * logged, not thrown, and leave whatever was already set.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.pushsdk.utils.Log;

/**
 * Reply to AccorRejectFriendtypeRequest. code "1" done, "2" the request was already handled,
 * "3" the request no longer exists; modifiedtime is the time of the change.
 */
public class AccorRejectFriendtypeResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String message;
	public Long modifiedtime;

	@Override
	public AccorRejectFriendtypeResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				if (reader.hasReturnField("modifiedtime")) {
					// modifiedtime is a Long, so it stays null when the reply has no such field.
					this.modifiedtime = StringUtils.ObjtoLong(reader.getPrimitiveObject("modifiedtime"));
				}
				if (!"1".equalsIgnoreCase(this.code)) {
					this.message = (String) reader.getPrimitiveObject("message");
					// message is tried first, and error_message only when message is absent.
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				Log.e("AccorRejectFriendtypeResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}
}
