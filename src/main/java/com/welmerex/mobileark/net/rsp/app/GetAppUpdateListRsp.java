/*
 * Parses the reply that tells the client which apps to upgrade, install, uninstall or must
 * install, along with replacement parameters, app modules and raw appinfo and openInfo JSON. After
 * base parsing, and only when resultcode is "0", init reads each section in its own try, so a
 * missing or malformed section leaves only that result unset. Upgrade entries go through
 * parseUpdateApp, and the three install-style arrays go through parseIntallApp. The app lists and
 * paramsMap stay null unless their array is present and non-empty, while modules starts as an
 * empty list.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.AppModule;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppUpdateListRsp extends BaseJsonResponseMsg {

	private boolean hasMore = false;
	/**
	 * These lists are null, not empty, when their JSON array is absent, empty or fails before the
	 * first entry, so callers must check for null before iterating.
	 */
	private ArrayList<AppDataInfo> updateAppList;
	private ArrayList<AppDataInfo> installAppList;
	private ArrayList<AppDataInfo> uninstallApps;
	private ArrayList<AppModule> modules = new ArrayList<AppModule>();

	private ArrayList<AppDataInfo> mustinstallApps;

	/**
	 * Keys are stored wrapped as ${key}, so a param with paramkey token and paramvalue abc maps
	 * "${token}" to "abc".
	 */
	private HashMap<String, String> paramsMap;

	/**
	 * These hold the appinfo and openInfo arrays as unparsed JSON text, or null when the field is
	 * absent.
	 */
	private String appinfosstring;
	private String openinfostring;

	public GetAppUpdateListRsp() {
		setMsgno(1003);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				JSONArray upgradeapps = jso.getJSONArray("upgradeapps");
				int length = upgradeapps.length();
				// The list is created only for a non-empty array, so an empty upgradeapps leaves
				// updateAppList null rather than empty.
				if (length > 0) {
					updateAppList = new ArrayList<AppDataInfo>();
					for (int j = 0; j < length; j++) {
						JSONObject json = upgradeapps.getJSONObject(j);
						AppDataInfo app = parseUpdateApp(json);
						updateAppList.add(app);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				JSONArray installapps = jso.getJSONArray("installapps");
				int length = installapps.length();
				if (length > 0) {
					installAppList = new ArrayList<AppDataInfo>();
					for (int j = 0; j < length; j++) {
						JSONObject json = installapps.getJSONObject(j);
						AppDataInfo app = parseIntallApp(json);
						installAppList.add(app);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				JSONArray uninstallapps = jso.getJSONArray("uninstallapps");
				int length = uninstallapps.length();
				if (length > 0) {
					uninstallApps = new ArrayList<AppDataInfo>();
					for (int j = 0; j < length; j++) {
						JSONObject json = uninstallapps.getJSONObject(j);
						// Uninstall entries are parsed with the install-entry parser and so read
						// the same keys.
						AppDataInfo app = parseIntallApp(json);
						uninstallApps.add(app);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 获取必装应用
			try {
				// A failure here is swallowed without logging, unlike the sections above.
				JSONArray mustinstallJsonArray = jso
						.getJSONArray("mustinstallapps");

				int len = mustinstallJsonArray.length();
				if (len > 0) {
					mustinstallApps = new ArrayList<AppDataInfo>();
					for (int i = 0; i < len; i++) {
						JSONObject json = mustinstallJsonArray.getJSONObject(i);
						AppDataInfo mustinstallApp = parseIntallApp(json);
						mustinstallApps.add(mustinstallApp);
					}
				}

			} catch (JSONException e) {
			}

			// 进行app替换参数

			try {
				// The has check guards the lookup, so an absent params section is skipped without
				// an exception.
				if (jso.has("params")) {
					JSONArray params = jso.getJSONArray("params");
					int len = params.length();
					if (len > 0) {
						paramsMap = new HashMap<String, String>();
						for (int i = 0; i < len; i++) {
							JSONObject json = params.getJSONObject(i);
							// Each param has its own try, so an entry lacking paramkey or
							// paramvalue is skipped while the rest still load. An empty key or
							// value is also left out, and a repeated key keeps the last value.
							try {
								String key = json.getString("paramkey");
								String value = json.getString("paramvalue");
								if (StringUtils.isNotEmpty(key)
										&& StringUtils.isNotEmpty(value)) {
									paramsMap.put("${" + key + "}", value);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 处理接口是否返回了模块的api
			try {
				// Modules are appended to the list created at construction, and an exception
				// mid-array keeps the modules already added.
				if (jso.has("appmodules")) {
					JSONArray appmodulesJa = jso.getJSONArray("appmodules");
					int len = appmodulesJa.length();
					if (len > 0) {
						AppModule parseModuel;
						for (int i = 0; i < len; i++) {
							JSONObject jsonObject = appmodulesJa
									.getJSONObject(i);
							parseModuel = parseModuel(jsonObject);
							modules.add(parseModuel);
						}
					}
				}

			} catch (Exception e) {
			}
			try {
				if (jso.has("appinfo")) {
					Log.d("test1220", "测试接口 获取 到了appinfo字段 ");
					JSONArray appinfos = jso.getJSONArray("appinfo");
					// The array is kept as JSON text rather than parsed, and is read later through
					// getappinfosstring.
					appinfosstring = appinfos.toString();
				}

			} catch (Exception e) {
			}

      // 获取openInfo查询信息
      try {
        if(jso.has("openInfo"))
        {
          JSONArray openInfolist  = jso.getJSONArray("openInfo");
          openinfostring = openInfolist.toString();
        }
      } catch (Exception e) {
      }


		}
	}

	/**
	 * Returns null only for a null argument. Otherwise every field is set, and absent keys become
	 * empty strings.
	 */
	private AppModule parseModuel(JSONObject json) {
		AppModule appM = null;
		if (json != null) {
			appM = new AppModule();
			appM.setApplicationid(json.optString("applicationid"));
			appM.setApptype(json.optString("apptype"));
			appM.setModulemd5(json.optString("modulemd5"));
			appM.setAppversion(json.optString("appversion"));
			appM.setAppmoduleurl(json.optString("appmoduleurl"));
			appM.setAppnetworklabel(json.optString("appnetworklabel", ""));
		}

		return appM;
	}

	/**
	 * Upgrade entries use their own key names, such as applicationid, applicationname and
	 * latestversion, and the description comes from updatescription. Unlike the list parsers,
	 * apptype "2" sets no waitInstall here.
	 */
	private AppDataInfo parseUpdateApp(JSONObject json) {
		AppDataInfo result = new AppDataInfo();
		result.appid_ = json.optString("applicationid");
		result.name_ = json.optString("applicationname");
		result.serversion_ = json.optString("latestversion");
		result.parseAppSize(json.optString("filesize"));
		result.description_ = json.optString("updatescription");
		result.artworkurl = json.optString("artworkurl");
		result.downloadurl = json.optString("downloadurl");
		result.updateflag = json.optString("updateflag");
		result.apptype = json.optString("apptype");
		if (result.apptype.equals("1")) {
			result.enginetype = json.optString("enginetype", "0");
			// 增加对小程序的处理
		}else if("8".equals(result.apptype)){
			result.miniprogramtype =json.optInt("miniprogramtype");
			result.wecharurl = json.optString("wecharurl");
		}

		// 增量升级信息
		result.update_State = json.optInt("isdiffupgrade");
		result.parseAppDiffSize(json.optString("difffilesize"));
		result.processNativeUpdate(json.optString("packageoldmd5"),
				json.optString("packagemd5"), json.optString("packageurl"));

		// 对新参数的解析
		result.appnetworklabel = json.optString("appnetworklabel", "");
		result.appsupportoffline = json.optString("appsupportoffline", "1");

		return result;
	}

	/**
	 * The package name starts out as the application id. filesize is always parsed by
	 * parseAppSize, and when isAndroid is true it is also kept as the raw string along with the
	 * activity name.
	 */
	private AppDataInfo parseIntallApp(JSONObject json) {
		AppDataInfo result = new AppDataInfo();
		result.appid_ = json.optString("applicationid");
		// 添加默认的包名
		result.apppackage = result.appid_;
		result.name_ = json.optString("applicationname");
		result.serversion_ = json.optString("appversion");
		result.artworkurl = json.optString("artworkurl");
		result.downloadurl = json.optString("downloadurl");
		result.apptype = json.optString("apptype");
		if (result.apptype.equals("1")) {
			result.enginetype = json.optString("enginetype", "0");
			// 增加对小程序的处理
		}else if("8".equals(result.apptype)){
			//小程序的type
			result.miniprogramtype = json.optInt("miniprogramtype");
			result.wecharurl = json.optString("wecharurl");
		}

		result.parseAppSize(json.optString("filesize"));
		if (result.isAndroid()) {
			result.filesize = json.optString("filesize");
			result.appactivity = json.optString("appactivity");
		}

		// 对新参数的解析
		result.appnetworklabel = json.optString("appnetworklabel", "");
		result.appsupportoffline = json.optString("appsupportoffline", "1");

		return result;
	}

	/**
	 * Builds a CheckAppInfoRsp from one app entry, copying each field by its JSON key. filesize
	 * and isdiffupgrade are read as integers defaulting to 0, and the rest as strings defaulting
	 * to empty.
	 */
	private CheckAppInfoRsp parseAppInfoRsp(JSONObject json) {
		CheckAppInfoRsp result = new CheckAppInfoRsp(0);
		result.applicationName = json.optString("applicationname");
		result.appid = json.optString("applicationid");
		result.apptype = json.optString("apptype");
		result.artworkurl = json.optString("artworkurl");
		result.difffilesize = json.optString("difffilesize");
		result.downloadurl = json.optString("downloadurl");
		result.enginetype = json.optString("enginetype");
		result.filesize = json.optInt("filesize");
		result.isdiffupgrade = json.optInt("isdiffupgrade");
		result.jsdnsflag = json.optString("jsdnsflag");
		result.latestversion = json.optString("latestversion");
		result.orientation = json.optString("orientation");
		result.passwordflag = json.optString("passwordflag");
		result.resultcode = json.optString("resultcode");
		result.resultmessage = json.optString("resultmessage");
		result.scheme = json.optString("scheme");
		result.schemecode = json.optString("schemecode");
		result.updateflag = json.optString("updateflag");
		result.updatescription = json.optString("updatescription");
		result.watermarkFlag = json.optString("watermarkFlag");

		return result;
	}

	@Override
	public boolean isOK() {
		// Only resultcode "0" is success. Otherwise every section is skipped and all lists stay
		// null, apart from the empty modules list.
		if ("0".equals(resultcode)) {
			return true;
		}
		return false;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public ArrayList<AppDataInfo> getUpdateAppList() {
		return updateAppList;
	}

	public ArrayList<AppDataInfo> getInstallAppList() {
		return installAppList;
	}

	public ArrayList<AppDataInfo> getUninstallApps() {
		return uninstallApps;
	}

	public HashMap<String, String> getParamsMap() {
		return paramsMap;
	}

	public ArrayList<AppDataInfo> getMustinstallapps() {
		return mustinstallApps;
	}

	public ArrayList<AppModule> getModules() {
		return modules;
	}

	/**
	 * Replaces the module list as a whole, and passing null makes getModules return null.
	 */
	public void setModules(ArrayList<AppModule> modules) {
		this.modules = modules;
	}

	public String getappinfosstring() {
		return appinfosstring;
	}

	public String getopeninfostring() {
		return openinfostring;
	}
}
