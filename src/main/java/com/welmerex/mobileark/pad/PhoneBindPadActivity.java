package com.welmerex.mobileark.pad;

import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.ui.activity.PhoneBindActivity;

/**
 * The code-by-SMS page of a pad (SMS login, forgotten password): the same steps as on a phone.
 */
public class PhoneBindPadActivity extends PhoneBindActivity {

	public static void actionStart(Context context, String title, String type, String loginId) {
		Intent it = new Intent(context, PhoneBindPadActivity.class);
		it.putExtra("title", title);
		it.putExtra("type", type);
		it.putExtra("loginid", loginId);
		context.startActivity(it);
	}
}
