package com.welmerex.mobileark.pad;

import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.ui.activity.more.MinePersonInfoActivity;

/**
 * The user's own profile on a pad: the same page as on a phone.
 */
public class UserInfoPadActivity extends MinePersonInfoActivity {

	public static void actionStart(Context context) {
		Intent it = new Intent(context, UserInfoPadActivity.class);
		if (!(context instanceof android.app.Activity)) {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(it);
	}
}
