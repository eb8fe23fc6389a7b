// Stand-in for the Yuntongxun ECSDK (not served by any registry): com.yuntongxun.ecsdk.ECDevice.
// A local calling service: it reaches no Yuntongxun server and places no call. Its calls are
// accepted and the listeners are answered on the main thread, as the SDK does, with the state the
// caller asked for (initialized, connected, profile saved, logged out).
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ECDevice {

    public enum ECConnectState { CONNECT_SUCCESS, CONNECT_FAILED }

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    private static final int SUCCESS = 200;
    private static volatile boolean initialized;
    private static OnECDeviceConnectListener connectListener;
    private static int personInfoVersion;
    private static final ECVoIPCallManager callManager = new ECVoIPCallManager();
    private static final ECVoIPSetupManager setupManager = new ECVoIPSetupManager();

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initial(Context context, final InitListener listener) {
        post(new Runnable() {
            public void run() {
                initialized = true;
                listener.onInitialized();
            }
        });
    }

    public static ECVoIPCallManager getECVoIPCallManager() {
        return callManager;
    }

    public static ECVoIPSetupManager getECVoIPSetupManager() {
        return setupManager;
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        connectListener = listener;
    }

    /** The SDK opens this on an incoming call; no call comes in here, so it is not kept. */
    public static void setPendingIntent(PendingIntent intent) {
    }

    /** The login is accepted: the connect listener hears CONNECT_SUCCESS (code 200). */
    public static void login(ECInitParams params) {
        post(new Runnable() {
            public void run() {
                OnECDeviceConnectListener listener = connectListener;
                if (listener != null) {
                    listener.onConnectState(ECConnectState.CONNECT_SUCCESS, error(SUCCESS));
                }
            }
        });
    }

    public static void setPersonInfo(PersonInfo info, final ECChatManager.OnSetPersonInfoListener listener) {
        final int version = ++personInfoVersion;
        post(new Runnable() {
            public void run() {
                listener.onSetPersonInfoComplete(error(SUCCESS), version);
            }
        });
    }

    /** Notifications come from the SDK's own messages, and there are none here. */
    public static void setNotifyOptions(ECNotifyOptions options) {
    }

    public static void logout(final OnLogoutListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onLogout();
            }
        });
    }

    static ECError error(int code) {
        ECError error = new ECError();
        error.errorCode = code;
        return error;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
