/*
 * Parses the server's reply to an add-to-collection request and reports whether it succeeded and
 * what message to show. parseReader must run first, because isOk and getMessage only read the
 * fields it fills.
 */
package com.welmerex.mobileark.collector.http.response;

import android.annotation.SuppressLint;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mplus.R;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

public class CollectAddResponse extends FhContactResponse {

	private String message;

	@SuppressLint("NewApi")
	public CollectAddResponse parseReader(Reader reader) {

		try {
			if (reader != null) {
				// A missing reader, or any exception while reading, leaves code unset. isOk then
				// treats the reply as failed, since equalsIgnoreCase returns false for null.
				code = (String) reader.getPrimitiveObject("code");

				if (!isOk()) {
					message = (String) reader.getPrimitiveObject("message");
					// If the reply has no message key, the message is taken from error_message
					// instead.
					if (message == null) {
						message = (String) reader
								.getPrimitiveObject("error_message");
					}
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName() + ".parseReader(): "
					+ e.getMessage());
		}
		return this;
	}

	public boolean isOk() {
		return "1".equalsIgnoreCase(code);
	}

	public String getMessage() {
		// With no server text, a localized server-not-found string is loaded once and cached in
		// the field.
		if (StringUtil.isEmpty(message)) {
			message = Global
					.getInstance()
					.getContext()
					.getResources()
					.getString(R.string.mobark_contact_servernotfound_text);
		}
		return message;
	}

}
