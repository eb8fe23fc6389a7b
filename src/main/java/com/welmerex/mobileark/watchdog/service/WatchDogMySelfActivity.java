package com.welmerex.mobileark.watchdog.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.security.MessageDigest;

/**
 * The gesture lock ("hand lock").
 * <ul>
 * <li>Without extras it is the lock screen shown when the app comes back after the lock
 * interval: the stored gesture closes it; back only leaves the app; after five wrong gestures, or
 * with "forgot the gesture", the gesture lock is switched off and only a new login with the
 * password remains.</li>
 * <li>"openHandLock": a new gesture is drawn twice; returns RESULT_OK with "HASPWDSET" true when
 * it was stored, false when the screen was left.</li>
 * <li>"IsFirstLogin": the offer after a login to set the gesture lock; it is switched on once the
 * gesture is stored. It can be skipped unless the policy forces the lock.</li>
 * <li>"modifyHandPw": the stored gesture, then a new one twice.</li>
 * </ul>
 * The gesture is stored as its SHA-256 under "password" and in the account file.
 */
public class WatchDogMySelfActivity extends BaseActivity {

	private static final int MIN_POINTS = 4;
	private static final int MAX_TIMES = 5;

	private static final int MODE_UNLOCK = 0;
	private static final int MODE_SET = 1;
	private static final int MODE_MODIFY = 2;

	private int mMode;
	private boolean mFirstLogin;
	private boolean mOldVerified;
	private String mFirstPattern;
	private int mLeftTimes = MAX_TIMES;
	private SharedPreferencesHelper sph;
	private TextView mTip;
	private GesturePatternView mPatternView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setSwipeBackEnable(false);
		sph = SharedPreferencesHelper.getInstance(getApplicationContext());
		mFirstLogin = getIntent().getBooleanExtra("IsFirstLogin", false);
		if (getIntent().getBooleanExtra("openHandLock", false) || mFirstLogin) {
			mMode = MODE_SET;
		} else if (getIntent().getBooleanExtra("modifyHandPw", false)) {
			mMode = MODE_MODIFY;
		} else {
			mMode = MODE_UNLOCK;
		}
		setTitle(R.string.mobark_gesture_title);
		if (backImage != null && (mMode == MODE_UNLOCK || (mFirstLogin && GlobalSet.ISPWDFORCED))) {
			backImage.setVisibility(View.GONE);
		}
		mTip = (TextView) findViewById(R.id.mobark_gesture_tip);
		mPatternView = (GesturePatternView) findViewById(R.id.mobark_gesture_pattern);
		mPatternView.setOnPatternListener(new GesturePatternView.OnPatternListener() {
			@Override
			public void onPatternDetected(String pattern) {
				onPattern(pattern);
			}
		});
		View forget = findViewById(R.id.mobark_gesture_forget);
		forget.setVisibility(mMode == MODE_SET ? View.GONE : View.VISIBLE);
		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPasswordLogin();
			}
		});
		View skip = findViewById(R.id.mobark_gesture_skip);
		skip.setVisibility(mFirstLogin && !GlobalSet.ISPWDFORCED ? View.VISIBLE : View.GONE);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (mMode == MODE_SET) {
			mTip.setText(R.string.mobark_gesture_draw_new);
		} else if (mMode == MODE_MODIFY) {
			mTip.setText(R.string.mobark_gesture_draw_old);
		} else {
			mTip.setText(R.string.mobark_gesture_draw);
		}
	}

	private void onPattern(String pattern) {
		if (mMode == MODE_SET || (mMode == MODE_MODIFY && mOldVerified)) {
			setPattern(pattern);
		} else if (isStoredPattern(pattern)) {
			if (mMode == MODE_UNLOCK) {
				finish();
			} else {
				mOldVerified = true;
				mPatternView.clear();
				mTip.setText(R.string.mobark_gesture_draw_new);
			}
		} else {
			mLeftTimes--;
			if (mLeftTimes <= 0) {
				showToast(R.string.mobark_gesture_relogin);
				toPasswordLogin();
				return;
			}
			mPatternView.showError();
			mTip.setText(getString(R.string.mobark_gesture_wrong, mLeftTimes));
		}
	}

	/** The new gesture: drawn a first time, then again the same. */
	private void setPattern(String pattern) {
		if (pattern.length() < MIN_POINTS) {
			mPatternView.showError();
			mTip.setText(getString(R.string.mobark_gesture_too_short, MIN_POINTS));
			return;
		}
		if (mFirstPattern == null) {
			mFirstPattern = pattern;
			mPatternView.clear();
			mTip.setText(R.string.mobark_gesture_draw_again);
		} else if (mFirstPattern.equals(pattern)) {
			String stored = hash(pattern);
			sph.putString("password", stored);
			Global.getInstance().changeGesturesPassword(stored);
			if (mFirstLogin) {
				sph.putBoolean("isOpenHandLock", true);
			}
			Intent data = new Intent();
			data.putExtra("HASPWDSET", true);
			setResult(Activity.RESULT_OK, data);
			showToast(R.string.mobark_gesture_set_ok);
			finish();
		} else {
			mFirstPattern = null;
			mPatternView.showError();
			mTip.setText(R.string.mobark_gesture_mismatch);
		}
	}

	private boolean isStoredPattern(String pattern) {
		String stored = sph.getString("password", "");
		return stored != null && stored.length() > 0 && stored.equals(hash(pattern));
	}

	/** The gesture lock is switched off and the user logs in again with the password. */
	private void toPasswordLogin() {
		Utils.deleteGestruePwd(this);
		sph.putBoolean("isOpenHandLock", false);
		Utils.doRelogin(this);
		finish();
	}

	private static String hash(String pattern) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] bytes = digest.digest(pattern.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onBackPressed() {
		if (mMode == MODE_UNLOCK || (mFirstLogin && GlobalSet.ISPWDFORCED)) {
			// The lock cannot be stepped over: back only leaves the app.
			moveTaskToBack(true);
			return;
		}
		if (mMode == MODE_SET && !mFirstLogin) {
			Intent data = new Intent();
			data.putExtra("HASPWDSET", false);
			setResult(Activity.RESULT_OK, data);
		}
		super.onBackPressed();
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_watchdog);
	}
}
