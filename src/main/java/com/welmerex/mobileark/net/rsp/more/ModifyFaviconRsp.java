/*
 * On success, stores the returned avatar URL in the shared GlobalSet.faviconurl, so later readers
 * see the new address.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

/**
 * 修改头像的响应（消息号 1029）。成功且带回 faviconurl 时更新 GlobalSet.faviconurl。
 */
public class ModifyFaviconRsp extends BaseJsonResponseMsg {

	public ModifyFaviconRsp() {
		setMsgno(1029);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// The key must be present. A failed response leaves the old value, while a returned ""
		// replaces it with an empty string.
		if (isOK() && jso != null && jso.has("faviconurl")) {
			GlobalSet.faviconurl = jso.optString("faviconurl");
		}
	}
}
