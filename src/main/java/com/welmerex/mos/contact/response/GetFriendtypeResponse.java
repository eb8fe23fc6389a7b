/*
 * Parses the friend-group list reply. On code "1" it reads the server timestamp and each "type"
 * element under "list" as a TypeInfo. Any other code keeps message, or error_message. Exceptions
 * are logged and leave the fields read so far.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse.TypeInfo;
import com.welmerex.pushsdk.utils.Log;

import java.util.List;

/**
 * Reply to GetFriendtypeRequest: all friend groups of the user under "list" and the server's
 * timestamp.
 */
public class GetFriendtypeResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String message;
	public long timestamp;
	public List<TypeInfo> typeinfo_list;

	@Override
	public GetFriendtypeResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				if (!"1".equalsIgnoreCase(this.code)) {
					this.message = (String) reader.getPrimitiveObject("message");
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				} else {
					// timestamp is read before the list, so a failure while reading the list still
					// leaves it set.
					this.timestamp = StringUtils.ObjtoLong(reader.getPrimitiveObject("timestamp"));
					// typeinfo_list stays null on a failing code or when parsing throws. The cast
					// is unchecked and relies on getListObjects building TypeInfo elements.
					this.typeinfo_list = (List<TypeInfo>) reader.getListObjects("list", "type", TypeInfo.class);
				}
			} catch (Exception e) {
				Log.e("GetFriendtypeResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}
}
