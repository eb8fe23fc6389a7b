package com.welmerex.mobileark.manager;

import android.content.Context;
import android.database.Cursor;

import com.welmerex.mcm.DocDownloadItem;
import com.welmerex.mcm.McmDbUtil;
import com.welmerex.mobileark.model.Global;

import java.util.ArrayList;

/**
 * Process-wide access to the cloud documents transferred to this device. The lists are read from
 * the transfer records on every call, so a record deleted a moment ago is gone from the next read.
 */
public class DocDownloadManager {
	private static final String TAG = "DocDownloadManager";

	public static DocDownloadManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final DocDownloadManager INSTANCE = new DocDownloadManager();
	}

	private DocDownloadManager() {
	}

	/**
	 * The finished transfers of one kind (1 download, 2 upload, as in mobark_doc_finish), newest
	 * first, as download items in the finished state; empty when there is none.
	 */
	public ArrayList<DocDownloadItem> getDownLoadInfos(int type) {
		ArrayList<DocDownloadItem> result = new ArrayList<DocDownloadItem>();
		Context context = Global.getInstance().getContext();
		if (context == null) {
			return result;
		}
		Cursor c = null;
		try {
			c = McmDbUtil.getInstance(context).getReadableDatabase().query(McmDbUtil.TABLE_FINISH, null, "type=?",
					new String[] { String.valueOf(type) }, null, null, "id DESC");
			while (c.moveToNext()) {
				DocDownloadItem item = new DocDownloadItem();
				item.setDocumentid(c.getString(c.getColumnIndexOrThrow("documentid")));
				item.setDocumentname(c.getString(c.getColumnIndexOrThrow("documentname")));
				item.setType(c.getString(c.getColumnIndexOrThrow("ftype")));
				item.setFolderName(c.getString(c.getColumnIndexOrThrow("foldername")));
				item.setLocalPath(c.getString(c.getColumnIndexOrThrow("localpath")));
				item.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
				item.setCreatetime(c.getString(c.getColumnIndexOrThrow("finishtime")));
				item.setState(DocDownloadItem.STATE_FINISHED);
				result.add(item);
			}
		} catch (Exception e) {
			android.util.Log.e(TAG, "getDownLoadInfos(): " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
}
