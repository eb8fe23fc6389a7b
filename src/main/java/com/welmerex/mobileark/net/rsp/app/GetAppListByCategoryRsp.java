/*
 * Turns a category app-list reply into AppDataInfo objects and a more-pages flag. init first runs
 * the base parsing, and only when isOK sees resultcode "0" does it read hasmore and pass each
 * entry of applicationinfos to parseApp, appending them in server order. Callers read isHasMore
 * and getAppList after init, and failed parsing leaves false and an empty list.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppListByCategoryRsp extends BaseJsonResponseMsg {

	private boolean hasMore = false;
	/**
	 * Created up front so getAppList never returns null, even after a failed response.
	 */
	private ArrayList<AppDataInfo> appList = new ArrayList<AppDataInfo>();

	public GetAppListByCategoryRsp() {
		setMsgno(1037);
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
			// This try is separate from the one for hasmore, so a missing flag still lets the list
			// load. An exception mid-loop keeps the apps added before the bad entry and drops the
			// rest.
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
	 * Each field has its own try, so an absent key leaves just that field at its default while the
	 * remaining fields still load.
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
			result.description_ = json.getString("briefdescription");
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

		// A value such as ["a.png","b.png"] loses its brackets and quotes to become a.png,b.png,
		// then splits into two URLs. An empty list strips to nothing and leaves screenshoturls
		// unset.
		try {
			String str = json.getString("screenshoturls");

			str = str.replaceAll("\\[", "");
			str = str.replaceAll("\\]", "");
			str = str.replaceAll("\"", "");

			if (StringUtils.isNotEmpty(str)) {
				result.screenshoturls = str.split(",");
			}
		} catch (JSONException e) {

			e.printStackTrace();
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

		// apptype picks the extra fields: "2" marks the app as waiting to install, "1" reads
		// enginetype with a default of "0", and "8" reads the mini-program type and its link.
		// Other values add nothing.
		try {
			result.apptype = json.getString("apptype");
			if (result.apptype.equals("2")) {
				result.waitInstall = true;
			} else if (result.apptype.equals("1")) {
				result.enginetype = json.optString("enginetype", "0");
				// 增加对小程序的处理

			}else if("8".equals(result.apptype)){
				//小程序的type
				result.miniprogramtype =json.optInt("miniprogramtype");
				result.wecharurl = json.optString("wecharurl");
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
			result.iscomponent = json.getString("iscomponent");
		} catch (JSONException e) {
		}
		try {
			result.starnumber = json.getString("starnumber");
		} catch (JSONException e) {
		}
		try {
			result.comments = json.getString("comments");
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
