package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;

/**
 * Reply to GetMemberPhotoRequest. The reply is an image saved to the request's path, so the client runs without the
 * parser and the body holds that path; a JSON reply (an error) is read for its code and message.
 */
public class GetMemberPhotoResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String message;

	@Override
	public GetMemberPhotoResponse parseReader(Reader reader) {
		if (reader != null) {
			Object c = reader.getPrimitiveObject("code");
			this.code = c == null ? null : String.valueOf(c);
			Object m = reader.getPrimitiveObject("message");
			if (m == null) {
				m = reader.getPrimitiveObject("error_message");
			}
			this.message = m == null ? null : String.valueOf(m);
		}
		return this;
	}

	public String getMessage() {
		return message;
	}
}
