/*
 * Holds two static Handlers that the IM listener posts message codes to. resendHand triggers
 * message resend and group list refresh, and mToastHandler shows toasts and broadcasts the
 * "com.fh.im.notice" refresh action. Some cases chain: RefreshNotice re-posts RefreshNotice2, and
 * RefreshNotice4 starts a notice deletion with RefreshNotice3 and mToastHandler as arguments.
 */
package com.welmerex.im.fhim;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.YuntxImUtil;

public class FhimMessageListenerHandlers {
    @SuppressLint("HandlerLeak")
    public static Handler resendHand = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FhimMessageListener.ResandMessage://重新发送消息
                    MessageManger.getInstance().reSendMessage();
                    break;


                case FhimMessageListener.GetAllGroupAnddelNotice:
                    // Runs synchronously on this handler's thread, unlike the GetAllGroup case
                    // below.
                    FhGroupManger.getInstance().getAllGroupOnly();
                    break;

                case FhimMessageListener.GetAllGroup:
                    // The full group fetch runs on a new thread with a null handler and a null
                    // refresh id, so no result is posted back to a caller.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FhGroupManger.getInstance().getAllGroup(null,null);
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public static Handler mToastHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String tip = "";
            switch (msg.what) {
                case FhimMessageListener.ShowToastMessage:
                    // msg.obj must be a String; any other type makes this cast throw.
                    tip = (String) msg.obj;
                    Toast.makeText(
                            Global.getInstance().getContext(),
                            tip, Toast.LENGTH_LONG).show();
                    break;
                case FhimMessageListener.RefreshNotice:
                    // A delay of 0 still queues RefreshNotice2 behind messages that are already
                    // waiting, so the broadcast happens on a later pass of the loop.
                    mToastHandler.sendEmptyMessageDelayed(FhimMessageListener.RefreshNotice2, 0);
                    break;
                case FhimMessageListener.RefreshNotice2:
                    Intent intent1 = new Intent();
                    intent1.setAction("com.fh.im.notice");
                    YuntxImUtil.mContext.sendBroadcast(intent1);
                    break;

                case FhimMessageListener.RefreshNotice3:
                    Intent intent3 = new Intent();
                    intent3.setAction("com.fh.im.notice");
                    YuntxImUtil.mContext.sendBroadcast(intent3);
                    // After the broadcast, this passes false to getOffMessageStartOrEnd, which
                    // closes the offline-message phase.
                    FhimMessageListener.getOffMessageStartOrEnd(false);
                    break;
                case FhimMessageListener.RefreshNotice4:
                    FhimMessageListener.getAllGroupAnddelNotice();
                    // Fetches groups first, then passes RefreshNotice3 and this handler as
                    // arguments to the delete call for the fixed session id.
                    YuntxMsgManger.getInstance(Global.getInstance().getContext()).delNoticeMsgBySessionid("wozhishiyigeceshi", true, FhimMessageListener.RefreshNotice3, mToastHandler, 0);
                    break;

            }
        }
    };
}
