/*
 * Builds a GETAPPDOWNLOADURLFORPUSH request keyed by app id, type and an esn value. It sends no
 * version, and it adds a package MD5 only when AppManager holds an Android record for the app.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetAppDownloadUrlForPushEvent extends BaseRequest {

    public String appid_ = "";
    public String esn = "";
    /**
     * No default is set. If it is left null, the apptype key is dropped and getApp receives null
     * as the type.
     */
    public String apptype;

    public GetAppDownloadUrlForPushEvent() {
        super(12310);
    }

    @Override
    public String getHttpReqBody() {
        super.getHttpReqBody();
        try {
            json.put("version", "3.0");
            json.put("appid", appid_);
            json.put("esn", esn);
            json.put("apptype", apptype);
            // The lookup uses the same id and type that were just put, so the MD5 describes the
            // app named in the body.
            AppDataInfo app = AppManager.getInstance().getApp(appid_, apptype);
            if (app != null && app.isAndroid()) {
                json.put("packagemd5", app.CalculateMD5());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "GETAPPDOWNLOADURLFORPUSH"));
        return headList;
    }

}
