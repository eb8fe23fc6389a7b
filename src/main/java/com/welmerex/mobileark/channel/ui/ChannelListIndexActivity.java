/*
 * The same followed-channel list as ChannelListActivity, opened through actionStart for a result
 * under the caller's requestCode.
 */
package com.welmerex.mobileark.channel.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * 通讯录里的订阅号入口：已关注的频道列表（同 ChannelListActivity）。
 */
public class ChannelListIndexActivity extends ChannelListActivity {

	public static void actionStart(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ChannelListIndexActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
}
