/*
 * Reads the reply to the set-do-not-disturb call: the code, the imaccount, and, when the code is
 * not "1", an error text.
 */
package com.welmerex.mos.im.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class ImSetUndisturbResponse extends FhContactResponse {
	private String message;
	private String imAccount;

	public String getImAccount() {
		return imAccount;
	}

	public ImSetUndisturbResponse parseReader(Reader reader) {

		if (reader != null) {
            try {
			code = (String) reader.getPrimitiveObject("code");
			// If reading imaccount fails, the error is only logged and message stays null even for
			// a failing code.
			imAccount = (String) reader.getPrimitiveObject("imaccount");

			// Only code "1" counts as success, compared without regard to case; a null code also
			// takes this branch.
			if (!"1".equalsIgnoreCase(code)) {
				message = (String) reader.getPrimitiveObject("message");
				if (message == null) {
					message = (String) reader.getPrimitiveObject("error_message");
				}
			}
		} catch (Exception e) {
                Log.e("ImSetUndisturbResponse.parseReader(): " + e.getMessage());
            }
        }
		return this;
	}

	public String getMessage() {
		return message;
	}

}
