/*
 * Shows the app download list under a header line with the current download count. The count is
 * recomputed from AppDownloadManager each time the screen resumes. The list adapter gets the
 * activity's handler and is detached when the activity is destroyed.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.app.AppBaseAdapter;
import com.welmerex.mobileark.ui.adapter.app.AppDownloadListAdapter;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

public class AppDownloadMActivity extends BaseActivity {

	private static final String TAG = AppDownloadMActivity.class
			.getSimpleName();

	ListView appdownload_listview;
	TextView result_txt;
	AppBaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_download_manage);

	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshResult();
	}

	/**
	 * Builds the header as prefix text, then the count, then suffix text, so a count of 3 sits
	 * between the two string resources. result_txt is set in findAllButton, which must have run
	 * before onResume calls this.
	 */
	public void refreshResult() {
		result_txt.setText(Utils.getString(R.string.app_download_manage1)
				+ AppDownloadManager.getInstance().getDownloadAppCount(
						AppDownloadMActivity.this)
				+ Utils.getString(R.string.app_download_manage2));
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_appdownload);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		result_txt = (TextView)findViewById(R.id.result_txt);
		appdownload_listview = (ListView)findViewById(R.id.appdownload_listview);
		// The adapter receives this activity's handler, but initHandler here handles no messages.
		adapter = new AppDownloadListAdapter(this, getmHandler());
		appdownload_listview.setAdapter(adapter);

	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.onDetach();
	}
}
