package com.welmerex.mcm;

import android.content.ContentValues;
import android.content.Context;

/**
 * The upload queue of cloud documents (table mobark_doc_upload of the transfer database).
 */
public class McmDbUpUtil {

	private static McmDbUpUtil instance;

	private final McmDbUtil db;

	private McmDbUpUtil(Context context) {
		db = McmDbUtil.getInstance(context);
	}

	public static synchronized McmDbUpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new McmDbUpUtil(context);
		}
		return instance;
	}

	/**
	 * Uploads left unfinished (waiting or running) when the app stopped get state.
	 */
	public void resetDocUploadQueen(int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		try {
			db.getWritableDatabase().update(McmDbUtil.TABLE_UPLOAD, values, "state=? OR state=?",
					new String[] { String.valueOf(DocUploadItem.STATE_WAIT), String.valueOf(DocUploadItem.STATE_UPLOADING) });
		} catch (Exception e) {
			android.util.Log.e("McmDbUpUtil", "resetDocUploadQueen(): " + e.getMessage());
		}
	}
}
