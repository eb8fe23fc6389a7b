/*
 * Builds a paged GETAPPLIST request whose body reports the device's apps in an applications array.
 * The apps come from AppManager's widget list when it is non-empty, or else from
 * AppUtils.getAllAppDataInfo(false). Building the body may fill a missing installed MD5 into the
 * shared app records it reads.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;

public class GetAppListEvent extends BaseRequest {
    /**
     * Sent as appindex and size. With the defaults, the first request asks for index 1 with 10
     * entries.
     */
    public int pageIndex = 1;
    public int pageSize = 10;

    public GetAppListEvent() {
        super(12307);
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "GETAPPLIST"));
        return headList;

    }

    @Override
    public String getHttpReqBody() {

        super.getHttpReqBody();
        try {
            json.put("version", "3.0");
            json.put("appindex", pageIndex);
            json.put("size", pageSize);
            JSONArray apparr = new JSONArray();
            List<AppDataInfo> applist = null;
            // The widget list wins whenever it holds at least one entry. Only an empty widget list
            // falls back to AppUtils.
            if (AppManager.getInstance().getmAllWidgets().size() > 0) {
                applist = AppManager.getInstance().getmAllWidgets();
            } else {
                applist = AppUtils.getAllAppDataInfo(false);
            }
            if (applist != null) {
                for (AppDataInfo info : applist) {
                    // The client's own app and any app marked waitInstall are skipped. For
                    // example, an app mid-install is not reported until that flag clears.
                    if (!info.isSelfApp() && !info.waitInstall) {
                        // A missing MD5 on an Android entry is filled from the AppManager record
                        // for the same id and type. If no record is found, the entry is sent
                        // unchanged.
                        if (info.isAndroid() && StringUtils.isEmpty(info.currentAppInstalledMd5)) {
                            AppDataInfo app = AppManager.getInstance().getApp(info.appid_, info.apptype);
                            if (app != null) {
                                info.currentAppInstalledMd5 = app.currentAppInstalledMd5;
                            }
                        }
                        apparr.put(info.toJsonObject());
                    }
                }
            }
            // The applications key is present even when the array is empty.
            json.put("applications", apparr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();

    }
}
