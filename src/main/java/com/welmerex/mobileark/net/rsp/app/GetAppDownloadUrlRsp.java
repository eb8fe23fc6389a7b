/*
 * init saves the download URL from a successful response. parseAppDataInfo later copies that URL
 * and whichever other keys are present into an AppDataInfo, and each value that is present
 * overwrites the item's old one.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

/**
 * 获取应用下载地址的响应（消息号 1028）。downloadurl 为下载地址，服务器没给时为 null；
 * parseAppDataInfo 把应用名、类型、版本、大小、图标和增量包信息填进待下载的应用。
 */
public class GetAppDownloadUrlRsp extends BaseJsonResponseMsg {

	public String downloadurl;

	public GetAppDownloadUrlRsp() {
		setMsgno(1028);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// When the key is missing, downloadurl stays null.
		if (isOK() && jso != null && jso.has("downloadurl")) {
			downloadurl = jso.optString("downloadurl");
		}
	}

	@Override
	public boolean isOK() {
		// Only a result code of exactly "0" counts as success.
		return "0".equals(resultcode);
	}

	/**
	 * 用响应填充 item：下载地址、名称、类型、服务端版本、大小和增量升级信息。
	 * 响应中没有的项保留 item 原值。
	 */
	public void parseAppDataInfo(AppDataInfo item) {
		if (item == null) {
			return;
		}
		// Copied even when null, so unlike the other fields a missing URL replaces the item's
		// earlier one.
		item.downloadurl = downloadurl;
		// Without a parsed body, only the URL is applied.
		if (jso == null) {
			return;
		}
		// When both keys are present, "appid" wins. For the name the order is reversed, and
		// "applicationname" is checked first.
		if (jso.has("appid")) {
			item.appid_ = jso.optString("appid");
		} else if (jso.has("applicationid")) {
			item.appid_ = jso.optString("applicationid");
		}
		if (jso.has("applicationname")) {
			item.name_ = jso.optString("applicationname");
		} else if (jso.has("appname")) {
			item.name_ = jso.optString("appname");
		}
		if (jso.has("apptype")) {
			item.apptype = jso.optString("apptype");
			// The engine type is read only for EXMOBI apps and becomes "0" when missing.
			if (AppDataInfo.APPTYPE_EXMOBI.equals(item.apptype)) {
				item.enginetype = jso.optString("enginetype", "0");
			}
		}
		if (jso.has("latestversion")) {
			item.serversion_ = jso.optString("latestversion");
		} else if (jso.has("appversion")) {
			item.serversion_ = jso.optString("appversion");
		}
		if (jso.has("artworkurl")) {
			item.artworkurl = jso.optString("artworkurl");
		}
		if (jso.has("filesize")) {
			item.parseAppSize(jso.optString("filesize"));
		}
		// When the key is missing, the item's current state is kept.
		item.update_State = jso.optInt("isdiffupgrade", item.update_State);
		// These calls run even when the keys are missing, and then receive "".
		item.parseAppDiffSize(jso.optString("difffilesize"));
		item.processNativeUpdate(jso.optString("packageoldmd5"), jso.optString("packagemd5"),
				jso.optString("packageurl"));
	}
}
