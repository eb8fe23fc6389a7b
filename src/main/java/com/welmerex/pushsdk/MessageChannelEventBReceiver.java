package com.welmerex.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.pushsdk.utils.Log;

/**
 * Receives the events of the push channel, which PushManager broadcasts to the app's own
 * package: a pass-through message (ACTION_MESSAGE), a notification shown (ACTION_ARRIVED) or
 * clicked (ACTION_CLICKED); the PushMessage travels in the extra "pushmessage". Subclasses
 * override the callbacks.
 */
public class MessageChannelEventBReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE = ".pushsdk.action.MESSAGE";
	public static final String ACTION_ARRIVED = ".pushsdk.action.NOTIFICATION_ARRIVED";
	public static final String ACTION_CLICKED = ".pushsdk.action.NOTIFICATION_CLICKED";
	public static final String EXTRA_MESSAGE = "pushmessage";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		Object extra = intent.getSerializableExtra(EXTRA_MESSAGE);
		if (!(extra instanceof PushMessage)) {
			return;
		}
		PushMessage message = (PushMessage) extra;
		String pkg = context.getPackageName();
		String action = intent.getAction();
		if ((pkg + ACTION_MESSAGE).equals(action)) {
			onReceivePassThroughMessage(context, message);
		} else if ((pkg + ACTION_ARRIVED).equals(action)) {
			onNotificationMessageArrived(context, message);
		} else if ((pkg + ACTION_CLICKED).equals(action)) {
			onNotificationMessageClicked(context, message);
		}
	}

	public void onReceivePassThroughMessage(Context context, PushMessage message) {
		Log.d("push message from " + message.getFrom());
	}

	public void onNotificationMessageArrived(Context context, PushMessage message) {
		Log.d("push notification arrived from " + message.getFrom());
	}

	public void onNotificationMessageClicked(Context context, PushMessage message) {
		Log.d("push notification clicked from " + message.getFrom());
	}
}
