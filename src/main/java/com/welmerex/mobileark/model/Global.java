/*
 * A process-wide singleton holds an app Context and caches the server settings and the current
 * person. It loads them lazily through ServerSet and PersonSet and writes changes back through the
 * same classes. setContext has to be called before the cached getters or the URL builders, because
 * each of them passes context_ to those loaders. The URL builders start from https, the stored ip
 * and port, and add a path chosen by numeric event type. Event types outside a fixed set need a
 * non-empty session id unless WsActivity.offLine is set.
 */
package com.welmerex.mobileark.model;

import android.content.Context;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.setting.PushSetInfo;
import com.welmerex.mobileark.ui.activity.app.WsActivity;

import org.apache.commons.lang.StringUtils;

public class Global {
	private static Global instance;
	private Context context_;
	/**
	 * These caches are static, so they are shared by every caller through the single instance.
	 */
	private static OaSetInfo settingInfo;
	private static PersonInfo person;
	private static final String HTTPS = "https://";
	private static final String HTTP = "http://";
	/** 当前版本 */
	public String empVersion = "1.0.0";

	private Global() {
	}

	public static Global getInstance() {
		if (instance == null) {
			synchronized (Global.class) {
				if (instance == null) {
					instance = new Global();
				}
			}
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context_ = context;
	}

	public Context getContext() {
		return context_;
	}

	/**
	 * The cache reloads from storage whenever it is null or lacks either ip or ecid. An incomplete
	 * configuration is therefore read again on every call until both values are present.
	 */
	public synchronized OaSetInfo getSettinfo() {
		if (null == settingInfo
				|| StringUtils.isEmpty(settingInfo.getIp())
				|| StringUtils.isEmpty(settingInfo.getEcid())) {
			settingInfo = ServerSet.getSettingInfo(context_);
		}
		return settingInfo;
	};

	/**
	 * Clearing the cache makes the next getSettinfo call load the settings again from ServerSet.
	 */
	public void clearSettingInfo() {
		settingInfo = null;
	}

	/**
	 * The cache reloads whenever the account is empty. After clearAccountInfo, every call reads
	 * from PersonSet again.
	 */
	public synchronized PersonInfo getPersonInfo() {
		if (null == person
				|| StringUtils.isEmpty(person.getAccount())) {
			person = PersonSet.loadPerson(context_);
		}
		return person;
	};

	/**
	 * The person is written to storage first and then cached, so getPersonInfo returns this same
	 * object afterwards.
	 */
	public void savePerson(PersonInfo per) {
		PersonSet.savePerson(per, context_);
		person = per;
	}

	public void changeGesturesPassword(String ges) {
		PersonSet.changeGesturesPassword(context_,ges);
	}

	/**
	 * Only storage is updated here, not the cache. getSettinfo keeps returning the old cached
	 * object until clearSettingInfo runs or the cache lacks ip or ecid.
	 */
	public void saveSettinfo(OaSetInfo info) {
		ServerSet.saveOaSetInfo(info, context_);
	}
	
	/*获取推送设置*/
	public PushSetInfo getPushSet(Context context){
		return PushSet.getPushSetting(context);
	}
	/*设置推送设置*/
	public void setPushSet(Context context,PushSetInfo info){
		PushSet.setPushSetting(context, info);
	}
	
	/**
	 * 注销登录账户，将账号密码清空
	 */
	public void clearAccountInfo() {
		// The cached PersonInfo is changed in place and then saved, so callers that already hold
		// it also see the empty account and password.
		PersonInfo info = getPersonInfo();
		info.setAccount("");
		info.setPassword("");
		savePerson(info);
	}
	/**
	 * 按事件类型拼装服务端请求地址
	 */
	public String getEmpServerUrl(int eventType) throws CusHttpException {

		// Stored settings are read directly, bypassing the settingInfo cache, so every URL
		// reflects what is saved at the time of the call.
		OaSetInfo settingInfo = ServerSet.getSettingInfo(context_);
		String ip = settingInfo.getIp();
		int port = settingInfo.getPort();
		// 动态取ip、port
		StringBuffer url = new StringBuffer();
		url.append(HTTPS).append(ip).append(":").append(port);

		if (eventType == 12322
				|| eventType == 12310
				|| eventType == 36872
				|| eventType == 36873
				|| eventType == 36881) {
			url.append("/client");
		} else if (eventType == 36865) {
			url.append("/clientdownload");
		} else if (eventType == 36867
				|| eventType == 36886) {
			url.append("/clientupload");
		} else if(eventType == 36889){
			url.append("/lokiRest/multiMedia/voiceTransfer");
		}else {
			// 有session对象才能开始请求
			if (!WsActivity.offLine) {
				if (StringUtils.isEmpty(GlobalSet.getSESSIONID())) {
					// Code 800 signals that there is no session while the app is online.
					throw new CusHttpException(800);
				}
			}

			if (eventType == 36868) {
				url.append("/").append("filepreview");
			} else {
				url.append("/client");
			}
		}

		return url.toString();

	}

	public String getImageUrl(String logoImage) {
		String url = "";
		try {
			// Event type 36869 falls through to the session-checked branch and gets /client, which
			// is then rewritten to /clientdownload. If there is no session, the exception leaves
			// url at "" and no query is appended.
			url = getEmpServerUrl(36869)
					.replace("/client", "/clientdownload");
			url += "?" + logoImage;
		} catch (CusHttpException e) {
			e.printStackTrace();
		}
		return url;
	}
	/**
	 * 文件预览地址
	 * @param fileUrl
	 * @return
	 */
	public String getFilePreviewUrl(String fileUrl){
		String url = null;
		try {
			// On a missing session this returns null, unlike getImageUrl, which returns "".
			url = getEmpServerUrl(36868)+"/"+fileUrl;
		} catch (CusHttpException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * 文件下载地址
	 * @param fileUrl
	 * @return
	 */
	public String getFileDownloadUrl(String fileUrl){
		String url = null;
		try {
			// Event type 36865 never reaches the session check, so this catch does not fire for
			// the CusHttpException thrown there.
			url = getEmpServerUrl(36865)+"?"+fileUrl;
		} catch (CusHttpException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public String getEmpDownloadUrl(String path) {
		StringBuffer sb = new StringBuffer();
		try {
			String empServerUrl = getEmpServerUrl(36865);
			sb.append(empServerUrl);
		} catch (CusHttpException e) {
			e.printStackTrace();
		}
		// The query is appended even if building the server URL failed, in which case the result
		// is only "?" plus the path.
		sb.append("?").append(path);
		return sb.toString();
	}
	
	
}
