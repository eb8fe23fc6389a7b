package com.welmerex.mobileark.ui.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mplus.R;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

/**
 * Fingerprint check. Without extras it is the lock screen shown when the app comes back: a
 * matching finger closes it; it cannot be left with back, and after too many failures only a new
 * login with the password remains. With "OpenFingerprintLock" or "CancelFingerprintLock" it
 * confirms switching the fingerprint lock on or off and returns RESULT_OK with the same extra and
 * "FINGERPRINTLOCKSET" true when the finger matched.
 */
public class FingerprintCheckActivity extends BaseActivity {

	private static final int MAX_TIMES = 5;

	private FingerprintIdentify mFingerprintIdentify;
	private TextView mStatus;
	private View mPasswordLogin;
	private boolean mSettingMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		mSettingMode = getIntent().getBooleanExtra("OpenFingerprintLock", false)
				|| getIntent().getBooleanExtra("CancelFingerprintLock", false);
		setTitle(R.string.mobark_fingerprint_title);
		if (!mSettingMode && backImage != null) {
			backImage.setVisibility(View.GONE);
		}
		mStatus = (TextView) findViewById(R.id.mobark_fingerprint_status);
		mPasswordLogin = findViewById(R.id.mobark_fingerprint_password_login);
		mPasswordLogin.setVisibility(mSettingMode ? View.GONE : View.VISIBLE);
		mPasswordLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPasswordLogin();
			}
		});
		mFingerprintIdentify = new FingerprintIdentify(getApplicationContext(),
				new BaseFingerprint.FingerprintIdentifyExceptionListener() {
					@Override
					public void onCatchException(Throwable exception) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		startIdentify();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFingerprintIdentify.cancelIdentify();
	}

	private void startIdentify() {
		if (!mFingerprintIdentify.isHardwareEnable() || !mFingerprintIdentify.isRegisteredFingerprint()) {
			mStatus.setText(R.string.mobark_fingerprint_unavailable);
			return;
		}
		mStatus.setText(R.string.mobark_fingerprint_touch);
		mFingerprintIdentify.startIdentify(MAX_TIMES, new BaseFingerprint.IdentifyListener() {
			@Override
			public void onSucceed() {
				onMatched();
			}

			@Override
			public void onNotMatch(int availableTimes) {
				mStatus.setText(getString(R.string.mobark_fingerprint_not_match, availableTimes));
			}

			@Override
			public void onFailed(boolean isDeviceLocked) {
				mStatus.setText(R.string.mobark_fingerprint_failed);
			}

			@Override
			public void onStartFailedByDeviceLocked() {
				mStatus.setText(R.string.mobark_fingerprint_failed);
			}
		});
	}

	private void onMatched() {
		if (mSettingMode) {
			Intent data = new Intent();
			data.putExtra("OpenFingerprintLock", getIntent().getBooleanExtra("OpenFingerprintLock", false));
			data.putExtra("CancelFingerprintLock", getIntent().getBooleanExtra("CancelFingerprintLock", false));
			data.putExtra("FINGERPRINTLOCKSET", true);
			setResult(Activity.RESULT_OK, data);
		}
		finish();
	}

	private void toPasswordLogin() {
		mFingerprintIdentify.cancelIdentify();
		Intent it = new Intent(this, LoginActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(it);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !mSettingMode) {
			// The lock cannot be stepped over: back only leaves the app.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_fingerprint_check);
	}
}
