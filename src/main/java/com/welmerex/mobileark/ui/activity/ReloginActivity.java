package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.welmerex.mplus.R;

/**
 * Shown when the automatic login at start-up failed without an answer from the server (no
 * network, server down). It offers to try again, which runs the start-up again with the same
 * extras, or to go to the login page.
 */
public class ReloginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobark_relogin_title);
		if (backImage != null) {
			backImage.setVisibility(View.GONE);
		}
		findViewById(R.id.mobark_relogin_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(WelcomeActivity.class);
			}
		});
		findViewById(R.id.mobark_relogin_tologin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(LoginActivity.class);
			}
		});
	}

	private void open(Class<?> target) {
		Intent it = new Intent(this, target);
		if (getIntent() != null && getIntent().getExtras() != null) {
			it.putExtras(getIntent().getExtras());
		}
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// There is nothing behind this screen to go back to.
			QuitAppDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_relogin);
	}
}
