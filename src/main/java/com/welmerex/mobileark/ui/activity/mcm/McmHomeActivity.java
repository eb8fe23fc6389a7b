/*
 * Builds the home menu from ENTRIES. findAllButton turns each string id into a label for a plain
 * ArrayAdapter, and a row click maps its position back to the same string id to choose the screen
 * to start. The three cloud kinds share EnterpriseDocActivity and differ only by the "type" extra,
 * while the downloaded and transfer lists open their own activities.
 */
package com.welmerex.mobileark.ui.activity.mcm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

/**
 * Home of the cloud documents: the enterprise, personal and shared documents, the downloaded
 * ones and the transfer list.
 */
public class McmHomeActivity extends BaseActivity {

	/**
	 * The order here is the order of the rows, and onItemClick switches on these ids, so a new
	 * entry needs its own case or it falls into the transfer list default.
	 */
	private static final int[] ENTRIES = { R.string.doc_enterprise, R.string.doc_person, R.string.doc_share,
			R.string.doc_downloaded, R.string.doc_trans };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.doc_home);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_mcm_home);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		String[] labels = new String[ENTRIES.length];
		for (int i = 0; i < ENTRIES.length; i++) {
			labels[i] = getString(ENTRIES[i]);
		}
		ListView list = (ListView) findViewById(R.id.mcm_home_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.mobark_item_mcm_home, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				switch (ENTRIES[position]) {
				case R.string.doc_enterprise:
					intent.setClass(McmHomeActivity.this, EnterpriseDocActivity.class);
					intent.putExtra("type", DocumentList.FILE_TYPE.ENTERPRISE.getValue());
					break;
				case R.string.doc_person:
					intent.setClass(McmHomeActivity.this, EnterpriseDocActivity.class);
					intent.putExtra("type", DocumentList.FILE_TYPE.PERSON.getValue());
					break;
				case R.string.doc_share:
					intent.setClass(McmHomeActivity.this, EnterpriseDocActivity.class);
					intent.putExtra("type", DocumentList.FILE_TYPE.SHARE.getValue());
					break;
				case R.string.doc_downloaded:
					intent.setClass(McmHomeActivity.this, DocDownloadedActivity.class);
					break;
				// Any id without its own case, here only doc_trans, opens the transfer list.
				default:
					intent.setClass(McmHomeActivity.this, FileTransActivity.class);
					break;
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
	}
}
