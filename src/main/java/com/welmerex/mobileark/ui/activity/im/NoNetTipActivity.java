package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

/**
 * Opened from the "network unavailable" bar of the message list: says what to check and opens
 * the system's network settings.
 */
public class NoNetTipActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_nonet_title));
		TextView settingsTV = (TextView) findViewById(R.id.im_nonet_tv_settings);
		settingsTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		// a static page
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_im_nonet);
	}
}
