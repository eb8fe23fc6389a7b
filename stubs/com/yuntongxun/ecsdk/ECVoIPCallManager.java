// Stand-in for the Yuntongxun ECSDK (not served by any registry): com.yuntongxun.ecsdk.ECVoIPCallManager.
// It places no call and carries no media: it keeps the calls the app makes and reports each step the
// app takes on them (made: PROCEEDING, accepted: ANSWERED, rejected or released: RELEASED) to the
// call listener on the main thread.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ECVoIPCallManager {

    public enum CallType { VOICE, VIDEO }

    public enum ECCallState { ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_FAILED, ECCALL_RELEASED }

    public static class VoIPCall {
        public String callId;
        public ECCallState callState;
        public int reason;
    }

    public interface OnVoIPListener {
        void onCallEvents(VoIPCall voipCall);
    }

    private volatile OnVoIPListener listener;
    private final Set<String> calls = new HashSet<String>();

    ECVoIPCallManager() {
    }

    public void setOnVoIPCallListener(OnVoIPListener listener) {
        this.listener = listener;
    }

    /** Returns the new call's id, or null without a callee. */
    public synchronized String makeCall(CallType type, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        String callId = UUID.randomUUID().toString();
        calls.add(callId);
        notify(callId, ECCallState.ECCALL_PROCEEDING, 0);
        return callId;
    }

    public synchronized void acceptCall(String callId) {
        if (calls.contains(callId)) {
            notify(callId, ECCallState.ECCALL_ANSWERED, 0);
        }
    }

    public synchronized void rejectCall(String callId, int reason) {
        if (calls.remove(callId)) {
            notify(callId, ECCallState.ECCALL_RELEASED, reason);
        }
    }

    public synchronized void releaseCall(String callId) {
        if (calls.remove(callId)) {
            notify(callId, ECCallState.ECCALL_RELEASED, 0);
        }
    }

    private void notify(String callId, ECCallState state, int reason) {
        final VoIPCall call = new VoIPCall();
        call.callId = callId;
        call.callState = state;
        call.reason = reason;
        ECDevice.post(new Runnable() {
            public void run() {
                OnVoIPListener l = listener;
                if (l != null) {
                    l.onCallEvents(call);
                }
            }
        });
    }
}
