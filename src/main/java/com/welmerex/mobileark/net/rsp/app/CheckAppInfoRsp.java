/*
 * Reads the app-check reply, message number 1010, into public fields describing the server's
 * version of one app. Init lets the base class parse the body, logs it, and reads fields only when
 * isOK passes. Fields stay at their defaults when a key is absent, and several fall back to a
 * second key or a fixed value. The small predicates interpret resultcode, updateflag, schemecode
 * and watermarkFlag, and convert copies the result into an AppDataInfo.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 应用信息检查接口响应
 */
public class CheckAppInfoRsp extends BaseJsonResponseMsg {
	public String latestversion = "";
	public String applicationName;// 短名称
	public String applicationVersion;// 版本名称
	public String[] modules = null;
	public String apptype = "";
	public String enginetype = "";
	public String appid = "";
	public String artworkurl;
	public String downloadurl = "";
	public String updateflag = "";
	public String updatescription = "";
	public String orientation;
	public String scheme;
	/**
	 * Stays 0 unless the reply has isdiffupgrade; together with apptype it decides whether the
	 * incremental package fields replace downloadurl.
	 */
	public int isdiffupgrade;// 增量更新标志
	public String passwordflag;// 文档打开加密标志
	public int filesize = 0;// 应用包大小
	public String fsDiscription;// 应用包大小描述
	public String jsdnsflag;// jsdns过滤标志
	public ArrayList<String> dnslist;
	public String ServerAppHighVersionMd5;
	public String difffilesize;//增量包包大小描述
	public String[] exmobiapppermissions;//原生应用权限列表
	public String html5url;
	public String watermarkFlag = "0";//水印标志 0为不展示水印，其他为展示水印
	public String schemecode;// scheme是否需要Base64

	public CheckAppInfoRsp() {
		super();
		setMsgno(1010);
	}

	/**
	 * Does not set a message number, so this instance keeps whatever the base class default is.
	 */
	public CheckAppInfoRsp(int test) {
	}
	
	public String getArtworkurl() {
		return artworkurl;
	}
	
	public void setArtworkurl(String artworkurl) {
		this.artworkurl = artworkurl;
	}

	public String getLatestversion() {
		return latestversion;
	}

	public String[] getModules() {
		return modules;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public String getUpdatescription() {
		return updatescription;
	}

	public String getApptype() {
		return apptype;
	}

	/***
	 *  原生引擎类型，apptype为1时有效，默认0
	 * @return
	 */
	public String getEnginetype() {
		return enginetype;
	}
	
	public String getAppid() {
		return appid;
	}

	public String getUpdateflag() {
		return updateflag;
	}

	public int getFilesize() {
		return filesize;
	}
	/***
	 * 增量更新标志
	 * @return int
	 */
	public int getIsdiffupgrade() {
		return isdiffupgrade;
	}


	public String getFsDiscription() {
		return fsDiscription;
	}
	/***
	 * 应用文档加密标志
	 * @return String
	 */
	public String getPasswordflag() {
		return passwordflag;
	}

	public String getJsdnsflag() {
		return jsdnsflag;
	}

	public ArrayList<String> getDnslist() {
		return dnslist;
	}
	/***
	 * 获取服务器md5信息，用于增量更新时进行md5校验。
	 * @return String
	 */
	public String getServerAppHighVersionMd5() {
		return ServerAppHighVersionMd5;
	}
	/***
	 * html5应用的启动地址
	 * @return String
	 */
	public String getHtml5url() {
		return html5url;
	}
	/***
	 * 原生应用的子模块请求系统权限的字符串列表
	 * @return String[]
	 */
	public String[] getExmobiapppermissions() {
		return exmobiapppermissions;
	}
	
	/***
	 * 屏幕方向
	 * @return String
	 */
	public String getOrientation() {
		return orientation;
	}

	@Override
	public void init(HttpResponse response) {
		super.init(response);
		Log.d(getClass().getSimpleName(), strResult);
		Log.d("resultcode:",resultcode);
		// Parsing is skipped only when resultcode is exactly "-1"; see isOK.
		if (isOK()) {

			// A JSONException from any read below ends the whole block, so fields read later keep
			// their earlier values.
			try {

				//modules
				boolean isNull = jso.isNull("modules");
				if(!isNull){

					JSONArray appInfos = jso.optJSONArray("modules");
					for (int i = 0; i < appInfos.length(); i++) {

						// The array is sized on the first pass, so an empty modules array leaves
						// modules null rather than zero-length.
						if(modules == null)
							modules = new String[appInfos.length()];

						modules[i] = appInfos.getString(i);;

					}
				}

				boolean isLatestversion = jso.isNull("latestversion");
				if(!isLatestversion){
					latestversion =  jso.optString("latestversion");
				}
				
				if (jso.has("downloadurl")) {
					downloadurl =  jso.optString("downloadurl");
				}
				if (jso.has("updatescription")) {
					updatescription = jso.optString("updatescription");
				}
				if(jso.has("apptype")){
					apptype = jso.optString("apptype");
					//apptype为1时读取引擎类型
					if(apptype.equals("1")){
						// The engine type is read only for apptype "1" and defaults to "0" when
						// the key is absent.
						enginetype = jso.optString("enginetype","0");
					}
					
				}
				// applicationid takes precedence; appid is read only when applicationid is absent.
				if (jso.has("applicationid")) {
					appid = jso.getString("applicationid");
				} else if (jso.has("appid")) {
					appid = jso.getString("appid");
				}
				// isdiffupgrade and passwordflag keep their previous values when absent, but
				// jsdnsflag falls back to "1".
				isdiffupgrade=jso.has("isdiffupgrade")?jso.optInt("isdiffupgrade"):isdiffupgrade;
				passwordflag = jso.has("passwordflag")?jso.optString("passwordflag"):passwordflag;
				jsdnsflag = jso.has("jsdnsflag")?jso.optString("jsdnsflag"):"1";
				
				// optString gives "" for a missing key, so an empty appname falls through to
				// applicationname.
				applicationName=jso.optString("appname");
				if(StringUtil.isEmpty(applicationName)){
					applicationName=jso.optString("applicationname");
				}
				applicationVersion = jso.optString("appversion");
				if(jso.has("dnslist")){
					dnslist= new ArrayList<String>();
					JSONArray jsonArray2=jso.getJSONArray("dnslist"); 
					for(int i=0;i<jsonArray2.length();i++){
						dnslist.add(jsonArray2.getString(i));
					}
				}
				if (jso.has("updateflag")) {
					updateflag =  jso.optString("updateflag");
				}
				if (jso.has("artworkurl")) {
					artworkurl =  jso.optString("artworkurl");
				}

				// The size is parsed as a float and truncated, so "1536.7" gives filesize 1536;
				// the same float is also turned into fsDiscription.
				if (!jso.isNull("filesize")) {
					try {
						String appsizeString = jso.getString("filesize");
						if (StringUtils.isNotEmpty(appsizeString)) {
							float appSize = Utils.parseToFloat(appsizeString, 0);
							filesize = (int) appSize;
							fsDiscription = Utils.parseNetSize(appSize);
						}
					} catch (JSONException e) {
					}
				}
				
				if (jso.has("scheme")) {
					scheme =   jso.optString("scheme");
				}
				if (jso.has("schemecode")) {
					schemecode = jso.optString("schemecode");
				}
				if(jso.has("html5url")){
					html5url =  jso.optString("html5url");
				}

				if (jso.has("watermarkFlag")) {
					watermarkFlag=jso.optString("watermarkFlag");
				}
				orientation=jso.optString("orientation","0");
				difffilesize = AppDataInfo.FormatDiffSizeString(jso.optString("difffilesize"));
				//增量包信息
				if(AppDataInfo.isAndroid(apptype) && AppDataInfo.isDiffUpgrade(isdiffupgrade)){
					ServerAppHighVersionMd5=jso.optString("packageoldmd5")+"#"+jso.optString("packagemd5");
					downloadurl = jso.optString("packageurl");
				}
				// Permissions are read only for apptype "1"; like modules, the array stays null
				// when the JSON array is missing or empty.
				if(apptype.equals("1")){
					JSONArray apppermissions = jso.optJSONArray("exmobiapppermissions");
					if(apppermissions != null){
						for (int i = 0; i < apppermissions.length(); i++) {
							if(exmobiapppermissions == null)
								exmobiapppermissions = new String[apppermissions.length()];
							exmobiapppermissions[i] = apppermissions.getString(i);;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public boolean isOK() {
		// True when resultcode is empty or holds any value other than "-1", so both "0" and "1"
		// pass.
		return !StringUtils.isNotEmpty(resultcode) || !"-1".equals(resultcode);
	}
	
	public boolean isPermit(){
		// Unlike isOK, only the code "0" counts here; an empty code gives false.
		return StringUtils.isNotEmpty(resultcode) ? "0".equals(resultcode):false;
	}

	public boolean isNotNeedUpdate() {
		return StringUtils.isNotEmpty(updateflag) && "2".equals(updateflag);
	}

	public boolean isForcedUpdate() {
		// updateflag "1" means a forced update and "2" means no update is needed; any other value,
		// including empty, is neither.
		return !isNotNeedUpdate() && "1".equals(updateflag);
	}

	/**
	 * 判断schemecode是否为1
	 * @return
     */
	public boolean isSchemeBase64Need(){
		return StringUtils.isNotEmpty(schemecode)&& "1".equals(schemecode);
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
	
	public String getApplicationName() {
		return applicationName;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	/**
	 * 是否显示水印
	 * @return
     */
	public boolean isshowWatermark() {
		// Any flag other than exactly "0" shows the watermark, so an empty string returned by
		// optString also shows it.
		return !watermarkFlag.equals("0");
	}

	/**
	 * Fills the given object, or a new one when it is null, by overwriting only the listed fields;
	 * other fields of a passed-in object keep their values.
	 */
	public AppDataInfo convert(AppDataInfo adi){
        if(adi == null)
        	adi = new AppDataInfo();
        adi.name_ = applicationName;
        adi.appid_ = appid;
        adi.apptype = apptype;
        adi.enginetype = enginetype;
        adi.downloadurl = downloadurl;
        adi.artworkurl = artworkurl;
        adi.serversion_ = latestversion;
        adi.update_State = isdiffupgrade;
        adi.appSize_ = filesize;
        adi.appSizeDescription_ = fsDiscription;
        adi.ServerAppHighVersionMd5 = ServerAppHighVersionMd5;
        adi.orientation = orientation; 
		return adi;

	}
}
