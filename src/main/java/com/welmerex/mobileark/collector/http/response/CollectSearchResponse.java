/*
 * Parses the server's reply to a collection search into a success flag, an error message or a list
 * of matching items. parseReader has to run before the getters, which only return the fields it
 * set.
 */
package com.welmerex.mobileark.collector.http.response;

import android.annotation.SuppressLint;

import com.welmerex.mobileark.collector.model.CollectItem;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mplus.R;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.util.ArrayList;

public class CollectSearchResponse extends FhContactResponse {

	private String message;
	/**
	 * The list has no initial value. getCollectList returns null after a failed reply, or when the
	 * newlist read throws.
	 */
	private ArrayList<CollectItem> list;

	@SuppressLint("NewApi")
	public CollectSearchResponse parseReader(Reader reader) {

		try {
			if (reader != null) {
				code = (String) reader.getPrimitiveObject("code");

				if (!isOk()) {
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						message = (String) reader
								.getPrimitiveObject("error_message");
					}
				} else {
					try {
						// Exceptions here are swallowed without logging, so a bad newlist looks
						// the same as no results having been parsed.
						list =(ArrayList<CollectItem>) reader.getListObjects("newlist", null, CollectItem.class);
					} catch (Exception e) {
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
		// Success means the code equals "1", ignoring case. A null code from an unreadable reply
		// is a failure.
		return "1".equalsIgnoreCase(code);
	}

	public String getMessage() {
		// A missing message is replaced by a localized server-not-found text, and that text is
		// then cached.
		if (StringUtil.isEmpty(message)) {
			message = Global
					.getInstance()
					.getContext()
					.getResources()
					.getString(R.string.mobark_contact_servernotfound_text);
		}
		return message;
	}

	public ArrayList<CollectItem> getCollectList() {
		return list;
	}

}
