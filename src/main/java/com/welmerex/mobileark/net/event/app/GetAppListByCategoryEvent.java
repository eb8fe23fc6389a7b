/*
 * Builds a paged GETAPPLISTBYCATEGORY request. Besides the category and paging numbers, the body
 * carries an applications array describing apps on the device. These come from AppManager's widget
 * list when it has entries, and otherwise from AppUtils.getAllAppDataInfo(false). Building the
 * body can write an installed MD5 back into those shared app records.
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

public class GetAppListByCategoryEvent extends BaseRequest {
    /**
     * Package-private and set only by the constructor.
     */
    String appcategory;
    public int pageIndex = 1;
    public int pageSize = 10;

    public GetAppListByCategoryEvent(String appcategory) {
        super(12308);
        this.appcategory = appcategory;
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "GETAPPLISTBYCATEGORY"));
        return headList;

    }

    @Override
    public String getHttpReqBody() {

        super.getHttpReqBody();
        try {
            json.put("version", "3.0");
            json.put("appindex", pageIndex);
            json.put("size", pageSize);
            json.put("appcategory", appcategory);
            JSONArray apparr = new JSONArray();
            List<AppDataInfo> applist = null;
            // A non-empty widget list is preferred. size() is called on the result with no null
            // check.
            if (AppManager.getInstance().getmAllWidgets().size() > 0) {
                applist = AppManager.getInstance().getmAllWidgets();
            } else {
                applist = AppUtils.getAllAppDataInfo(false);
            }
            if (applist != null) {
                for (AppDataInfo info : applist) {
                    // Apps for which isSelfApp() is true, and apps still waiting to install, are
                    // left out of the array.
                    if (!info.isSelfApp() && !info.waitInstall) {
                        // An Android entry with no installed MD5 copies it from the matching
                        // AppManager record. This changes the shared entry, so the value persists
                        // for later requests. If the lookup fails, the entry is still sent with
                        // its MD5 empty.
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
            // When the list is null or no app qualifies, an empty array is still sent.
            json.put("applications", apparr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();

    }
}
