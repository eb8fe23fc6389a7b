package com.welmerex.mobileark.ui.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mplus.R;

/**
 * Fingerprint check. Without extras it is the lock screen shown when the app comes back: a
 * matching finger closes it; it cannot be left with back, and after too many failures only a new
 * login with the password remains. With "OpenFingerprintLock" or "CancelFingerprintLock" it
 * confirms switching the fingerprint lock on or off and returns RESULT_OK with the same extra and
 * "FINGERPRINTLOCKSET" true when the finger matched. The finger is read by the system's
 * fingerprint service.
 */
public class FingerprintCheckActivity extends BaseActivity {

	private static final int MAX_TIMES = 5;

	private FingerprintManager mFingerprintManager;
	private CancellationSignal mCancel;
	private int mFailures;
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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mFingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startIdentify();
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelIdentify();
	}

	private void cancelIdentify() {
		if (mCancel != null) {
			mCancel.cancel();
			mCancel = null;
		}
	}

	/** Reads fingers until one matches or MAX_TIMES did not match. */
	private void startIdentify() {
		boolean usable;
		try {
			usable = mFingerprintManager != null && mFingerprintManager.isHardwareDetected()
					&& mFingerprintManager.hasEnrolledFingerprints();
		} catch (SecurityException e) {
			usable = false;
		}
		if (!usable) {
			mStatus.setText(R.string.mobark_fingerprint_unavailable);
			return;
		}
		if (mFailures >= MAX_TIMES) {
			mStatus.setText(R.string.mobark_fingerprint_failed);
			return;
		}
		cancelIdentify();
		mStatus.setText(R.string.mobark_fingerprint_touch);
		final CancellationSignal signal = new CancellationSignal();
		mCancel = signal;
		mFingerprintManager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
			@Override
			public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
				mCancel = null;
				onMatched();
			}

			@Override
			public void onAuthenticationFailed() {
				mFailures++;
				if (mFailures >= MAX_TIMES) {
					cancelIdentify();
					mStatus.setText(R.string.mobark_fingerprint_failed);
				} else {
					mStatus.setText(getString(R.string.mobark_fingerprint_not_match, MAX_TIMES - mFailures));
				}
			}

			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				if (mCancel == signal) {
					mCancel = null;
				}
				if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
					mStatus.setText(R.string.mobark_fingerprint_failed);
				}
			}
		}, null);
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
		cancelIdentify();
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
