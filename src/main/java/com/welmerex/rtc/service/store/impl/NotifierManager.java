/*
 * Fans store events out to every registered IMStoreListener, with each call wrapped so one
 * listener's exception is printed and the loop moves on to the next. Connection, login, kickoff,
 * send result, progress, offline, self-status, input, read-by-other and toast events are delivered
 * at once on the calling thread. New-message, dialog, online-status, read-state and group events
 * are wrapped in a Runnable and posted with a 100 ms delay to mDelayedHandler, which runs them on
 * the thread its Looper belongs to. Send results also record the largest known message id in
 * SystemConfig before listeners hear of them.
 */
package com.welmerex.rtc.service.store.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.service.store.IMStoreListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NotifierManager {
    /**
     * Listeners are notified in the order they were added.
     */
    List<IMStoreListener> mListeners = new ArrayList<IMStoreListener>();
    Context mContext;
    public NotifierManager(Context context) {
        mContext = context;
    }

    /**
     * Duplicates are rejected using the listener's equals, so registering the same object twice
     * still gives one callback per event.
     */
    public void addListener(IMStoreListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeListener(IMStoreListener listener) {
        mListeners.remove(listener);
    }

    void notifyConnecting() {
        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_onConnecting();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void notifyConnectResult(boolean connected) {
        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_onConnectResult(connected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void notifyConnectionClosed() {
        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_onConnectionClosed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void notifyLoginResult(int rc, String errmsg) {
        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_onLoginResult(rc, errmsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void notifyKickoff(String reason) {
        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_onKickoff(reason);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each value's ordinal becomes the Message.what of one delayed event kind. handleMessage
     * ignores it and only runs the attached Runnable.
     */
    private enum DelayCode {
        notifyNewMsg,
        notifyDialogChanged,
        notifyOnlineStatusChanged,
        notifyMsgReadedChanged,
        notifyGroupChanged,
    }

    /**
     * Each call posts its own message, so several calls within 100 ms reach listeners separately.
     * The runnable reads the listener list when it runs, not when it was posted.
     */
    public void notifyNewMsg() {
        Message osMsg = Message.obtain();
        osMsg.what = DelayCode.notifyNewMsg.ordinal();
        osMsg.obj = new Runnable() {
            @Override
            public void run() {
                for (IMStoreListener l : mListeners) {
                    try {
                        l.IMStore_onNewMsg();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mDelayedHandler.sendMessageDelayed(osMsg, 100);
    }

    /**
     * The message is captured by the runnable and passed to the one-argument IMStore_onNewMsg
     * overload after the delay. It is tagged with the same what as notifyNewMsg.
     */
    public void notifyNewMsgWithMsg(final IMCommNormalMessage msg) {
        Message osMsg = Message.obtain();
        osMsg.what = DelayCode.notifyNewMsg.ordinal();
        osMsg.obj = new Runnable() {
            @Override
            public void run() {
                for (IMStoreListener l : mListeners) {
                    try {
                        l.IMStore_onNewMsg(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mDelayedHandler.sendMessageDelayed(osMsg, 100);
    }

    /**
     * Runs synchronously on the caller's thread, unlike the delayed new-message events, so
     * progress reaches listeners in call order.
     */
    public void notifyMsgSendProgress(IMCommNormalMessage msg, String taskID, long totalSize, long succeedSize) {
        // succeedSize 512 of totalSize 2048 gives 25. A zero totalSize gives 0.
        // A result over 100 is capped, so listeners see at most 100.
        final int sendpercent = totalSize == 0 ? 0 : (int)(100L * succeedSize / totalSize);
        long pp = sendpercent > 100 ? 100 : sendpercent;
        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_onMsgSendProgress(msg, (int)pp, succeedSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyDialogChanged() {
        Message osMsg = Message.obtain();
        osMsg.what = DelayCode.notifyDialogChanged.ordinal();
        osMsg.obj = new Runnable() {
            @Override
            public void run() {
                for (IMStoreListener l : mListeners) {
                    try {
                        l.IMStore_onDialogChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mDelayedHandler.sendMessageDelayed(osMsg, 100);
    }

    /**
     * Before listeners are told, the message id text is stored as the local maximum message id
     * unless it is "0". Each sent message overwrites the stored value, and it is not compared with
     * the previous one.
     */
    public void notifyMsgSent(IMCommNormalMessage msg, int code, String detail) {
        if(StringUtils.isNotEmpty(""+msg.msgid)&&!"0".equals(""+msg.msgid))
        {
            SystemConfig.instance().setStrConfig(SystemConfig.SysCfgItems.LOCMAX_MESSAGEID, ""+msg.msgid);
        }

        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_onMsgSent(msg, code, detail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or empty array returns at once, so listeners get no callback for it. Otherwise the
     * largest msgid among the entries is stored: ids 5, 12 and 9 store 12. Entries without a msgid
     * are skipped. An entry that is not a JSON object throws ClassCastException out of this method
     * before any listener runs.
     */
    public void notifyMoreMsgSent(IMCommNormalMessage msg, int code, String detail, JsonArray msgs) {
        if(null == msgs || 0 == msgs.size()) return;
        Long maxmid=0L;
        for (int i = 0; i < msgs.size(); i++) {
            JsonObject pa = (JsonObject) msgs.get(i);
            if(pa.has("msgid")) {
                Long mid = pa.get("msgid").getAsLong();
                if(mid>maxmid)
                    maxmid = mid;
            }
        }


        // maxmid stays 0 when no entry carries a msgid, and then nothing is stored.
        if(StringUtils.isNotEmpty(""+maxmid)&&!"0".equals(""+maxmid))
        {
            SystemConfig.instance().setStrConfig(SystemConfig.SysCfgItems.LOCMAX_MESSAGEID, ""+maxmid);
        }
        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_onMoreMsgSent(msg, code, detail, msgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyOnlineStatusChanged() {
        Message osMsg = Message.obtain();
        osMsg.what = DelayCode.notifyOnlineStatusChanged.ordinal();
        osMsg.obj = new Runnable() {
            @Override
            public void run() {
                for (IMStoreListener l : mListeners) {
                    try {
                        l.IMStore_onOnlineStatusChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mDelayedHandler.sendMessageDelayed(osMsg, 100);
    }

    public void notifyMsgReadedChanged() {
        Message osMsg = Message.obtain();
        osMsg.what = DelayCode.notifyMsgReadedChanged.ordinal();
        osMsg.obj = new Runnable() {
            @Override
            public void run() {
                for (IMStoreListener l : mListeners) {
                    try {
                        l.IMStore_onMsgReadedChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mDelayedHandler.sendMessageDelayed(osMsg, 100);
    }
    /**
     * Follows the same delayed path as the no-argument form, with the user id and message id array
     * captured for IMStore_onMsgReadedChanged(uid, msgids). The array is passed by reference, so
     * changes the caller makes to it before the 100 ms delay ends are seen by listeners.
     */
    public void notifyMsgReadedChanged(final int uid, final long msgids[]) {
        Message osMsg = Message.obtain();
        osMsg.what = DelayCode.notifyMsgReadedChanged.ordinal();
        osMsg.obj = new Runnable() {
            @Override
            public void run() {
                for (IMStoreListener l : mListeners) {
                    try {
                        l.IMStore_onMsgReadedChanged(uid, msgids);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mDelayedHandler.sendMessageDelayed(osMsg, 100);
    }

    /**
     * The group id is captured per call, so calls with different ids give separate deliveries
     * after the delay.
     */
    public void notifyGroupChanged(final long groupId) {
        Message osMsg = Message.obtain();
        osMsg.what = DelayCode.notifyGroupChanged.ordinal();
        osMsg.obj = new Runnable() {
            @Override
            public void run() {
                for (IMStoreListener l : mListeners) {
                    try {
                        l.IMStore_onGroupChanged(groupId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mDelayedHandler.sendMessageDelayed(osMsg, 100);
    }

    public void notifyGetOfflineMsgs() {
        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_onGetOfflineMsgs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The caller's list is handed to every listener as the same object.
     */
    public void notifyGetOfflineMsgs(List<IMCommNormalMessage> msgs) {

        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_onGetOfflineMsgs(msgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifySeltStatus(int status, int eqiptype, int forward){

        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_onSelfStatusChange(status, eqiptype, forward);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyMsgInput(int userId, int Duration){
        
        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_onInputStatusChanged(userId, Duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivered at once, unlike notifyMsgReadedChanged(uid, msgids), which passes the same kind of
     * arguments after a 100 ms delay.
     */
    public void notifyOtherRead(int uid, long msgids[]){
        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_onMsgOtherRead(uid, msgids);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void notifyToast(String toastMsg) {
        for (IMStoreListener l : mListeners) {
            try {
                l.IMStore_toastMsg(toastMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //---------------------------------------------
    // for delay message
    //---------------------------------------------
    public Handler mDelayedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler constructor binds to the Looper of the thread that
            // constructed this NotifierManager, so every delayed runnable runs there, and a thread
            // without a Looper throws at construction. A runnable's exception is printed and
            // swallowed here, and the listener loops inside it already catch per listener.
            Runnable r = (Runnable)msg.obj;
            try {
                r.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };
}
