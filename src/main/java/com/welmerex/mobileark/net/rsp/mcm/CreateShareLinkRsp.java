/*
 * Reads a share link string from a successful response; init must run with the HTTP response
 * before getSharelink, which otherwise returns null.
 */
package com.welmerex.mobileark.net.rsp.mcm;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class CreateShareLinkRsp extends BaseJsonResponseMsg {
	private String sharelink;

	public String getSharelink() {
		return sharelink;
	}

	public CreateShareLinkRsp() {
		setMsgno(1065);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				// A missing or null key leaves sharelink null instead of throwing.
				if (!jso.isNull("sharelink")) {
					sharelink = jso.getString("sharelink");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
