/*
 * locate shows the newest last known position from the enabled providers and subscribes each of
 * them to updates. Each onLocationChanged stores the fix, shows its coordinates and starts a
 * thread that asks Geocoder for an address. That address comes back to the UI thread through the
 * handler as MSG_ADDRESS. send reads the two text fields and returns the most recent fix. Updates
 * are removed in onDestroy.
 */
package com.welmerex.mobileark.ui.activity.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;

import java.util.List;
import java.util.Locale;

/**
 * Chooses a place to send: the phone's current position, with its address looked up when
 * possible and a name the user may edit. "Send" returns RESULT_OK with "lat", "lng", "name" and
 * "address".
 */
public class LocationActivity extends BaseActivity implements LocationListener {

	/**
	 * The what value used for Geocoder results posted to the handler.
	 */
	private static final int MSG_ADDRESS = 1;

	private LocationManager mLocationManager;
	/**
	 * Null until the first fix. send refuses to return a result before then.
	 */
	private Location mLocation;
	private TextView mCoordinate;
	private EditText mName;
	private EditText mAddress;

	public static void actionStart(Activity context, int requestCode) {
		context.startActivityForResult(new Intent(context, LocationActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobark_location_title);
		mCoordinate = (TextView) findViewById(R.id.mobark_location_coordinate);
		mName = (EditText) findViewById(R.id.mobark_location_name);
		mAddress = (EditText) findViewById(R.id.mobark_location_address);
		showRightTxt(getString(R.string.mobark_forward_send));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locate();
	}

	@SuppressLint("MissingPermission")
	private void locate() {
		// Either fine or coarse permission is enough. Only when both are missing does locating
		// stop, and no permission is requested here.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			mCoordinate.setText(R.string.mobark_location_no_permission);
			return;
		}
		mCoordinate.setText(R.string.mobark_location_locating);
		Location best = null;
		// Only enabled providers are listed. With none enabled the screen stays on "locating" and
		// no fix ever arrives.
		for (String provider : mLocationManager.getProviders(true)) {
			Location last = mLocationManager.getLastKnownLocation(provider);
			// The newest cached fix wins, compared by getTime.
			if (last != null && (best == null || last.getTime() > best.getTime())) {
				best = last;
			}
			// Each provider reports at most every 2000 ms or after 10 m of movement.
			mLocationManager.requestLocationUpdates(provider, 2000, 10, this);
		}
		if (best != null) {
			// A cached fix is shown at once instead of waiting for the first update.
			onLocationChanged(best);
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		mLocation = location;
		mCoordinate.setText(String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude()));
		// Geocoder lookups block, so each fix gets its own thread. Answers from several fixes may
		// therefore arrive in any order.
		new Thread() {
			@Override
			public void run() {
				String address = null;
				try {
					List<Address> list = new Geocoder(getApplicationContext(), Locale.getDefault())
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						Address a = list.get(0);
						StringBuilder sb = new StringBuilder();
						// getMaxAddressLineIndex is inclusive, and it is -1 when there are no
						// lines, which gives an empty string. Lines are joined with no separator.
						for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
							sb.append(a.getAddressLine(i));
						}
						address = sb.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (address != null) {
					// The address is passed to the handler so the EditText is changed only on the
					// UI thread. A failed lookup posts nothing.
					getmHandler().obtainMessage(MSG_ADDRESS, address).sendToTarget();
				}
			}
		}.start();
	}

	private void send() {
		if (mLocation == null) {
			showToast(R.string.mobark_location_not_yet);
			return;
		}
		String address = mAddress.getText().toString().trim();
		String name = mName.getText().toString().trim();
		Intent data = new Intent();
		data.putExtra("lat", mLocation.getLatitude());
		data.putExtra("lng", mLocation.getLongitude());
		// An empty name falls back to the address, and both may be empty.
		data.putExtra("name", TextUtils.isEmpty(name) ? address : name);
		data.putExtra("address", address);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops every update registered in locate. When permission was missing, nothing was
		// registered.
		mLocationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void initHandler(Message msg) {
		// The address field is filled only while it is empty. Neither the user's own text nor an
		// earlier lookup is overwritten by later fixes.
		if (msg.what == MSG_ADDRESS && TextUtils.isEmpty(mAddress.getText())) {
			mAddress.setText((String) msg.obj);
		}
	}

	@Override
	public void initLayout() {
		// Only the layout is set here. onCreate looks up the views afterwards.
		setContentView(R.layout.mobark_activity_location);
	}
}
