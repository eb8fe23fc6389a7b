/*
 * Builds the GETNOTICEATTACHDLOADURLORPREURL request for one notice attachment, identified by the
 * public uuid and type fields. A sessionid cookie is added when a session exists.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.model.GlobalSet;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetAttachUrlEvent extends BaseRequest {
	/**
	 * Both fields must be set before getHttpReqBody runs, because JSONObject.put drops a null
	 * value from the body.
	 */
	public String uuid;
	public String type;

	public GetAttachUrlEvent() {
		super(12355);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();

		headList.add(new BasicHeader("cmd",
				"GETNOTICEATTACHDLOADURLORPREURL"));

		String sessionid = GlobalSet.getSESSIONID();
		// An empty or null session id sends no Cookie header at all.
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

			json.put("attachmentuuid", uuid);
			json.put("operatortype", type);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		sbbody.append(json.toString());
		return sbbody.toString();
	}
}
