/*
 * Builds a GETAPPDETAILS request for one app. Callers set id, type and version through the setters
 * before the body is built, because getHttpReqBody reads the private fields at that moment. Unset
 * fields stay null, and org.json's put with a null value drops the key instead of sending it.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetAppDetailsReq extends BaseRequest {
    private String appid_;
    private String apptype;
    private String version;

    public GetAppDetailsReq() {
        super(12305);
    }

    @Override
    public String getHttpReqBody() {
        super.getHttpReqBody();
        try {
            json.put("version", "3.0");
            json.put("appid", appid_);
            json.put("apptype", apptype);
            json.put("appversion", version);
            // For an Android app that AppManager knows, the MD5 computed by its record is added.
            // Otherwise packagemd5 is absent.
            AppDataInfo app = AppManager.getInstance().getApp(appid_, apptype);
            if (app != null && app.isAndroid()) {
                json.put("packagemd5", app.CalculateMD5());
            }
        } catch (JSONException e) {
            // The exception is only printed, and whatever was put so far is returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "GETAPPDETAILS"));
        return headList;
    }

    public void setAppid_(String appid_) {
        this.appid_ = appid_;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

}
