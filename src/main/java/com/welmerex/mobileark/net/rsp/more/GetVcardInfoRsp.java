/*
 * Extracts the vcardinfo string from an OK reply; getVcardInfo returns null when the reply failed
 * or lacks that key.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * Get vcard info response class.
 */
public class GetVcardInfoRsp extends BaseJsonResponseMsg {
	private String vcString;

	public GetVcardInfoRsp() {
		this.setMsgno(262161);
	}

	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			// Checking has first means a missing key is skipped quietly instead of throwing.
			boolean has = jso.has("vcardinfo");
			if (has) {
				try {
					vcString = jso.getString("vcardinfo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isOK() {
		return "0".equals(resultcode);
	}

	public String getVcardInfo() {
		return vcString;
	}
}
