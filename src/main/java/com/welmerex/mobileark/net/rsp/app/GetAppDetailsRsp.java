/*
 * Reads the app detail reply, message number 12289, into one AppDataInfo, but only when resultcode
 * is "0". parseApp requires a non-empty version and then reads each field in its own try, so a
 * missing key skips only that field. Comment entries are built by parseAppComment, and the final
 * calls pass the size, diff size and package values on to AppDataInfo's own parsing methods.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.net.obj.AppCommentInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 获取应用详情接口
 *
 */
public class GetAppDetailsRsp extends BaseJsonResponseMsg{
	private AppDataInfo appDetail = null;
	public  GetAppDetailsRsp(){
		super();
		this.setMsgno(12289);
	}
	
	@Override
	public void init(HttpResponse response) {
		super.init(response);
		Log.d("GetAppDetailsRsp", strResult);
		if(isOK()){
			appDetail = parseApp(jso);
		}
	}
	
	/**
	 * Returns null when version is missing or empty; otherwise the AppDataInfo is filled with
	 * every field the reply provides.
	 */
	private AppDataInfo parseApp(JSONObject json) {
		AppDataInfo app = null;
		
		try {
			if (!json.has("version")) {
				return null;
			}
			String version = json.getString("version");
			if (!StringUtils.isNotEmpty(version)) {
				return null;
			}
			app = new AppDataInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String appcategory = json.getString("appcategory");
			app.appcategory = appcategory;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String appcategoryuuid = json.getString("appcategoryuuid");
			app.appcategoryuuid = appcategoryuuid;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String appid = json.getString("appid");
			app.appid_ = appid;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String appname = json.getString("appname");
			app.name_ = appname;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String apptype = json.getString("apptype");
			app.apptype = apptype;
			if(apptype.equals("1"))
				app.enginetype = json.optString("enginetype","0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String artworkurl = json.getString("artworkurl");
			app.artworkurl = artworkurl;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String author = json.getString("author");
			app.authorText_ = author;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String html5opentype = json.getString("html5opentype");
			app.html5opentype = html5opentype;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String html5url = json.getString("html5url");
			app.html5url = html5url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String thirdhttpurl = json.getString("thirdhttpurl");
			app.thirdhttpurl = thirdhttpurl;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String updateflag = json.getString("updateflag");
			app.updateflag = updateflag;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String version = json.getString("version");
			app.version_ = version;
			// The same value goes into both the local and the server version fields.
			app.serversion_ = version;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String briefdescription = json.getString("briefdescription");
			app.description_ = briefdescription;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String releasedate = json.getString("releasedate");
			app.date_ = releasedate;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// optString gives "" for a missing filesize, so parseAppSize still runs and any
			// exception it throws is caught here.
			app.parseAppSize(json.optString("filesize"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			boolean has = json.has("screenshoturls");
			if(has){
				// init passes jso itself as json, so reading jso here reads the same object.
				JSONArray jsonArray = jso.getJSONArray("screenshoturls"); 
				if(jsonArray != null){
					String[] screenshoturls = new String[jsonArray.length()];
					for(int i = 0;i < jsonArray.length();i++){
						// Each element is cast to String, and the array keeps the reply's order
						// and length.
						String object = (String) jsonArray.get(i);
						screenshoturls[i] = object;
					}
					app.screenshoturls = screenshoturls;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String updatelog = json.getString("updatelog");
			app.updatelog = updatelog;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String comments = json.getString("comments");
			app.comments = comments;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String starnumber = json.getString("starnumber");
			app.starnumber = starnumber;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try{
			String downloadurl = json.getString("downloadurl");
			app.downloadurl = downloadurl;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try {
			boolean has = jso.has("commentinfos");
			if(has){
				JSONArray jsonArray = jso.getJSONArray("commentinfos"); 
				if(jsonArray != null){
					ArrayList<AppCommentInfo> commentinfos = new ArrayList<AppCommentInfo>();
					for(int i = 0;i < jsonArray.length();i++){
						JSONObject jsonComment = jsonArray.getJSONObject(i) ;
						// parseAppComment returns null for an incomplete comment, and that null is
						// still added to the list.
						AppCommentInfo appC = parseAppComment(jsonComment);
						commentinfos.add(appC);
					}
					app.commentinfos = commentinfos;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        try {
        	// A missing installedcount is silently ignored and leaves the field at its default.
        	app.installedCount = json.getString("installedcount");
		} catch (JSONException e) {
		}
        // optInt gives 0 when isdiffupgrade is absent.
        app.update_State = json.optInt("isdiffupgrade");
        app.parseAppDiffSize(json.optString("difffilesize"));
        // Absent keys are passed as empty strings, because optString defaults to "".
        app.processNativeUpdate(json.optString("packageoldmd5"), json.optString("packagemd5"), json.optString("packageurl"));
		return app;
	}

	/**
	 * All four keys are read before anything is set, so a comment that lacks any of them yields
	 * null instead of a half-filled object.
	 */
	private AppCommentInfo parseAppComment(JSONObject json) {
		AppCommentInfo app = new AppCommentInfo();
		try {
			String loginid = json.getString("loginid");
			String starnumber = json.getString("starnumber");
			String commentinfo = json.getString("commentinfo");
			String commenttime = json.getString("commenttime");
			
			app.setCommentinfo(commentinfo);
			app.setLoginid(loginid);
			app.setStarnumber(starnumber);
			app.setCommenttime(commenttime);
			
		} catch (JSONException e) {
			e.printStackTrace();
			app = null;
		}
		return app;
	}
	@Override
	public boolean isOK() {
		return "0".equals(resultcode);
	}
	
	/***
	 * 返回AppDataInfo对象
	 * @return AppDataInfo
	 */
	public AppDataInfo getAppDetail() {
		// Null when the reply failed or had no usable version.
		return appDetail;
	}
	
	
}
