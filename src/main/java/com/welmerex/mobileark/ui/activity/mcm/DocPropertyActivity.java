/*
 * Fills a fixed property layout from whichever document type arrives in the "doc" extra, and show
 * writes each field with null turned into an empty text. A downloaded item has its byte size
 * formatted by sizeText and has a local path. A cloud document uses its server-given size text,
 * prefers the full folder path over the plain folder name, and leaves the path blank. Any other
 * extra value leaves the fields as the layout has them.
 */
package com.welmerex.mobileark.ui.activity.mcm;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.welmerex.mcm.DocDownloadItem;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import java.io.Serializable;

/**
 * The properties of a document ("doc": a downloaded DocDownloadItem or a cloud DocumentList):
 * name, type, size, folder, local path and time.
 */
public class DocPropertyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.doc_property);
		Serializable doc = getIntent().getSerializableExtra("doc");
		if (doc instanceof DocDownloadItem) {
			DocDownloadItem item = (DocDownloadItem) doc;
			show(R.id.property_name, item.getDocumentname());
			show(R.id.property_type, item.getType());
			show(R.id.property_size, sizeText(item.getSize()));
			show(R.id.property_folder, item.getFolderName());
			show(R.id.property_path, item.getLocalPath());
			show(R.id.property_time, item.getCreatetime());
		} else if (doc instanceof DocumentList) {
			DocumentList item = (DocumentList) doc;
			show(R.id.property_name, item.getDocumentname());
			show(R.id.property_type, item.getType());
			show(R.id.property_size, item.getNetSize());
			show(R.id.property_folder, item.getFullpathfoldername() != null ? item.getFullpathfoldername()
					: item.getFoldername());
			show(R.id.property_path, "");
			show(R.id.property_time, item.getCreatetime());
		}
	}

	/**
	 * 1536 bytes gives "1.5K", 3145728 gives "3.0M".
	 */
	static String sizeText(long size) {
		// Thresholds use binary units: 1048576 bytes and above is megabytes, 1024 and above
		// kilobytes, and anything less stays in bytes, so 500 gives "500B".
		if (size >= 1024L * 1024L) {
			// Locale.US keeps the decimal separator a dot whatever the device language.
			return String.format(java.util.Locale.US, "%.1fM", size / (1024f * 1024f));
		} else if (size >= 1024L) {
			return String.format(java.util.Locale.US, "%.1fK", size / 1024f);
		}
		return size + "B";
	}

	private void show(int id, String value) {
		((TextView) findViewById(id)).setText(value != null ? value : "");
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_doc_property);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
	}

	@Override
	public void initHandler(Message msg) {
	}
}
