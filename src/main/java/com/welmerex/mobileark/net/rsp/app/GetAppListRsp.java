/*
 * Parses the general app-list reply into AppDataInfo objects and a more-pages flag. init mirrors
 * the other list responses, reading hasmore and each applicationinfos entry only when resultcode
 * is "0". Here parseApp uses opt reads throughout, so absent keys become empty strings, 0 or the
 * given defaults instead of leaving fields skipped. It also reads the network label, offline
 * support and, depending on the server version, a config time.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.util.Utils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppListRsp extends BaseJsonResponseMsg {

	private boolean hasMore = false;
	private ArrayList<AppDataInfo> appList = new ArrayList<AppDataInfo>();

	public GetAppListRsp() {
		setMsgno(1002);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				String hasMoreStr = jso.getString("hasmore");
				if (StringUtils.isNotEmpty(hasMoreStr)) {
					if ("1".equals(hasMoreStr)) {
						hasMore = true;
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				JSONArray applicationinfos = jso
						.getJSONArray("applicationinfos");
				for (int j = 0; j < applicationinfos.length(); j++) {
					JSONObject json = applicationinfos.getJSONObject(j);
					AppDataInfo app = parseApp(json);
					appList.add(app);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * No field read here can throw, so every entry yields an AppDataInfo. apptype is never null
	 * because optString returns an empty string for a missing key.
	 */
	private AppDataInfo parseApp(JSONObject json) {
		AppDataInfo result = new AppDataInfo();
		result.appid_ = json.optString("appid");
		result.name_ = json.optString("appname");
		result.serversion_ = json.optString("version");
		result.parseAppSize(json.optString("filesize"));
		result.downloadurl = json.optString("downloadurl");
		result.artworkurl = json.optString("artworkurl");
		result.updateflag = json.optString("updateflag");
		result.apptype = json.optString("apptype");
		if (result.apptype.equals("2")) {
			result.waitInstall = true;
		} else if (result.apptype.equals("1")) {
			result.enginetype = json.optString("enginetype", "0");
			// 增加对小程序的处理

		}
		else if("8".equals(result.apptype)){
			//小程序的type
			result.miniprogramtype =json.optInt("miniprogramtype");
			result.wecharurl = json.optString("wecharurl");
		}

		result.starnumber = json.optString("starnumber");
		result.installedCount = json.optString("installedcount");
		// 增量升级信息
		result.update_State = json.optInt("isdiffupgrade");
		result.parseAppDiffSize(json.optString("difffilesize"));
		result.processNativeUpdate(json.optString("packageoldmd5"),
				json.optString("packagemd5"), json.optString("packageurl"));

		result.appnetworklabel = json.optString("appnetworklabel", "");
		// A missing appsupportoffline defaults to "1", while a missing network label becomes
		// empty.
		result.appsupportoffline = json.optString("appsupportoffline", "1");
		// latestconfigtime is read, with a default of "0", only when comparing the global server
		// version against "6.3" gives zero or more. Otherwise the field keeps whatever value
		// AppDataInfo starts it with.
		if (Utils.compareServerClientAppVersion(GlobalSet.currentServerVersion, "6.3")>=0) {
			result.latestconfigtime = json.optString("latestconfigtime", "0");
		}

		return result;
	}

	@Override
	public boolean isOK() {
		if ("0".equals(resultcode)) {
			return true;
		}
		return false;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public ArrayList<AppDataInfo> getAppList() {
		return appList;
	}

}
