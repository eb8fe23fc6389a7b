/*
 * Holds the descriptive, install and update fields of one application entry and answers type,
 * update and download questions about it. Type checks compare apptype against the APPTYPE
 * constants, and for type "1" they also check enginetype. Update checks read updateflag and the
 * update_State ordinal. For Android entries, CalculateMD5 looks up the installed package by appid_
 * and caches its file hash in currentAppInstalledMd5, which toJsonObject reports as packagemd5, so
 * the hash must be computed first for it to be sent. The $Extends methods merge version and
 * download fields from another instance, and identity for equals and hashCode is the pair appid_
 * and apptype.
 */
package com.welmerex.mobileark.net.obj;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.PatchUtils;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ordering through compareTo uses only index, while equality uses appid_ and apptype, so two
 * entries can compare as 0 without being equal.
 */
public class AppDataInfo implements Serializable, Comparable<AppDataInfo> {
	private static final long serialVersionUID = 1L;

	public static final String TAG = AppDataInfo.class.getSimpleName();
	
	// 应用库用退出
	public boolean hasInstall;
	
	private int modluesCount;
	public String scheme;
	
	// 是否安装
	public boolean isInstalled;
	
	// 已安装总数 0为不显示
	public String installedCount;

	public String hiddenBackButton;

	public String hiddenCloseButton;

	public String hiddenMenuButton;

	public String hiddenTitleButton;
	
	public String orientation;
	public String difffilesize; // 差异升级时，差异包大小
	public String passwordflag;
	public String jsdnsflag;
	public ArrayList<String> dnslist;
	public String appAbsolutePath; // 应用在文件系统中的绝对路径 

	
	public static final String APPTYPE_EXMOBI = "1";
	public static final String APPTYPE_ANDROID = "2";
	public static final String APPTYPE_IOS = "3";
	public static final String APPTYPE_HTML = "4";
	public static final String APPTYPE_WEB = "5";
	public static final String APPTYPE_WEIXIN = "8";
	public static final String SELFAPP_QUANZI = "com.welmerex.mobileark.content_quanzi";
	public static final String SELFAPP_CONTACT = "com.welmerex.mobileark.content_contact";
	public static final String SELFAPP_MCM = "com.welmerex.mobileark.content_mcm";

	// 更新状态
	public enum UPDATE_STATE {
		ALL, // 全量更新
		ADD // 增量更新
	}

	// 安装状态 0表示安装 1表示更新
	public enum INSTALL_STATE {
		INSTALL, UPDATE
	}
	
	public String latestconfigtime;

	//排序使用
	public int index;
	public boolean isAdd ;
	
	public void setlatestconfigtime(String latestconfigtime){
		this.latestconfigtime = latestconfigtime;
	}
	
	public String getlatestconfigtime(){
		return latestconfigtime;
	}
	
	public void setIndex(int pIndex){
		index =pIndex;
	}
	
	public int getIndex(){
		return index;
	}
	
	@Override
	public int compareTo(AppDataInfo another) {
		// Sorts ascending by index, so an entry with index 5 comes before one with the default
		// 200, and equal indexes compare as 0.
		if(this.index<another.index){
			return -1;
		}else if(this.index==another.index){
			return 0;
		}
		return 1;
	}

	/**
	 * Stores an INSTALL_STATE ordinal rather than the enum: 0 for INSTALL and 1 for UPDATE.
	 * $Extends2 sets it to 1.
	 */
	public int installState = INSTALL_STATE.INSTALL.ordinal();

	/**
	 * Stores an UPDATE_STATE ordinal, 0 for ALL and 1 for ADD. isDiffUpgrade tests for 1, and
	 * processNativeUpdate acts only when it is 1.
	 */
	public int update_State = UPDATE_STATE.ALL.ordinal();

	public String[] screenshoturls;

	// 应用id
	public String appid_ = "";

	// 应用名字
	public String name_;

	public String version_;

	public String description_;

	// 升级日志
	public String updatelog;
	
	public String date_;

	public String email_;

	// for ios
	public String href_;

	public String authorText_;

	/** 应用库抬头 图标的链接 **/
	public String icon_;

	public String homeurl_;

	public boolean isLand_;

	public String serversion_;

	public int appSize_;

	public String appSizeDescription_;

	public String defaultSrc_;

	public boolean isDemo_;

	public String faulteConfigPath;

	public boolean landOrientation_;

	public String sinaWeiboKey_ = "";

	public String sinaWeiboSecret_ = "";

	public String sinaWeiboRedirectUrl_ = "";

	public String tencentWeiboKey_ = "";

	public String tencentWeiboSecret_ = "";

	public String tencentWeiboRedirectUrl_ = "";
	
	// 图标大图
	public String artworkurl = "";
	// 文件大小
	public String filesize;
	// 下载地址
	public String downloadurl;

	public String apptype = APPTYPE_EXMOBI;
	public String enginetype = "";

	// app包名 ,目前 apptype = 8 时使用 ，使用微信原生接口(点击打开对应的注册的小程序)
	public String apppackage = "";
	public String appactivity;

	// apptype = 8 iscomponent为1时说明是微信小程序,使用微信原生接口(点击打开小程序)
	public String iscomponent;

	// 应用是否有更新版本
	public boolean hasUpdateVersion = false;

	// html5打开方式 true为系统打开, false为应用内打开
	public boolean openSystembrowser;
	
	// html5使用安全模式,包含隐私模式和强制https模式,仅apptype = 4有效
	public boolean openBySafeBrowser;

	// modlues installed folder
	public String html5Module;

	public String indexHtml;
	public String defaultHtmlName;
	
	// 商品星级
	public String starnumber="0";
	// 商品评论数
	public String comments;
	// 是否需要预安装
	public boolean waitInstall;
	// 升级标识, 03没有权限, 01强制升级,02提示升级(暂时去掉)
	public String updateflag;
	
	//AppDataInfo 扩展
	//是否显示主页　默认不显示
	public boolean isShowIndex=false;
	
	//应用联网限制  应用联网范围(0: 内外网,1:内网,2:外网) 
	public String appnetworklabel="";
	
	//是否离线应用(app)or是否支持离线模式(小程序) 0离线应用 1支持离线模式
	public String appsupportoffline="1";
	
	//应用类别名称
	public String appcategory;
	// 应用类别UUID
	public String appcategoryuuid;
	
	//服务端最高版本md5
	public String ServerAppHighVersionMd5;
	//当前版本md5
	public String currentAppInstalledMd5;
	
	public String html5opentype;
	public String html5url;
	public String thirdhttpurl;
	
	//应用相关的评论
	public ArrayList<AppCommentInfo> commentinfos;

	public int miniprogramtype =0; //微信小程序类型，0：正式版；1：开发版；2：体验版
	//分享微信小程序 - 原生应用使用
	public String wecharurl;
	
	/**
	 * Text fields read by the methods below, such as enginetype in isExmobi and html5Module in
	 * isLocalHtml5, start as empty strings rather than null, so those checks return false instead
	 * of throwing on a fresh instance. Index starts at 200, so an entry given no sort value orders
	 * after entries with smaller values.
	 */
	public AppDataInfo() {
		enginetype = "";
		name_ = "";
		version_ = "";
		description_ = "";
		date_ = "";
		email_ = "";
		href_ = "";
		authorText_ = "";
		icon_ = "";
		homeurl_ = "";
		defaultSrc_ = "";
		isLand_ = true;
		serversion_ = "";
		appSize_ = 0;
		appSizeDescription_ = "";
		faulteConfigPath = "";
		landOrientation_ = false;
		starnumber = "0";
		html5Module = "";
		indexHtml = "";
		installedCount = "0";
		hiddenBackButton = "0";
		hiddenCloseButton = "1";
		hiddenMenuButton = "1";
		hiddenTitleButton = "0";
		index = 200;
		currentAppInstalledMd5="";
		ServerAppHighVersionMd5="";
		passwordflag = "";
		jsdnsflag = "0";
		dnslist = null;
		appAbsolutePath = "";
		appnetworklabel = "";
		appsupportoffline = "1";
		orientation = "0";
		// showH5Watermark is declared further down with its own initializer, but field
		// initializers run before this body, so the value set here is the one that stays.
		showH5Watermark = false;
	}

	public AppDataInfo(String appName, String appID, String appType,
			int appSort,String appVersion) {
		// Runs the no-argument constructor first, so the defaults are in place before the five
		// given values overwrite their fields.
		this();
		name_ = appName;
		appid_ = appID;
		apptype = appType;
		index = appSort;
		version_ = appVersion;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AppDataInfo) {
			// The cast makes the call bind to the equals(AppDataInfo) overload at compile time
			// rather than back to this method.
			return this.equals((AppDataInfo) o);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares, so equal entries hash alike, and a
		// null field counts as 0.
		return 31 * (appid_ == null ? 0 : appid_.hashCode()) + (apptype == null ? 0 : apptype.hashCode());
	}

	public boolean equals(AppDataInfo o) {
		return appid_.equals(o.appid_) && apptype.equals(o.apptype);
	}

	public boolean isExmobi() {
		return isExmobi(apptype, enginetype);
	}

	/**
	 * Type "1" is split by engine: enginetype "0" is Exmobi here and "1" is a sprite in isSprite.
	 * The default empty enginetype matches neither.
	 */
	public static boolean isExmobi(String appType, String engineType) {
		return APPTYPE_EXMOBI.equals(appType) && engineType.equals("0");
	}

	// 安卓app
	public boolean isAndroid() {
		return isAndroid(apptype);
	}

	public static boolean isAndroid(String appType) {
		return APPTYPE_ANDROID.equals(appType);
	}

	// Html5
	public boolean isHtml5() {
		return isHtml5(apptype);
	}
	
	//app-sprite
	public boolean isSprite() {
		return APPTYPE_EXMOBI.equals(apptype) && enginetype.equals("1");
	}

	public static boolean isHtml5(String appType) {
		return APPTYPE_HTML.equals(appType);
	}
	
	public boolean isWeixinMini() {
		return APPTYPE_WEIXIN.equals(apptype);
	}
	
	/**
	 * Produces the four identity fields and, for Android entries only, the cached
	 * installed-package hash. A JSONException is swallowed, so the caller gets whatever keys were
	 * added before it.
	 */
	public JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("applicationid", appid_);
			obj.put("applicationversion", version_);
			obj.put("applicationname", name_);
			obj.put("applicationtype", apptype);
			
			if (isAndroid()) {
				// This is empty when CalculateMD5 has not run or has failed, and in that case
				// packagemd5 is left out.
				if (StringUtil.isNotEmpty(currentAppInstalledMd5)) {
					obj.put("packagemd5", currentAppInstalledMd5);
				}
			}
		} catch (JSONException e) {
			
		}
		return obj;
	}
	
	/**
	 * A null or empty updateflag counts as no update needed, and otherwise only "2" does. For
	 * example, "1" gives false and "2" gives true.
	 */
	public boolean isNotNeedUpdate() {
		if (StringUtils.isNotEmpty(updateflag)) {
			return "2".equals(updateflag);
		}
		return true;
	}

	public boolean isForcedUpdate() {
		// True only for updateflag "1". An empty flag or "2" returns false through isNotNeedUpdate
		// before the "1" test, and any other value fails that test.
		return !isNotNeedUpdate() ? "1".equals(updateflag) : false;
	}

	public int getModluesCount() {
		return modluesCount;
	}

	public void setModluesCount(int modluesCount) {
		this.modluesCount = modluesCount;
	}
	
	public boolean isApkExist(Context context) {
		// Only entries marked waitInstall can report a downloaded package; for the others the file
		// is never looked up.
		if (waitInstall) {
			String folderName = AppUtils.getAppInstalledFolderName(appid_, apptype);
			String targetDir = Utils.getAppDirectory(folderName);
			// The file name is appended to the directory string directly, with no separator added
			// here.
			File file = new File(targetDir + "application.apk");
			if (file.exists()) {
				return true;
			}
		}
		return false;
	}
	
	public String getDownloadUrl() {
		String url = downloadurl;
		// A value starting with "http", which also covers "https", is used as is. Any other value
		// is passed to Global to build the full download address.
		if (!url.startsWith("http")) {
			return Global.getInstance().getFileDownloadUrl(url);
		}
		return url;
	}
	
	/**
	 * Uses the same prefix test as getDownloadUrl, so it is true exactly when that method returns
	 * downloadurl unchanged.
	 */
	public boolean isThirdDownload() {
		return downloadurl.startsWith("http");
	}
	
	/**
	 * Self apps are identified by apptype "22". The three checks below additionally match appid_
	 * against one SELFAPP constant each.
	 */
	public boolean isSelfApp() {
		return StringUtil.isNotEmpty(apptype) && apptype.equals("22");
	}
	
	public boolean isSelfContactApp() {
		return appid_.equals(SELFAPP_CONTACT) && apptype.equals("22");
	}
	
	public boolean isSelfCircleApp() {
		return appid_.equals(SELFAPP_QUANZI) && apptype.equals("22");
	}
	
	public boolean isSelfDocApp() {
		return appid_.equals(SELFAPP_MCM) && apptype.equals("22");
	}
	
	/*
	 * 本地Html5 onemodule
	 */
	public boolean isLocalHtml5() {
		// An html5Module of "1" means local and "0" means remote; the default empty string is
		// neither.
		return html5Module.equals("1");
	}
	
	/*
	 * 远程Html5 onemodule
	 */
	public boolean isRemoteHtml5() {
		return html5Module.equals("0");
	}
	
	/*
	 * apk文件路径
	 */
	public static String getApkResource(String packageName) {
		// Returns the installed package's source APK path. It returns an empty string when the
		// name is empty or when the package manager throws NameNotFoundException.
		if (StringUtil.isNotEmpty(packageName)) {
			try {
				ApplicationInfo info = Global.getInstance().getContext().getPackageManager()
						.getApplicationInfo(packageName, 0);
				return info.sourceDir;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/*
	 * 计算app md5
	 */
	public String CalculateMD5() {
		// Hashes the installed APK only for Android entries, using appid_ as the package name, and
		// caches the result in currentAppInstalledMd5 for toJsonObject. A missing path, a hashing
		// failure or a non-Android entry leaves both the cache and the return value as empty
		// strings.
		String result = "";
		
		if (isAndroid()) {
			String path = getApkResource(appid_);
			if (StringUtil.isNotEmpty(path)) {
				try {
					result = PatchUtils.getFileMd5(path);
					currentAppInstalledMd5 = result;
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Reached on every failure path, so a hash left by an earlier call is cleared.
		currentAppInstalledMd5 = "";
		return result;
	}
	
	
	/**
	 * Acts only for Android entries whose update_State is ADD, so update_State must be set before
	 * this call. The two hashes are stored joined by "#" (for example "aaa" and "bbb" become
	 * "aaa#bbb"), and the download address is replaced by the given file URL.
	 */
	public void processNativeUpdate(String oldMD5, String newMD5,
			String downFileUrl) {
		// 只处理增量升级
		if (isAndroid()) {
			if (isDiffUpgrade()) {
				ServerAppHighVersionMd5 = oldMD5 + "#" + newMD5;
				downloadurl = downFileUrl;
			}
		}
	}
	
	public static boolean isDiffUpgrade(int isdiffupgrade) {
		return isdiffupgrade==UPDATE_STATE.ADD.ordinal();
	}
	
	public boolean isDiffUpgrade() {
		return isDiffUpgrade(update_State);
	}
	
	/**
	 * A size of "0.0" is treated as missing, and a missing size leaves appSize_ and
	 * appSizeDescription_ unchanged. Otherwise the float is truncated for appSize_, so "12.7"
	 * gives 12, while the description is formatted from the full float.
	 */
	public void parseAppSize(String size) {
		if (size.equals("0.0")) {
			size = "";
		}
		if (StringUtils.isNotEmpty(size)) {
			float fsize = Utils.parseToFloat(size, 0.0f);
			appSize_ = (int) fsize;
			appSizeDescription_ = Utils.parseNetSize(fsize);
		}
	}
	
	/**
	 * Unlike parseAppSize, "0.0" is not special-cased and is formatted like any other value. A
	 * null or empty size leaves difffilesize unchanged.
	 */
	public void parseAppDiffSize(String size) {
		if (StringUtils.isNotEmpty(size)) {
			float fsize = Utils.parseToFloat(size, 0.0f);
			difffilesize = Utils.parseNetSize(fsize);
		}
	}
	
	/**
	 * Returns the input itself when it is null or empty, and the formatted size otherwise.
	 */
	public static String FormatDiffSizeString(String size) {
		if (StringUtils.isNotEmpty(size)) {
			float fsize = Utils.parseToFloat(size, 0.0f);
			return Utils.parseNetSize(fsize);
		}
		return size;
	}
	/**
	 * Copies download and size data from another entry and marks this one as an update. It leaves
	 * hasUpdateVersion, updateflag, serversion_ and difffilesize as they were, though $Extends and
	 * $Extends3 both copy them.
	 */
	public void $Extends2(AppDataInfo rinfo) {
		artworkurl = rinfo.artworkurl;
		downloadurl = rinfo.downloadurl;

		installState = INSTALL_STATE.UPDATE.ordinal();
		update_State = rinfo.update_State;
		appSize_ = rinfo.appSize_;
		appSizeDescription_ = rinfo.appSizeDescription_;
		
		ServerAppHighVersionMd5 = rinfo.ServerAppHighVersionMd5;
		
	}
	/**
	 * Always sets hasUpdateVersion to true, whatever the source holds, then copies the server
	 * version, update flag, download and size fields and the server hash.
	 */
	public void $Extends(AppDataInfo linfo) {
		hasUpdateVersion = true;
		updateflag = linfo.updateflag;
		
		serversion_ = linfo.serversion_;
		artworkurl = linfo.artworkurl;
		downloadurl = linfo.downloadurl;
		update_State = linfo.update_State;
		difffilesize = linfo.difffilesize;
		appSize_ = linfo.appSize_;
		appSizeDescription_ = linfo.appSizeDescription_;
		
		ServerAppHighVersionMd5 = linfo.ServerAppHighVersionMd5;
	}
	
	/**
	 * Makes the same copy as $Extends, except that hasUpdateVersion is taken from the source
	 * instead of forced to true, and the installed-package hash is copied too.
	 */
	public void $Extends3(AppDataInfo linfo) {
		hasUpdateVersion = linfo.hasUpdateVersion;
		updateflag = linfo.updateflag;
		
		serversion_ = linfo.serversion_;
		downloadurl = linfo.downloadurl;
		artworkurl = linfo.artworkurl;
		update_State = linfo.update_State;
		difffilesize = linfo.difffilesize;
		appSize_ = linfo.appSize_;
		appSizeDescription_ = linfo.appSizeDescription_;
		currentAppInstalledMd5 = linfo.currentAppInstalledMd5;
		
		ServerAppHighVersionMd5 = linfo.ServerAppHighVersionMd5;
	}
	
	/**
	 * Keyed on the installed folder name built from appid_ and apptype rather than on those fields
	 * directly, so it is a different value from hashCode.
	 */
	public int getAppkeyHashcode() {
		String installedFolderName = AppUtils.getAppInstalledFolderName(appid_, apptype);
		return installedFolderName.hashCode();
	}
	
	/**
	 * The label is passed through unchanged, and the decision for the codes "0", "1" and "2" is
	 * made in AppManager.
	 */
	public boolean isCorrectNetwork() {
		return AppManager.getInstance().isCorrectNetwork(appnetworklabel);
	}

	/**
	 * Only "1" counts as offline support, and "1" is also the default from both the field
	 * initializer and the constructor.
	 */
	public boolean isSupportOffline() {
		return appsupportoffline.equals("1");
	}
	
	public boolean isUpdating = false;//表示一次性应用是否正在安装，用于解决安装过程中如果用户不断点击列表，弹出多个进度条的问题
	public void setOneTimeUpdating(boolean pIsUpdating){
		isUpdating=pIsUpdating;
	}
	public boolean getOneTimeUpdating(){
		return isUpdating;
	}
	public int onetimeupdatestate=0;
	
	public boolean showH5Watermark=false;

	
	@Override
	public String toString() {
		// Strings are quoted, and the screenshot array is expanded with Arrays.toString so that
		// its elements appear rather than the array reference.
		return "AppDataInfo{" +
				"installState=" + installState +
				", update_State=" + update_State +
				", screenshoturls=" + Arrays.toString(screenshoturls) +
				", appid_='" + appid_ + '\'' +
				", name_='" + name_ + '\'' +
				", version_='" + version_ + '\'' +
				", description_='" + description_ + '\'' +
				", date_='" + date_ + '\'' +
				", email_='" + email_ + '\'' +
				", href_='" + href_ + '\'' +
				", authorText_='" + authorText_ + '\'' +
				", icon_='" + icon_ + '\'' +
				", homeurl_='" + homeurl_ + '\'' +
				", isLand_=" + isLand_ +
				", serversion_='" + serversion_ + '\'' +
				", appSize_=" + appSize_ +
				", appSizeDescription_='" + appSizeDescription_ + '\'' +
				", defaultSrc_='" + defaultSrc_ + '\'' +
				", isDemo_=" + isDemo_ +
				", faulteConfigPath='" + faulteConfigPath + '\'' +
				", landOrientation_=" + landOrientation_ +
				", sinaWeiboKey_='" + sinaWeiboKey_ + '\'' +
				", sinaWeiboSecret_='" + sinaWeiboSecret_ + '\'' +
				", sinaWeiboRedirectUrl_='" + sinaWeiboRedirectUrl_ + '\'' +
				", tencentWeiboKey_='" + tencentWeiboKey_ + '\'' +
				", tencentWeiboSecret_='" + tencentWeiboSecret_ + '\'' +
				", tencentWeiboRedirectUrl_='" + tencentWeiboRedirectUrl_ + '\'' +
				", artworkurl='" + artworkurl + '\'' +
				", filesize='" + filesize + '\'' +
				", downloadurl='" + downloadurl + '\'' +
				", apptype='" + apptype + '\'' +
				", enginetype='" + enginetype + '\'' +
				", apppackage='" + apppackage + '\'' +
				", appactivity='" + appactivity + '\'' +
				", iscomponent='" + iscomponent + '\'' +
				", openSystembrowser=" + openSystembrowser +
				", openBySafeBrowser=" + openBySafeBrowser +
				", html5Module='" + html5Module + '\'' +
				", indexHtml='" + indexHtml + '\'' +
				", defaultHtmlName='" + defaultHtmlName + '\'' +
				", hasInstall=" + hasInstall +
				", starnumber='" + starnumber + '\'' +
				", comments='" + comments + '\'' +
				", waitInstall=" + waitInstall +
				", updateflag='" + updateflag + '\'' +
				", hasUpdateVersion=" + hasUpdateVersion +
				", updatelog='" + updatelog + '\'' +
				", modluesCount=" + modluesCount +
				", scheme='" + scheme + '\'' +
				", isInstalled=" + isInstalled +
				", installedCount='" + installedCount + '\'' +
				", hiddenBackButton='" + hiddenBackButton + '\'' +
				", hiddenCloseButton='" + hiddenCloseButton + '\'' +
				", hiddenMenuButton='" + hiddenMenuButton + '\'' +
				", hiddenTitleButton='" + hiddenTitleButton + '\'' +
				", orientation='" + orientation + '\'' +
				", difffilesize='" + difffilesize + '\'' +
				", passwordflag='" + passwordflag + '\'' +
				", jsdnsflag='" + jsdnsflag + '\'' +
				", dnslist=" + dnslist +
				", appAbsolutePath='" + appAbsolutePath + '\'' +
				", isShowIndex=" + isShowIndex +
				", appnetworklabel='" + appnetworklabel + '\'' +
				", appsupportoffline='" + appsupportoffline + '\'' +
				", appcategory='" + appcategory + '\'' +
				", appcategoryuuid='" + appcategoryuuid + '\'' +
				", html5opentype='" + html5opentype + '\'' +
				", html5url='" + html5url + '\'' +
				", thirdhttpurl='" + thirdhttpurl + '\'' +
				", commentinfos=" + commentinfos +
				", miniprogramtype=" + miniprogramtype +
				", wecharurl='" + wecharurl + '\'' +
				", isUpdating=" + isUpdating +
				", onetimeupdatestate=" + onetimeupdatestate +
				", showH5Watermark=" + showH5Watermark +
				", latestconfigtime='" + latestconfigtime + '\'' +
				", index=" + index +
				", currentAppInstalledMd5='" + currentAppInstalledMd5 + '\'' +
				", ServerAppHighVersionMd5='" + ServerAppHighVersionMd5 + '\'' +
				", isAdd=" + isAdd +
				'}';
	}
}
