/*
 * Reads the reply to deleting a custom group. On code "1" only the code is kept. Otherwise
 * solution and message are read, and message falls back to error_message. Exceptions are logged
 * and the partly filled object is returned.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * Reply to DeleteCustomGroupRequest. code "1" is success; otherwise solution and message (or error_message) tell why.
 */
public class DeleteCustomGroupResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String solution;
	private String message;

	@Override
	public DeleteCustomGroupResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				// A null code fails this test too, so a reply without a code is treated as an
				// error.
				if (!"1".equalsIgnoreCase(this.code)) {
					this.solution = (String) reader.getPrimitiveObject("solution");
					this.message = (String) reader.getPrimitiveObject("message");
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				Log.e("DeleteCustomGroupResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getSolution() {
		return solution;
	}

	public String getMessage() {
		return message;
	}
}
