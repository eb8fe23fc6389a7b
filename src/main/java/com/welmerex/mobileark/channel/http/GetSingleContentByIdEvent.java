/*
 * Builds the GET query that asks the channel gateway for one content item by id through the
 * mapps.content.getbycontentid method. The constructor stores the Android context and the id.
 * getHttpGetParam appends version, format, method, the account@ecid username, a language flag read
 * from the stored preference and the content id. getUrl returns the gateway's /api path.
 */
package com.welmerex.mobileark.channel.http;

import android.content.Context;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.event.GetHttpRequest;
import com.welmerex.mos.contact.utils.ActivityUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSingleContentByIdEvent extends GetHttpRequest {

    /**
     * Used only to reach the application context when reading the language preference.
     */
    private Context context;
    private String contentId;


    public GetSingleContentByIdEvent(Context context, String contentId) {
        super(12368);
        this.context=context;
        this.contentId = contentId;
    }

    @Override
    public List<NameValuePair> getHttpGetParam() {

        try {
            params.add(new BasicNameValuePair("v", "1.0"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.getbycontentid"));
            Global mGlobal = Global.getInstance();
            PersonInfo mPersonInfo = mGlobal.getPersonInfo();
            String username = mPersonInfo.getAccount();
            params.add(new BasicNameValuePair("username", username
                    + "@"
                    + Global.getInstance().getSettinfo().getEcid()));
            // "0" for a Chinese UI language, "1" otherwise
            params.add(new BasicNameValuePair("language", "cn".equals(ActivityUtil.getPreference(context.getApplicationContext(), "language", "", false)) ? "0" : "1"));
            params.add(new BasicNameValuePair("contentid", contentId));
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
