/*
 * Builds a REPORTOPENAPPINFO request with a body laid out like CHECKAPPINFO's: app id, version and
 * type, a package MD5 only for an Android app that AppManager knows, and the scheme last.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class ReportOpenAppInfoEvent extends BaseRequest {
    public String appid_;
    public String apptype;
    public String appVersion = "";
    /**
     * Empty by default. The three-argument constructor does not set it, so callers assign it
     * before the body is built.
     */
    public String scheme = "";

    public ReportOpenAppInfoEvent() {
        super(12369);
    }

    /**
     * Chains to this() so the base request is initialised with the same code before the
     * identifiers are stored.
     */
    public ReportOpenAppInfoEvent(String appid, String apptype, String version) {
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
            // A null lookup or a non-Android app omits packagemd5 instead of sending an empty
            // string.
            AppDataInfo app = AppManager.getInstance().getApp(appid_, apptype);
            if (app != null && app.isAndroid()) {
                json.put("packagemd5", app.CalculateMD5());
            }
            json.put("scheme", scheme);
        } catch (JSONException e) {
            // A failed put is only printed, and the partly built JSON is returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "REPORTOPENAPPINFO"));
        return headList;
    }

}
