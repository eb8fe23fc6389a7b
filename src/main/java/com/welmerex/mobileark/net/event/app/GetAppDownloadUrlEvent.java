/*
 * Builds a GETAPPDOWNLOADURL request. The body reads the app record from AppManager once and uses
 * it twice: to pick the version to send and, for Android apps, to add a package MD5.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetAppDownloadUrlEvent extends BaseRequest {
    public String appid_ = "";
    public String appVersion = "";
    public String apptype;
    /**
     * Defaults to false for the no-argument constructor, but the three-argument constructor sets
     * it to true.
     */
    public boolean search = false;

    public GetAppDownloadUrlEvent() {
        super(197122);
    }

    /**
     * Turns search on, so a stored version found locally replaces the one passed in.
     */
    public GetAppDownloadUrlEvent(String appid, String apptype, String version) {
        this(appid, apptype, version, true);

    }

    /**
     * Calls super directly instead of this(), passing the same code as the no-argument
     * constructor.
     */
    public GetAppDownloadUrlEvent(String appid, String apptype, String version, boolean search) {
        super(197122);
        appid_ = appid;
        this.apptype = apptype;
        appVersion = version;
        this.search = search;
    }

    @Override
    public String getHttpReqBody() {
        super.getHttpReqBody();
        AppDataInfo mAppDataInfo = AppManager.getInstance().getApp(appid_, apptype);
        // With search on, a found record overwrites the appVersion field itself, so later reads
        // see the stored value. For example, passing 1.0 when the record holds 1.2 sends 1.2. A
        // missing record keeps the passed value.
        if (search) {
            appVersion = mAppDataInfo != null ? mAppDataInfo.version_ : appVersion;
        }
        try {
            json.put("version", "3.0");
            json.put("appid", appid_);
            json.put("appversion", appVersion);
            json.put("apptype", apptype);
            if (mAppDataInfo != null && mAppDataInfo.isAndroid()) {
                json.put("packagemd5", mAppDataInfo.CalculateMD5());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the finished body. The JSON is serialized once for the log and once for the return.
        L.d("GetAppDownloadUrlEvent", json.toString());
        return json.toString();
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "GETAPPDOWNLOADURL"));
        return headList;
    }

}
