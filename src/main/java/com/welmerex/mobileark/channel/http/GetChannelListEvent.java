/*
 * Builds a GET request to the channel server's /api endpoint that fetches the channels visible to
 * the current user. The parameters carry only the API version, JSON format, method name and the
 * user as account@ecid. Its reply is parsed by GetChannelListRsp.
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

public class GetChannelListEvent extends GetHttpRequest {
	public GetChannelListEvent() {
		super(12294);
	}

	@Override
	public List<NameValuePair> getHttpGetParam() {
		try {
			// This call asks for API version 3.2, while the comment and content requests in this
			// package use 1.x versions.
			params.add(new BasicNameValuePair("v", "3.2"));
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("method",
					"mapps.content.channel.get"));
			
			Global global = Global.getInstance();
			PersonInfo pinfo = global.getPersonInfo();
			String account = pinfo.getAccount();
			params.add(new BasicNameValuePair("username", account + "@" + Global.getInstance().getSettinfo().getEcid()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	@Override
	public String getUrl() throws CusHttpException {
		return GlobalSet.CHANNEL_URL+"/api";
	}
}
