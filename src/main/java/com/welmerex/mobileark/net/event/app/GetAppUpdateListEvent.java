/*
 * Builds a GETAPPUPDATELIST request. Its headers also carry the network type, client IP and Wi-Fi
 * SSID, read through the stored Context each time the headers are built. The body lists apps under
 * applications, using either the list given to the constructor or
 * AppUtils.getAllAppDataInfo(false). Unlike the list requests, apps waiting to install are not all
 * dropped: an Android one already flagged isInstalled is still reported.
 */
package com.welmerex.mobileark.net.event.app;

import android.content.Context;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;

public class GetAppUpdateListEvent extends BaseRequest {
    private Context context;
    /**
     * Null makes the body gather the device's apps itself at build time.
     */
    private List<AppDataInfo> appslist = null;

    public GetAppUpdateListEvent(Context context) {
        super(12312);
        this.context = context;
    }

    /**
     * Keeps the caller's list reference, not a copy. Changes made to that list before the body is
     * built are therefore sent.
     */
    public GetAppUpdateListEvent(Context context, List<AppDataInfo> applist) {
        super(12312);
        this.context = context;
        this.appslist = applist;
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "GETAPPUPDATELIST"));
        // The network values are read when the headers are built, not at construction, so they
        // reflect the state at send time.
        headList.add(new BasicHeader("network", NetworkUtil.getCurrentNetwork(context)));
        headList.add(new BasicHeader("clientip", NetworkUtil.getClientIp(context)));
        headList.add(new BasicHeader("ssid", NetworkUtil.getWifiSSID(context)));
        return headList;

    }

    @Override
    public String getHttpReqBody() {

        super.getHttpReqBody();
        try {
            json.put("version", "3.0");
            List<AppDataInfo> applist = null;
            if (appslist != null) {
                applist = appslist;
            } else {
                applist = AppUtils.getAllAppDataInfo(false);
            }
            JSONArray apparr = new JSONArray();
            if (applist != null) {
                for (AppDataInfo info : applist) {
                    // The client's own app is never reported, whatever its install state.
                    if (!info.isSelfApp()) {
                        // For an app not waiting to install, a missing Android MD5 is filled from
                        // AppManager before the entry is added.
                        if (!info.waitInstall) {
                            if (info.isAndroid() && StringUtils.isEmpty(info.currentAppInstalledMd5)) {
                                AppDataInfo app = AppManager.getInstance().getApp(info.appid_, info.apptype);
                                if (app != null) {
                                    info.currentAppInstalledMd5 = app.currentAppInstalledMd5;
                                }
                            }
                            apparr.put(info.toJsonObject());
                        } else {
                            // A waiting app is sent only if it is Android and isInstalled is true.
                            // A waiting app with isInstalled false, or a waiting non-Android app,
                            // is omitted.
                            if (info.isAndroid() && info.isInstalled) {
                                if (StringUtils.isEmpty(info.currentAppInstalledMd5)) {
                                    AppDataInfo app = AppManager.getInstance().getApp(info.appid_, info.apptype);
                                    if (app != null) {
                                        info.currentAppInstalledMd5 = app.currentAppInstalledMd5;
                                    }
                                }
                                apparr.put(info.toJsonObject());
                            }

                        }
                    }
                }
            }
            // An empty array is sent when nothing qualifies.
            json.put("applications", apparr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is logged before it is returned.
        Log.d("GetAppUpdateListEvent:", json.toString());
        return json.toString();

    }
}
