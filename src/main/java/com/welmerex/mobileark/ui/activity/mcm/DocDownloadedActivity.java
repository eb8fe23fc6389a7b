package com.welmerex.mobileark.ui.activity.mcm;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.mcm.DocDownloadedListAdapter;
import com.welmerex.mplus.R;

/**
 * The downloaded cloud documents, with their count; a row opens its file, and its menu deletes it
 * or shows its properties.
 */
public class DocDownloadedActivity extends BaseActivity {

	private DocDownloadedListAdapter mAdapter;
	private TextView mCount;
	private View mEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.doc_downloaded);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	/**
	 * Shows the list and its count again, after a document was added or deleted.
	 */
	public void refreshData() {
		mAdapter.notifyDataSetChanged();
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
		mAdapter = new DocDownloadedListAdapter(this);
		list.setAdapter(mAdapter);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
