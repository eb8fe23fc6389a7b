/*
 * Builds a GET request to the channel server's /api endpoint that fetches one content item by its
 * contentgid. Besides the version, format, method and account@ecid username, it sends a language
 * flag read from the app's stored "language" preference. The Context it keeps is used only for
 * that preference lookup.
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

public class GetContentByIdEvent extends GetHttpRequest {

	private String contentgid;
	private Context context;
	
	public GetContentByIdEvent(Context context, String contentgid) {
		// Passes this request type's fixed code to GetHttpRequest.
		super(12368);
		this.context = context;
		this.contentgid = contentgid;
	}

	@Override
	public List<NameValuePair> getHttpGetParam() {
		try {
			params.add(new BasicNameValuePair("v", "1.0"));
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("method", "mapps.content.getbyid"));
			Global global = Global.getInstance();
			PersonInfo pinfo = global.getPersonInfo();
			String account = pinfo.getAccount();
			params.add(new BasicNameValuePair("username", account + "@" + Global.getInstance().getSettinfo().getEcid()));
			// The language flag is "0" only when the stored preference equals "cn". Any other
			// value, including the empty default when nothing is stored, sends "1". The
			// application context is used for the lookup.
			params.add(new BasicNameValuePair("language", "cn".equals(ActivityUtil.getPreference(context.getApplicationContext(), "language", "", false)) ? "0" : "1"));
			
			params.add(new BasicNameValuePair("contentgid", contentgid));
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
