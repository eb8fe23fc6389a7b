/*
 * Builds the GETTERMINALFACE request. The body holds version "4.0" and no other keys, and the
 * headers gain a sessionid cookie when a session id is present.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.model.GlobalSet;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetHolidaySkinEvent extends BaseRequest {
    public GetHolidaySkinEvent() {
        super(36888);
    }

    @Override
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();

        // The session id is read when the headers are built, so the cookie follows the session
        // current at that moment; a null or empty id adds no cookie.
        String sessionid = GlobalSet.getSESSIONID();
        headList.add(new BasicHeader("cmd", "GETTERMINALFACE"));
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
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sbbody.append(json.toString());

        return sbbody.toString();
    }
}
