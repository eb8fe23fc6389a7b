/*
 * Builds the GET query for the mapps.content.channel.query call on the channel gateway. It passes
 * the channel value given to the constructor along with version, format, method and the
 * account@ecid username. getUrl sends the request to the gateway's /api path.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.event.GetHttpRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryChannelEvent  extends GetHttpRequest {

    private String channel;

    public QueryChannelEvent(String channel) {
        super(12296);
        this.channel = channel;
    }

    @Override
    public List<NameValuePair> getHttpGetParam() {

        try {
            params.add(new BasicNameValuePair("v", "3.2"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.channel.query"));
            Global mGlobal = Global.getInstance();
            PersonInfo mPersonInfo = mGlobal.getPersonInfo();
            String username = mPersonInfo.getAccount();
            // Added as given with no null check, unlike the optional fields of GetContentEvent.
            params.add(new BasicNameValuePair("channel", channel));
            params.add(new BasicNameValuePair("username", username
                    + "@"
                    + Global.getInstance().getSettinfo().getEcid()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 询问频道网关接口
     */
    @Override
    public String getUrl() throws CusHttpException {
        return GlobalSet.CHANNEL_URL + "/api";
    }


}
