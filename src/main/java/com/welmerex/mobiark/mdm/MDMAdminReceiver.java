package com.welmerex.mobiark.mdm;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The device administrator of the app, which the device management features are activated
 * through.
 */
public class MDMAdminReceiver extends DeviceAdminReceiver {

	private static final String TAG = "MDMAdminReceiver";

	@Override
	public void onEnabled(Context context, Intent intent) {
		Log.i(TAG, "device admin enabled");
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		Log.i(TAG, "device admin disabled");
	}
}
