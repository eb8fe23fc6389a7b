package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.welmerex.mobileark.ui.activity.location.LocationActivity;

/**
 * Chooses the place of a post through the app's location screen and hands it back the way the
 * post screen reads it: RESULT_OK with the place's "name" and its "LatLng".
 */
public class LocationWorkCirleActivity extends Activity {

	private static final int REQUEST_LOCATION = 1;

	/**
	 * The result comes back under request.
	 */
	public static void actionStart(Activity context, int request) {
		context.startActivityForResult(new Intent(context, LocationWorkCirleActivity.class), request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			LocationActivity.actionStart(this, REQUEST_LOCATION);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_LOCATION) {
			return;
		}
		if (resultCode == RESULT_OK && data != null) {
			Intent result = new Intent();
			result.putExtra("name", data.getStringExtra("name"));
			result.putExtra("LatLng", new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0)));
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
