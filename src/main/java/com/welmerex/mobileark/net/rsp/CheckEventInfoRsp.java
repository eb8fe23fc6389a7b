/*
 * Response for message 262163. Its resultcode tells whether the app linked to a reminder event may
 * be opened, must be installed, or needs a notice. The constructor looks the app up in AppManager
 * by id and type. If the app is not found, it builds a minimal AppDataInfo from the event instead.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;

/**
 * 查询事件对应的应用是否允许打开和下载
 */
public class CheckEventInfoRsp extends CheckAppInfoRsp{
	private AppDataInfo appInfo;
	
	public CheckEventInfoRsp(RemindEventInfo eventInfo){
		super();
		
		setMsgno(262163);
		// When the app is not known locally, only appid and version are filled, both taken from
		// the event.
		appInfo = AppManager.getInstance().getApp(eventInfo.appid, eventInfo.apptype);
		if(appInfo == null){
			appInfo = new AppDataInfo();
			appInfo.appid_ = eventInfo.appid;
			appInfo.version_ = eventInfo.appversion;
		}
	}

	
	@Override
  public void init(HttpResponse httpresponse) {
  	super.init(httpresponse);
  }

	public AppDataInfo getAppInfo() {
		// convert runs on every call, before the object is returned.
		convert(appInfo);
		return appInfo;
	}
	
	public boolean isNeedInstallation() {
		// Code 2 means installation is needed, 3 or 4 mean a note should be shown, and 0 or 1 mean
		// the app is permitted.
		return StringUtils.isNotEmpty(resultcode) && "2".equals(resultcode);
	}
	
	public boolean isNeedNote() {
		return StringUtils.isNotEmpty(resultcode) && ("4".equals(resultcode) || "3".equals(resultcode));
	}
	
	public boolean isAppPermit(){
		return StringUtils.isNotEmpty(resultcode) && ("0".equals(resultcode) || "1".equals(resultcode));
	}
}
