/*
 * Shows the app name and a version line: the mobark_about_version text with its placeholder filled
 * by the version name from AppConstant. The lookup in onCreate needs the layout set in initLayout
 * to be in place once super.onCreate returns.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

/**
 * About the app: its name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobark_about_title);
		TextView version = (TextView) findViewById(R.id.mobark_about_version);
		// The version name from AppConstant fills the single format argument of
		// mobark_about_version.
		version.setText(getString(R.string.mobark_about_version, AppConstant.getVersionName(this)));
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_about);
	}
}
