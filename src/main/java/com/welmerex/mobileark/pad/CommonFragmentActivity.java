package com.welmerex.mobileark.pad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welmerex.mobileark.ui.activity.more.SettingActivity;

/**
 * Opens one of the pad's common pages, chosen by the "type_fragment" extra (the ordinal of
 * TYPE_FRAGMENT_ACTIVITY). The server settings page is shared with the phone.
 */
public class CommonFragmentActivity extends FragmentActivity {

	public enum TYPE_FRAGMENT_ACTIVITY {
		ACTIVITY_SETTING
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int ordinal = getIntent().getIntExtra("type_fragment", -1);
		if (ordinal == TYPE_FRAGMENT_ACTIVITY.ACTIVITY_SETTING.ordinal()) {
			Intent it = new Intent(this, SettingActivity.class);
			if (getIntent().getExtras() != null) {
				it.putExtras(getIntent().getExtras());
			}
			// Reached from the login page of a pad.
			it.putExtra("fromLogin", true);
			startActivity(it);
		}
		finish();
	}
}
