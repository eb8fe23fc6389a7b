/*
 * Holds two sets of statistics names: string constants that callers pass as event labels, and a
 * lazily built singleton whose map turns a screen's simple class name into its readable name. The
 * map is filled once in the private constructor and only read afterwards, through getViewName.
 */
package com.welmerex.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the usage-statistics events (labels sent with MobileArkUAAAgent.onEvent) and the
 * readable names of the screens.
 */
public class UAANickNames {

	/**
	 * Callers use the values themselves as labels, so editing a value changes the event's label,
	 * whereas renaming a constant changes only the code that refers to it.
	 */
	public static final String MP_AFFICHE_CLICK = "查看公告";
	public static final String MP_APPMODULE_CLICK = "打开应用模块";
	public static final String MP_APP_CLICK = "打开应用";
	public static final String MP_APP_INSTALL = "安装应用";
	public static final String MP_APP_UNINSTALL = "卸载应用";
	public static final String MP_APP_UPDATE = "更新应用";
	public static final String MP_CLOUDFILE_SEND = "发送云盘文件";
	public static final String MP_COMMENT_CLICK = "评论";
	public static final String MP_EVENT_CLICK = "查看待办";
	public static final String MP_FAVOURITE_CLICK = "收藏";
	public static final String MP_FILE_SEND = "发送文件";
	public static final String MP_GROUPCLOUDFILE_SEND = "群聊发送云盘文件";
	public static final String MP_GROUPFILE_SEND = "群聊发送文件";
	public static final String MP_GROUPIMAGE_SEND = "群聊发送图片";
	public static final String MP_GROUPLOCATION_SEND = "群聊发送位置";
	public static final String MP_GROUPSHARE_SEND = "群聊发送分享";
	public static final String MP_GROUPVIDEOFILE_SEND = "群聊发送视频文件";
	public static final String MP_GROUPVOICE_SEND = "群聊发送语音";
	public static final String MP_GROUPVOIDE_SEND = "群聊发送小视频";
	public static final String MP_GROUP_CREATE = "创建群聊";
	public static final String MP_IMAGE_SEND = "发送图片";
	public static final String MP_LOCATION_SEND = "发送位置";
	public static final String MP_PUBLISHEDARTICLES_CLICK = "发表文章";
	public static final String MP_SHARE_SEND = "发送分享";
	public static final String MP_VIDEOFILE_SEND = "发送视频文件";
	public static final String MP_VOICECALL_SEND = "发起语音通话";
	public static final String MP_VOICE_SEND = "发送语音";
	public static final String MP_VOIDE_SEND = "发送小视频";

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static UAANickNames sInstance;

	private final Map<String, String> viewNames = new HashMap<String, String>();

	private UAANickNames() {
		// Keys are matched exactly and case-sensitively against the name passed to getViewName.
		viewNames.put("MainActivity", "主界面");
		viewNames.put("LoginActivity", "登录");
		viewNames.put("WelcomeActivity", "启动页");
		viewNames.put("MessageChatActivity", "聊天");
		viewNames.put("IMFragment", "消息");
		viewNames.put("ContactsFragment", "通讯录");
		viewNames.put("WorkSpackFragment", "工作台");
		viewNames.put("MoreFragment", "我的");
		viewNames.put("WorkCircleFragment", "工作圈");
		viewNames.put("PersonalInfoActivity", "个人信息");
		viewNames.put("IMGroupInfoActivity", "群信息");
		// Both search screens map to the same name, as do the two app screens below, so
		// getViewName cannot tell them apart.
		viewNames.put("SearchActivity", "搜索");
		viewNames.put("SearchAllActivity", "搜索");
		viewNames.put("AppStoreActivity", "应用商店");
		viewNames.put("Html5Fragment", "应用");
		viewNames.put("AppHtmlPreviewActivity", "应用");
		viewNames.put("CircleDetailActivity", "圈子详情");
		viewNames.put("CircleListActivity", "圈子");
		viewNames.put("ShowWorkCirleActivity", "发表");
		viewNames.put("MessageCollectActivity", "收藏");
		viewNames.put("SecuritySettingActivity", "安全设置");
		viewNames.put("PhotoViewActivity", "查看图片");
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build an instance; every call
	 * takes the class lock, not only the first.
	 */
	public static synchronized UAANickNames getInstance() {
		if (sInstance == null) {
			sInstance = new UAANickNames();
		}
		return sInstance;
	}

	/** The readable name of a screen class, or the class name when it has none. */
	public String getViewName(String simpleClassName) {
		String name = viewNames.get(simpleClassName);
		// A screen not in the map, e.g. "FooActivity", comes back unchanged; null comes back as
		// null, since the map holds no null key.
		return name == null ? simpleClassName : name;
	}
}
