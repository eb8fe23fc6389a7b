package com.welmerex.mobileark.ui.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Verification of a new mobile number for the logged-in account (type "phone_modify"): the same
 * steps as PhoneBindActivity.
 */
public class PhoneValidateActivity extends PhoneBindActivity {

	public static void actionStart(Context context, String title, String type) {
		Intent it = new Intent(context, PhoneValidateActivity.class);
		it.putExtra("title", title);
		it.putExtra("type", type);
		context.startActivity(it);
	}
}
