package com.welmerex.mobileark.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;

/**
 * Setting the gesture lock: the drawing is done by the lock screen in its setting mode
 * ("openHandLock"); its result ("HASPWDSET") is handed back to the caller unchanged.
 */
public class GesturePwdSetActivity extends BaseActivity {

	private static final int REQUEST_SET = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent it = new Intent(this, WatchDogMySelfActivity.class);
			it.putExtra("openHandLock", true);
			startActivityForResult(it, REQUEST_SET);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SET) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
	}
}
