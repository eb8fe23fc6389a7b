package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Builds a paged GETAPPEVALUATION query for an app's ratings. The body carries id, type, version
 * and the two paging numbers.
 */
public class GetAppEvaluationEvent extends BaseRequest {
    public String appid = "";
    public String appversion = "";
    public String appType = "";
    /**
     * By default the request sends appindex 1 and size 10 as JSON numbers. Callers change
     * pageIndex between requests to move through the pages.
     */
    public int pageIndex = 1;
    public int pageSize = 10;

    public GetAppEvaluationEvent() {
        super(197121);
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "GETAPPEVALUATION"));
        return headList;
    }

    @Override
    public String getHttpReqBody() {
        super.getHttpReqBody();
        StringBuffer sb = new StringBuffer();
        try {
            json.put("version", "3.0");
            json.put("appid", appid);
            json.put("apptype", appType);
            json.put("appversion", appversion);
            json.put("appindex", pageIndex);
            json.put("size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sb.append(json.toString());
        return sb.toString();
    }

}
