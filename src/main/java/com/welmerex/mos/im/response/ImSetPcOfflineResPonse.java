/*
 * Reads the device-offline reply: the code, and, when the code is not "1", an error text taken
 * from "message" or else "error_message".
 */
package com.welmerex.mos.im.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class ImSetPcOfflineResPonse extends FhContactResponse {
	private String message;

	public ImSetPcOfflineResPonse parseReader(Reader reader) {

		if (reader != null) {
            try {
			code = (String) reader.getPrimitiveObject("code");

			if (!"1".equalsIgnoreCase(code)) {
				message = (String) reader.getPrimitiveObject("message");
				// A null "message" falls back to "error_message", which may also be null.
				if (message == null) {
					message = (String) reader.getPrimitiveObject("error_message");
				}
			}
		} catch (Exception e) {
                Log.e("ImSetPcOfflineResPonse.parseReader(): " + e.getMessage());
            }
        }
		return this;
	}

	public String getMessage() {
		return message;
	}
}
