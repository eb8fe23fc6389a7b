/*
 * Builds a CHECKAPPINFO request for one app given by id, type and version. The body looks the app
 * up in the shared AppManager and, only for an Android app found there, adds a package MD5
 * computed by that record before the scheme field.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class CheckAppInfoReqEvent extends BaseRequest {
    public String appid_;
    public String apptype;
    public String appVersion = "";
    public String scheme = "";

    public CheckAppInfoReqEvent() {
        super(12306);
    }

    /**
     * Chains to the no-argument constructor so the base request gets the same code before the
     * three values are stored; scheme stays empty unless set afterwards.
     */
    public CheckAppInfoReqEvent(String appid, String apptype, String version) {
        this();
        appid_ = appid;
        this.apptype = apptype;
        this.appVersion = version;
    }

    @Override
    public String getHttpReqBody() {
        super.getHttpReqBody();
        try {
            json.put("version", "3.0");
            json.put("appid", appid_);
            json.put("appversion", appVersion);
            json.put("apptype", apptype);
            // A null lookup or a non-Android app leaves packagemd5 out of the body entirely
            // instead of sending an empty value.
            AppDataInfo app = AppManager.getInstance().getApp(appid_, apptype);
            if (app != null && app.isAndroid()) {
                json.put("packagemd5", app.CalculateMD5());
            }
            json.put("scheme", scheme);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "CHECKAPPINFO"));
        return headList;
    }

}
