/*
 * Lists the finished downloads straight from the local database. setCompleteData queries the
 * finish table and hands the rows to CompleteAdapter, and refreshData shows their count and
 * toggles the empty view. Both use the views and adapter that findAllButton creates, so they
 * depend on it having run before onCreate calls them.
 */
package com.welmerex.mobileark.ui.activity.mcm;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mcm.DocFinishItem;
import com.welmerex.mcm.McmDbUtil;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.mcm.CompleteAdapter;
import com.welmerex.mplus.R;

import java.util.ArrayList;

/**
 * The transfer list: the finished document downloads (McmDbUtil's finish records of type "1"),
 * newest first, each of which can be deleted.
 */
public class FileTransActivity extends BaseActivity {

	/**
	 * Only finish records of this type are listed; the query binds it as the selection argument.
	 */
	private static final String FINISH_TYPE = "1";

	private CompleteAdapter mAdapter;
	private TextView mCount;
	private View mEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.doc_trans);
		setCompleteData();
		refreshData();
	}

	/**
	 * Reads the finished downloads again into the list.
	 */
	public void setCompleteData() {
		ArrayList<DocFinishItem> items = new ArrayList<DocFinishItem>();
		Cursor c = null;
		try {
			c = McmDbUtil.getInstance(this).getReadableDatabase().query(McmDbUtil.TABLE_FINISH, null, "type=?",
					new String[] { FINISH_TYPE }, null, null, "id DESC");
			while (c.moveToNext()) {
				DocFinishItem item = new DocFinishItem();
				// getColumnIndexOrThrow throws for a missing column; the catch turns that into a
				// log line, and the rows read so far still reach the adapter.
				item.setType(c.getString(c.getColumnIndexOrThrow("type")));
				item.setDocumentid(c.getString(c.getColumnIndexOrThrow("documentid")));
				item.setDocumentname(c.getString(c.getColumnIndexOrThrow("documentname")));
				item.setfType(c.getString(c.getColumnIndexOrThrow("ftype")));
				item.setFolderName(c.getString(c.getColumnIndexOrThrow("foldername")));
				item.setLocalPath(c.getString(c.getColumnIndexOrThrow("localpath")));
				item.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
				item.setFinishtime(c.getString(c.getColumnIndexOrThrow("finishtime")));
				items.add(item);
			}
		} catch (Exception e) {
			android.util.Log.e("FileTransActivity", "setCompleteData(): " + e.getMessage());
		} finally {
			if (c != null) {
				// The cursor is closed on every path, including after an exception while reading.
				c.close();
			}
		}
		mAdapter.setData(items);
	}

	/**
	 * Shows the count of finished downloads.
	 */
	public void refreshData() {
		// Only reads the adapter and does not reload it, so setCompleteData must run first when
		// the records changed.
		int count = mAdapter.getCount();
		mCount.setText(getString(R.string.doc_count, count));
		mEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_doc_downloaded);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		mCount = (TextView) findViewById(R.id.doc_count_txt);
		mEmpty = findViewById(R.id.doc_empty);
		ListView list = (ListView) findViewById(R.id.doc_list);
		mAdapter = new CompleteAdapter(this);
		list.setAdapter(mAdapter);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
