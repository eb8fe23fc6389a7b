// Stand-in for the Huawei HMS push SDK (com.huawei.hms; not served by any registry): the receiver
// the app's push receiver extends. Push is not rebuilt: no HMS broadcast arrives, so onReceive has
// nothing to hand on, and the default handlers take no action.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event { NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /** False: the message was not handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
