/*
 * Holds client settings, mostly as public string flags, each with a default that applies until
 * something assigns it. Most flags are read directly. The MDM status and the two circle
 * permissions are read through boolean methods. The two circle fields are private and change only
 * through setAllowCreateQz and setAllowQzNickname.
 */
package com.welmerex.mobileark.net.obj;

import org.apache.commons.lang.StringUtils;

/**
 * 客户端个性化
 */
public class Policy {
	
	public String clientAutologinValidtime = "-1";
	//进入应用时的离线登录功能控制
	public String offlinelogin = "0";
	public String imstatus;
	//MDM状态，0不需要MDM管理，2需要更新MDM状态
	public String mdmstatus;
	//应用升级URL
	public String updateurl;
	//应用内升级提醒
	public String isupdateclient;
	//应用升级地址
	public String clientlisturl;
	public String iosplisturl;
	//screenreplay:【日程安排】是否支持会议纪要录音文件回放
	public String screenreplay = "0";
	//html5back: 是否支持应用内返回
	public String html5back;
	//是否隐藏点赞功能
	public boolean hideOpinion = true;
	//是否隐藏视频播放功能
	public boolean hideVedio = false;
	//ocsdisplaysize: 客户端在线显示数
	public String ocsdisplaysize;
	public LocationPolicy mLocationPolicy = new LocationPolicy();
	public String voicechat = "0";
	public String videochat = "0";
	public String contactscustomgroup = "0";
	//rememberpasswd: 是否记住密码是否显示
	public String rememberpasswd;
	//牌照控制
	public String unbindflag = "";
	//个人私密消息开关
	public String privatemsg = "0";
	//imsendfile: 文件传输总开关
	public String  imsendfile = "1";
	//imencryptfile: 文件传输加密处理开关
	public String  imencryptfile = "1";
	//imdiskfile:文件传输阵列存储开关
	public String  imdiskfile = "1";
	public String encryptmsg = "0";
	//位置广播开关
	public String impositioning = "1";
	
	//发送单个文件大小限制
	public String imsendfilesize = "-1";
	public String imlocalmsgsavetime = "-1";
	
	//是否可以创建圈子
	private String allowcreatequanzi = "0";
	
	//是否可以修改圈子昵称
	private String allowquanzinickname = "0";
	//客户端外发水印开关
	public String clientwatermark = "0";
	public String microservicetype = "0";
	public String supportgif = "1";
	public String msgrevocationtime = "5";
	public String hiddensendnotice = "1";
	public String allowupdateheadpic = "1";
	public String noticeattachmentfilesize = "";
	public String imlocalmsgcleantype = "";
	public String dontaddfriends = "0";
	public String voicetotext = "0";
	
	public String mobileconfigmd5;
	
	public String mobileconfigurl;
	
	//清除消息天数
	public String eventcleandays;
	
	public String modifypwdnow;
	
	public String releasenotes;
	
	/**
	 * True only when mdmstatus is "0"; null or empty gives false. The initial true is always
	 * overwritten before it is returned.
	 */
	public boolean isNoNeedMdmManager() {
		boolean retval = true;
		retval = StringUtils.isNotEmpty(mdmstatus) ? "0".equals(mdmstatus)
				: false;
		return retval;
	}

	/**
	 * True only for "2". When mdmstatus is null, both this method and isNoNeedMdmManager return
	 * false.
	 */
	public boolean isNeedUpdateMdmStatus() {
		boolean retval = true;
		retval = StringUtils.isNotEmpty(mdmstatus) ? "2".equals(mdmstatus)
				: false;
		return retval;
	}
	
	//是否可以创建圈子 0:可以  1:不可以
	public boolean isCanCreateCircle(){
		// Here "0" means allowed, so the default "0" returns true; null or any other value returns
		// false.
		boolean retVal = false;
		if ("0".equals(allowcreatequanzi)) {
			retVal = true;
		}
		return retVal;
	}
	
	//是否可以修改圈子的昵称 0:不可以  1:可以
	public boolean isCanCircleNickName(){
		// Unlike circle creation, "1" means allowed here, so the default "0" returns false until
		// setAllowQzNickname("1") is called.
		boolean retVal = false;
		if ("1".equals(allowquanzinickname)) {
			retVal = true;
		}
		return retVal;
	}
	
	/**
	 * Stores the raw code that isCanCreateCircle reads; pass "0" to allow creation.
	 */
	public void setAllowCreateQz(String allowquanzi){
		allowcreatequanzi = allowquanzi;
	}
	
	public void setAllowQzNickname(String allowquanzinickname){
		this.allowquanzinickname = allowquanzinickname;
	}

}
