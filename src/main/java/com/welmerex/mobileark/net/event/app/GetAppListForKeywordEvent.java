/*
 * Builds a GETAPPLISTFORKEYWORD search request holding the keyword and an applications array of
 * the device's apps. The apps come from AppManager's widget list if it has entries, or else from
 * AppUtils.getAllAppDataInfo(false). No paging values are sent, and missing installed MD5 values
 * are copied into the shared records during the build.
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

public class GetAppListForKeywordEvent extends BaseRequest {
    /**
     * Set once by the constructor and written to the body as given. A null keyword drops the key.
     */
    String keyword;

    public GetAppListForKeywordEvent(String keyword) {
        super(12311);
        this.keyword = keyword;
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "GETAPPLISTFORKEYWORD"));
        return headList;

    }

    @Override
    public String getHttpReqBody() {

        super.getHttpReqBody();
        try {
            json.put("version", "3.0");
            json.put("keyword", keyword);
            JSONArray apparr = new JSONArray();
            List<AppDataInfo> applist = null;
            // The same source choice as the other list requests: the non-empty widget list first,
            // with AppUtils as the fallback.
            if (AppManager.getInstance().getmAllWidgets().size() > 0) {
                applist = AppManager.getInstance().getmAllWidgets();
            } else {
                applist = AppUtils.getAllAppDataInfo(false);
            }
            if (applist != null) {
                for (AppDataInfo info : applist) {
                    // Entries for which isSelfApp() is true, and entries still awaiting install,
                    // are excluded.
                    if (!info.isSelfApp() && !info.waitInstall) {
                        // The write-back to info.currentAppInstalledMd5 persists on the shared
                        // record. A later build then finds the MD5 set and skips the lookup.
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
            // Put after the loop, so an empty or null source list still yields an empty
            // applications array.
            json.put("applications", apparr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();

    }

}
