/*
 * Builds the GETADVERTISEMENTINTERLINK request. The header step adds the command and, when a
 * session id exists, a sessionid cookie. The body step lists each app that AppManager returns for
 * the "3" filter as an object holding appid, appversion and apptype, then logs the finished body.
 */
package com.welmerex.mobileark.net.event;

import android.util.Log;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvertisementEvent extends BaseRequest {

    public GetAdvertisementEvent() {
        super(36898);
    }
 
    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        String sessionid = GlobalSet.getSESSIONID();
        // 头部加Cookie
        headList.add(new BasicHeader("cmd", "GETADVERTISEMENTINTERLINK"));
        // The cookie is added only for a non-empty session id; with none, the request goes out
        // without a Cookie header.
        if (StringUtils.isNotEmpty(sessionid)) {
            headList.add(new BasicHeader("Cookie", "sessionid=" + sessionid));
        }


        return headList;
    }

    @Override
    public String getHttpReqBody() {
        super.getHttpReqBody();

        StringBuffer sbbody = new StringBuffer();

        try {
            json.put("version", "4.0");
            // The array is rebuilt from the installed list on every body build, and with no
            // matching apps it is sent as an empty array.
            json.put("applications" , GatherUpApplications());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sbbody.append(json.toString());
        Log.d("AdvertisementReqEvent", "getHttpReqBody: " + sbbody);
        return sbbody.toString();

    }

    /**
     * Turns each AppDataInfo into its own JSON object. An exception on one entry is printed and
     * that entry is skipped, so the remaining apps are still sent.
     */
    private JSONArray GatherUpApplications() {

        List<AppDataInfo> appdatadetailitems = AppManager.getInstance()
                .getInstalledAppList("3");

        JSONArray applicationsarray = new JSONArray();

        for (AppDataInfo appdatainfo : appdatadetailitems) {
            try {
                JSONObject soloappinfo = new JSONObject();
                soloappinfo.put("appid" , appdatainfo.appid_);
                soloappinfo.put("appversion" , appdatainfo.version_);
                soloappinfo.put("apptype" , appdatainfo.apptype);
                applicationsarray.put(soloappinfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applicationsarray;
    }

}
