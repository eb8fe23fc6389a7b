/*
 * Builds the app category list request: a GETAPPCATEGORYLIST command header and a body that adds
 * only version 3.0 to whatever the base class placed in json.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetAppCategoryListEvent extends BaseRequest {

    public GetAppCategoryListEvent() {
        super(12309);
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "GETAPPCATEGORYLIST"));
        return headList;

    }

    @Override
    public String getHttpReqBody() {
        super.getHttpReqBody();
        // The StringBuffer only wraps json.toString(). A failed put still yields the JSON built so
        // far.
        StringBuffer sb = new StringBuffer();
        try {
            json.put("version", "3.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sb.append(json.toString());

        return sb.toString();
    }

}
