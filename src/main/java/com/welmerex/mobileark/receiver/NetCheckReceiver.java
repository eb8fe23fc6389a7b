/*
 * Turns each connectivity broadcast into one of two app broadcasts through the static
 * checkNetWork, which other code can also call directly. A missing ConnectivityManager or no
 * active network counts as disconnected.
 */
package com.welmerex.mobileark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welmerex.im.yuntx.YuntxConstant;

/**
 * 网络状态检查：网络断开时记下 IM 网络中断并广播 "im_isnetbroken"；网络可用时广播
 * "im_isnetconnect"（IM 重新连上后由 IM 模块清除中断标记）。
 */
public class NetCheckReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		checkNetWork(context);
	}

	public static void checkNetWork(Context context) {
		if (context == null) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		Intent intent = new Intent();
		if (info != null && info.isConnected()) {
			intent.setAction("im_isnetconnect");
		} else {
			// Only ever set to true here; this class never clears it on reconnect.
			YuntxConstant.isnetbroken = true;
			intent.setAction("im_isnetbroken");
		}
		context.sendBroadcast(intent);
	}
}
