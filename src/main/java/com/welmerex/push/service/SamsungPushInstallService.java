/*
 * Acts on a pushed app command carried as a PushAppInstall in the intent's "data" extra. An
 * install sends a download-url request through BaseService and counts it in pendingUrlRequests.
 * The reply comes back through initHandler, which starts the app download when the server reports
 * success with a url, then lowers the count. An uninstall goes straight to the MDM agent. The
 * service stops when the count is zero, either right after a start command that sent nothing or
 * after the last reply.
 */
package com.welmerex.push.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.net.event.app.GetAppDownloadUrlForPushEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.GetAppDownloadUrlForPushRsp;
import com.welmerex.push.util.PushAppInstall;
import com.dramebex.esn.EsnUtils;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * Handles one pushed install or uninstall per start command, then asks to stop once no
 * download-url response is still pending.
 */
public class SamsungPushInstallService extends BaseService {
	
	private static final String TAG = SamsungPushInstallService.class.getSimpleName();

    /**
     * Holds only the latest install command, so when url requests overlap, each reply uses this
     * appid.
     */
    PushAppInstall appPush = null;

    /**
     * Counts requests sent but not yet answered; stopping waits for this to reach zero.
     */
    private int pendingUrlRequests = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // super runs first because it creates the Handler that sendHttpMsg posts replies to.
        int onStartCommand = super.onStartCommand(intent, flags, startId);

        doSamsungAppInstall(intent);
		// Example: an uninstall, or an install with an empty appid, leaves the count at 0 and
		// stops at once; an install that sent a request makes it 1, and stopping waits for the
		// reply.
		if (pendingUrlRequests == 0) {
			stopSelf();
		}
		return onStartCommand;
	}

    /**
	 * Requests the download url for a pushed install, or uninstalls the pushed app.
	 *
	 * @param intent
	 */
	private void doSamsungAppInstall(Intent intent) {
		Serializable serializableExtra = intent
				.getSerializableExtra("data");
		if (serializableExtra != null
				&& serializableExtra instanceof PushAppInstall) {
			PushAppInstall app = (PushAppInstall) serializableExtra;
			if (app.isInstall()) {
				GetAppDownloadUrlForPushEvent appReq = new GetAppDownloadUrlForPushEvent();
				GetAppDownloadUrlForPushRsp appRsp = new GetAppDownloadUrlForPushRsp();
                appPush = app;
				String appid = app.getAppid();
				if (StringUtils.isNotEmpty(appid)) {
					appReq.appid_ = appid;
					appReq.apptype = app.getAppType();
					appReq.esn = EsnUtils.loadESN(this.getApplicationContext());
					pendingUrlRequests++;
					this.sendHttpMsg(appReq, appRsp);
				}
			} else if (app.isUnInstall()) {
				MAEngineManager.getInstance().getMdmAgent().mdmUnInstallApplication(app.getAppid());
			}
		}
	}
	
    @Override
    public void initHandler(Message msg) {
        // Only messages whose what is 1035 are handled; any other number leaves the count
        // unchanged.
        switch (msg.what) {
        case 1035:
            if (msg.obj instanceof GetAppDownloadUrlForPushRsp) {
                GetAppDownloadUrlForPushRsp cir = (GetAppDownloadUrlForPushRsp) msg.obj;
                if (cir.isOK()) {
                    if (cir.downloadurl != null && appPush != null) {
                        AppDataInfo item = new AppDataInfo();
                        item.appid_ = appPush.getAppid();
                        item.serversion_ = "";
                        cir.parseAppDataInfo(item);
                        AppBiz.doDownloadApp(this, item, true, false,
                                false, false);
                    }
                } else{
                    cir.getResultmessage();
                }
            }
            // Runs for every 1035 message, success or failure, and never goes below zero, so the
            // last reply stops the service even when no download starts.
            if (pendingUrlRequests > 0) {
                pendingUrlRequests--;
            }
            if (pendingUrlRequests == 0) {
                stopSelf();
            }
            break;
        }
    }
}
