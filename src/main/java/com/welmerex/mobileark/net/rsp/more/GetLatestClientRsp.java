/*
 * On success, copies the update URL, release notes and upgrade mode into the given LoginRsp. For
 * an incremental upgrade it also copies both package checksums, and a present "packageurl"
 * replaces the update URL.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.LoginRsp;

import org.apache.http.HttpResponse;

/**
 * 最新客户端版本的响应（消息号 1015）：把下载地址、版本说明和增量升级信息写入登录响应，
 * 由 getLoginRsp 交给升级提示。增量升级时下载地址为增量包地址。
 */
public class GetLatestClientRsp extends BaseJsonResponseMsg {

	private LoginRsp loginRsp;

	public GetLatestClientRsp(LoginRsp loginRsp) {
		this.loginRsp = loginRsp;
		setMsgno(1015);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// With a null loginRsp nothing is parsed, and getLoginRsp returns null.
		if (isOK() && jso != null && loginRsp != null) {
			if (jso.has("updateurl")) {
				loginRsp.setUpdateurl(jso.optString("updateurl"));
			}
			if (jso.has("releasenotes")) {
				loginRsp.setReleasenotes(jso.optString("releasenotes"));
			}
			// A missing key falls back to the ALL ordinal, so the diff fields below are skipped.
			int isdiffupgrade = jso.optInt("isdiffupgrade", AppDataInfo.UPDATE_STATE.ALL.ordinal());
			loginRsp.setIsdiffupgrade(isdiffupgrade);
			if (AppDataInfo.isDiffUpgrade(isdiffupgrade)) {
				loginRsp.setPackageoldmd5(jso.optString("packageoldmd5"));
				loginRsp.setPackagemd5(jso.optString("packagemd5"));
				if (jso.has("packageurl")) {
					// This runs after updateurl was set above, so the package URL wins when both
					// are present.
					loginRsp.setUpdateurl(jso.optString("packageurl"));
				}
			}
		}
	}

	public LoginRsp getLoginRsp() {
		return loginRsp;
	}
}
