package com.welmerex.im.fhim;

import com.welmerex.mobileark.model.Global;
import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.service.store.IMStoreService;

/**
 * Starts the FHIM client: the IM store (with its connection layer) and the listener that turns
 * store events into stored messages and notices; logs in through FhImloginUtil.
 */
public class MyFhImCoreHelper {

    private static MyFhImCoreHelper sInstance;

    private MyFhImCoreHelper() {
    }

    public static synchronized MyFhImCoreHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MyFhImCoreHelper();
        }
        return sInstance;
    }

    /** Creates the IM store once and registers the message listener with it. */
    public void initImSdk() {
        SystemConfig.instance().init(Global.getInstance().getContext());
        IMStoreService.init(Global.getInstance().getContext());
        IMStoreService.instance.addListener(FhimMessageListener.mStoreEventListener);
    }

    /** Logs the current account in to the IM server. */
    public void imLogin() {
        if (IMStoreService.instance == null) {
            initImSdk();
        }
        FhImloginUtil.getInstance().login();
    }
}
