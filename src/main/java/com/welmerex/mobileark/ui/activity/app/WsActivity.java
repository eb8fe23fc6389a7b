package com.welmerex.mobileark.ui.activity.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The workbench opened from the login screen without logging in ("offline login"). While it is
 * open, offLine is set, so that requests are sent without a session (Global's request address
 * check).
 */
public class WsActivity extends WorkSpaceActivity {

	/** True while the offline workbench is open. */
	public static boolean offLine = false;

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, WsActivity.class);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		offLine = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		offLine = false;
		super.onDestroy();
	}
}
