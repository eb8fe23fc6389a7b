/*
 * Builds an app rating submission: callers fill the public string fields, then the HTTP layer
 * reads a header list tagged with command APPEVALUATION and a JSON body carrying those fields plus
 * protocol version 3.0.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class AppEvaluationEvent extends BaseRequest {
    public String appid = "";
    public String appname = "";
    public String appversion = "";
    public String appType = "";
    public String starnumber = "";
    public String message = "";


    public AppEvaluationEvent() {
        super(197121);
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        // The inherited builder runs first; the command header is then appended to the inherited
        // headList, which is returned.
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "APPEVALUATION"));
        return headList;
    }

    @Override
    public String getHttpReqBody() {
        super.getHttpReqBody();
        StringBuffer sb = new StringBuffer();
        try {
            json.put("version", "3.0");
            json.put("appid", appid);
            json.put("appname", appname);
            json.put("appversion", appversion);
            // The appType field goes out under the lowercase key apptype.
            json.put("apptype", appType);
            json.put("starnumber", starnumber);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sb.append(json.toString());
        return sb.toString();
    }

}
