/*
 * Hands each received broadcast to the Handler last passed to setmHander, so the work runs on that
 * Handler's thread; until one is set, or for a null intent, broadcasts are dropped.
 */
package com.welmerex.mobileark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welmerex.mobileark.ui.activity.BaseMainActivity;

/**
 * 主界面的应用安装广播：把广播带来的数据（extra "data"）交给主界面的 Handler。
 * 消息号取 extra "msgno"，缺省为下载应用（BaseMainActivity.GETAPPDOWNURL_MSGNO）。
 */
public class MyBroadCastReceiver extends BroadcastReceiver {

	private Handler mHander;

	public void setmHander(Handler mHander) {
		this.mHander = mHander;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mHander == null || intent == null) {
			return;
		}
		// obtainMessage makes mHander the target, so sendMessage delivers it there.
		Message msg = mHander.obtainMessage();
		msg.what = intent.getIntExtra("msgno", BaseMainActivity.GETAPPDOWNURL_MSGNO);
		msg.obj = intent.getSerializableExtra("data");
		mHander.sendMessage(msg);
	}
}
