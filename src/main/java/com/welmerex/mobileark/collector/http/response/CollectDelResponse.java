/*
 * Parses the server's reply to a delete-from-collection request. parseReader fills the inherited
 * code and, only on failure, an error message. isOk and getMessage then read those fields, so
 * parsing has to happen before either is called.
 */
package com.welmerex.mobileark.collector.http.response;

import android.annotation.SuppressLint;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mplus.R;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

public class CollectDelResponse extends FhContactResponse {

	private String message;

	@SuppressLint("NewApi")
	public CollectDelResponse parseReader(Reader reader) {

		try {
			if (reader != null) {
				// Exceptions are logged rather than thrown, so callers always get this object
				// back. A reply that could not be read ends up not OK.
				code = (String) reader.getPrimitiveObject("code");

				if (!isOk()) {
					message = (String) reader.getPrimitiveObject("message");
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
		// Only the code "1", compared without regard to case, counts as success. A null or any
		// other code is a failure.
		return "1".equalsIgnoreCase(code);
	}

	public String getMessage() {
		// An empty or absent message falls back to a localized server-not-found text, which is
		// then kept in the field.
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
