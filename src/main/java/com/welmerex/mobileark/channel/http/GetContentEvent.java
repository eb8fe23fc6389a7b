/*
 * Builds the GET query for the mapps.content.get call on the channel gateway. Callers set the
 * optional channel code, type, limit and timestamp through the setters before getHttpGetParam
 * runs. That method appends the fixed version, format and method pairs, the user identity and a
 * timestamp, then only those optional values that are non-null. getUrl points the request at the
 * gateway's /api path.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.event.GetHttpRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetContentEvent extends GetHttpRequest {

    /**
     * A null channelCode, type or limit leaves that parameter out of the query entirely; a
     * non-null value is sent exactly as the string given.
     */
    private String channelCode;//频道编号
    private String type;//内容类型
    private String limit;//一共拉取多少条内容
    private String timestamp;

    public GetContentEvent() {
        super(12295);

    }

    @Override
    public List<NameValuePair> getHttpGetParam() {

        // The database handle is fetched up front because the timestamp fallback below reads the
        // last stored stamp through it.
        ChannelDB db = ChannelDB.getInstance();
        try {
            params.add(new BasicNameValuePair("v", "3.2"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.get"));
            Global mGlobal = Global.getInstance();
            PersonInfo mPersonInfo = mGlobal.getPersonInfo();
            String username = mPersonInfo.getAccount();
            // The username joins the account and getEcid() with "@"; account u1 and ecid 100 give
            // "u1@100".
            params.add(new BasicNameValuePair("username", username
                    + "@"
                    + Global.getInstance().getSettinfo().getEcid()));
            // Without an explicit timestamp, use the one stored in the database
            if(timestamp==null){
                params.add(new BasicNameValuePair("timestamp", db.queryStampTime()));
            }else {
                params.add(new BasicNameValuePair("timestamp", timestamp));
            }

            if (getChannelCode()!=null){
                params.add(new BasicNameValuePair("channelCode", getChannelCode()));
            }
            if (getType()!=null){
                params.add(new BasicNameValuePair("type", getType()));
            }
            if (getLimit()!=null){
                params.add(new BasicNameValuePair("limit", getLimit()));
            }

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

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
