/*
 * Reads lat, lng and address from the intent and shows them. The button turns the place into a
 * geo: URI and passes it to whatever app handles ACTION_VIEW.
 */
package com.welmerex.mobileark.ui.activity.location;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import java.util.Locale;

/**
 * Shows a place that was sent or posted: its address and coordinates, with a button that opens
 * it in a map app.
 */
public class DetailActivity extends BaseActivity {

	private double mLat;
	private double mLng;
	private String mAddress;

	public static void actionStart(Context context, double lat, double lng, String address) {
		Intent it = new Intent(context, DetailActivity.class);
		it.putExtra("lat", lat);
		it.putExtra("lng", lng);
		it.putExtra("address", address);
		context.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobark_location_detail_title);
		// Missing coordinates default to 0 and are shown as 0.000000.
		mLat = getIntent().getDoubleExtra("lat", 0);
		mLng = getIntent().getDoubleExtra("lng", 0);
		mAddress = getIntent().getStringExtra("address");
		((TextView) findViewById(R.id.mobark_location_address)).setText(
				TextUtils.isEmpty(mAddress) ? getString(R.string.mobark_location_unknown) : mAddress);
		((TextView) findViewById(R.id.mobark_location_coordinate)).setText(
				String.format(Locale.US, "%.6f, %.6f", mLat, mLng));
		findViewById(R.id.mobark_location_open_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is the encoded address in parentheses. An empty or missing address
				// adds no label.
				String label = TextUtils.isEmpty(mAddress) ? "" : "(" + Uri.encode(mAddress) + ")";
				// For lat 31.2, lng 121.5 and address "A B" the URI is
				// geo:31.200000,121.500000?q=31.200000,121.500000(A%20B), since %f gives six
				// decimals.
				Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f%s", mLat, mLng, mLat, mLng, label));
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					showToast(R.string.mobark_location_no_map);
				}
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		// Only the layout is set here. onCreate looks up the views afterwards.
		setContentView(R.layout.mobark_activity_location_detail);
	}
}
