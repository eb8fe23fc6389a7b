/*
 * Turns a keyword-search app-list reply into AppDataInfo objects and a more-pages flag, following
 * the same path as the category list. It runs the base parsing, then, only when resultcode is "0",
 * reads the hasmore flag and passes each applicationinfos entry through parseApp. Its parseApp
 * reads fewer fields, skipping description, screenshots, comments and the component flag.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppListForKeywordRsp extends BaseJsonResponseMsg {

	private boolean hasMore = false;
	private ArrayList<AppDataInfo> appList = new ArrayList<AppDataInfo>();

	public GetAppListForKeywordRsp() {
		setMsgno(1036);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// Logs strResult before the success check, so failed replies are logged as well.
		Log.d("GetAppListForKeywordRsp", strResult);
		if (isOK()) {
			try {
				String hasMoreStr = jso.getString("hasmore");
				if (StringUtils.isNotEmpty(hasMoreStr)) {
					// Only the exact string "1" sets the flag, and any other value leaves it
					// false.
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
	 * Fields are read one per try, so a missing key leaves only that field unset. Unlike the
	 * category parser, apptype "8" gets no extra fields here.
	 */
	private AppDataInfo parseApp(JSONObject json) {
		AppDataInfo result = new AppDataInfo();
		try {
			result.appid_ = json.getString("appid");
		} catch (JSONException e) {
		}
		try {
			result.name_ = json.getString("appname");
		} catch (JSONException e) {
		}
		try {
			result.serversion_ = json.getString(("version"));
		} catch (JSONException e) {
		}

		try {
			result.authorText_ = json.getString("author");
		} catch (JSONException e) {
		}
		try {
			result.updatelog = json.getString("updatelog");
		} catch (JSONException e) {
		}

		try {
			result.date_ = json.getString("releasedate");
		} catch (JSONException e) {
		}
		try {
			result.parseAppSize(json.optString("filesize"));
		} catch (Exception e) {
		}

		try {
			result.downloadurl = json.getString("downloadurl");
		} catch (JSONException e) {
		}
		try {
			result.artworkurl = json.getString("artworkurl");
		} catch (JSONException e) {
		}
		try {
			result.updateflag = json.getString("updateflag");
		} catch (JSONException e) {
		}

		// apptype "2" marks a pending install and "1" reads enginetype with a default of "0". A
		// missing apptype skips both.
		try {
			result.apptype = json.getString("apptype");
			if (result.apptype.equals("2")) {
				result.waitInstall = true;
			} else if (result.apptype.equals("1")) {
				result.enginetype = json.optString("enginetype", "0");
			}
		} catch (JSONException e) {
		}
		try {
			result.apppackage = json.getString("apppackage").trim();
		} catch (JSONException e) {
		}
		try {
			result.appactivity = json.getString("appactivity");
		} catch (JSONException e) {
		}

		try {
			result.starnumber = json.getString("starnumber");
		} catch (JSONException e) {
		}
		try {
			result.installedCount = json.getString("installedcount");
		} catch (JSONException e) {
		}
		// 增量升级信息
		result.update_State = json.optInt("isdiffupgrade");
		result.parseAppDiffSize(json.optString("difffilesize"));
		result.processNativeUpdate(json.optString("packageoldmd5"),
				json.optString("packagemd5"), json.optString("packageurl"));

		return result;
	}

	@Override
	public boolean isOK() {
		// Only resultcode "0" counts as success, and null or any other code fails.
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
