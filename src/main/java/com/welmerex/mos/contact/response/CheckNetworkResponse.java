/*
 * Reads the network check reply. Code, result and message are read whatever the code is. Any
 * exception is logged and leaves the fields read before it.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * Reply to CheckNetworkRequest: result "1" means the server is reachable and answers.
 */
public class CheckNetworkResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String result;
	private String message;

	@Override
	public CheckNetworkResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				Object r = reader.getPrimitiveObject("result");
				// String.valueOf lets a numeric result such as 1 compare equal to "1" just like a
				// text one. A missing result stays null.
				this.result = r == null ? null : String.valueOf(r);
				this.message = (String) reader.getPrimitiveObject("message");
			} catch (Exception e) {
				Log.e("CheckNetworkResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
