/*
 * Parses the server's incremental sync reply for the collection. On success it reads a timestamp,
 * a list of new or changed items and a comma-separated list of deleted ids. On failure it reads an
 * error message instead. The screen reads timeStamp directly and applies getDelList and
 * getCollectList to the local store.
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

public class CollectGetResponse extends FhContactResponse {

	private String message;
	public  String timeStamp;
	/**
	 * The list starts empty, so a failed reply or a failed newlist parse still yields a list
	 * rather than null.
	 */
	private ArrayList<CollectItem> list = new ArrayList<CollectItem>();
	private String[] delList;

	@SuppressLint("NewApi")
	public CollectGetResponse parseReader(Reader reader) {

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
					// The three success fields are read in separate try blocks. A missing or
					// malformed field leaves only that field at its default, and the others are
					// still parsed.
					try {
						timeStamp = (String)reader.getPrimitiveObject("timestamp");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						list =(ArrayList<CollectItem>) reader.getListObjects("newlist", null, CollectItem.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// The ids arrive as one string, so "3,7" becomes {"3","7"}. If dellist is
						// absent, the resulting exception is caught and delList stays null.
						delList = ((String)reader.getPrimitiveObject("dellist")).split(",");
					} catch (Exception e) {
						e.printStackTrace();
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

	public String[] getDelList() {
		return delList;
	}

}
