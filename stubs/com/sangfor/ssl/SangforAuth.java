// Stand-in for the Sangfor SSL VPN SDK (com.sangfor.ssl; not served by any registry). The VPN is
// not rebuilt: no tunnel can be opened, so the status stays 0 (not started), and vpnInit/vpnLogin
// answer false and tell the delegate, on the main thread, that init (-2) or login (-1) failed,
// with vpnGeterr() saying why.
package com.sangfor.ssl;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SangforAuth {
    private static final String NO_VPN = "VPN service not available";
    private static final SangforAuth INSTANCE = new SangforAuth();

    private volatile IVpnDelegate delegate;
    private volatile int mode;

    private SangforAuth() {
    }

    public static SangforAuth getInstance() {
        return INSTANCE;
    }

    public void init(Application app, Context context, IVpnDelegate delegate, int mode) throws SFException {
        this.delegate = delegate;
        this.mode = mode;
    }

    /** Parameters for vpnLogin, which cannot log in here. */
    public void setLoginParam(String key, String value) {
    }

    public boolean vpnInit(long host, int port) {
        report(-2);
        return false;
    }

    public boolean vpnLogin(int authType) {
        report(-1);
        return false;
    }

    /** 0: not started. */
    public int vpnQueryStatus() {
        return 0;
    }

    public boolean vpnLogout() {
        return true;
    }

    /** The mode given to init. */
    public int getModuleUsed() {
        return mode;
    }

    public String vpnGeterr() {
        return NO_VPN;
    }

    /** The result of the system VPN permission screen, which is never shown here. */
    public void onActivityResult(int requestCode, int resultCode) {
    }

    private void report(final int result) {
        final IVpnDelegate d = delegate;
        if (d != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    d.vpnCallback(result, 0);
                }
            });
        }
    }
}
