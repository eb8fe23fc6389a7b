/*
 * Builds the GETSTARTUPIMAGE request with only version "3.0" in the body. It has the same shape as
 * GetHolidaySkinEvent apart from that version and the command.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.model.GlobalSet;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetStartupImageEvent extends BaseRequest {

    public GetStartupImageEvent() {
        super(36880);
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();

        String sessionid = GlobalSet.getSESSIONID();
        headList.add(new BasicHeader("cmd", "GETSTARTUPIMAGE"));
        // The cookie is sent only for a non-empty session id, read when the headers are built;
        // otherwise the request goes without one.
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
            json.put("version", "3.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sbbody.append(json.toString());

        return sbbody.toString();
    }
}
