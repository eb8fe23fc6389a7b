/*
 * Reads the result code and message of a do-not-disturb settings reply into its own fields, which
 * default to empty strings.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class SetDisturbDetailsResp extends BaseJsonResponseMsg {

    /**
     * This private field hides the inherited resultcode inside this class, so getResultCode
     * returns the copy parsed below, not the base class value.
     */
    private String resultcode = "";

    private String resultmsg = "";

    public SetDisturbDetailsResp() {
        super();
        this.setMsgno(1077);
    }

    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);
        if (isOK()) {
            try {
                // isNull is true for both a missing key and a JSON null, so either case keeps the
                // empty-string default.
                if (!jso.isNull("resultcode")) {
                    resultcode = jso.getString("resultcode");
                }
                if (!jso.isNull("resultmsg")) {
                    resultmsg = jso.getString("resultmsg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getResultCode() {
        return resultcode;
    }

    public String getResultMsg() {
        return resultmsg;
    }
}
