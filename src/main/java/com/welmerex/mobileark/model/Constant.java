/*
 * Holds constants shared across the app: upload and download state codes, operation-type codes,
 * request type strings, temp file names and paths, and names of storage directories. Each state
 * code group is numbered on its own, so one meaning has different numbers in different groups: a
 * failed upload is 4 but a failed download is 5. Download codes also skip 1. Compare codes only
 * within their own group. The two temp paths are computed from Utils.getDocDownLoadDirectory()
 * once, when the class is first loaded. The DOWNLOADCACHEDIR names are not final, so code anywhere
 * can reassign them for every later reader.
 */
package com.welmerex.mobileark.model;

import com.welmerex.util.Utils;

public class Constant {
	public final static int CLIENTAPK_NOTIFY_ID = 1001;
	/** 工程名 */
	public final static String PROJECT_NAME = "MobileArk";
	/** 上传状态 */
	public static class UPLOAD_STATUS {
		/** 无状态 */
		public static final int UPLOAD_STATE_NONE = 0;
		/** 开始状态 */
		public static final int UPLOAD_STATE_START = 1;
		/** 文件上传状态中 */
		public static final int UPLOAD_STATE_UPLOADING = 2;
		/** 暂停上传 */
		public static final int UPLOAD_STATE_SUSPEND = 3;
		/** 上传失败 */
		public static final int UPLOAD_STATE_FAIL = 4;
		/** 上传成功 */
		public static final int UPLOAD_STATE_SUCCESS = 5;
		/** 上传排队状态 */
		public static final int UPLOAD_STATE_QUEEN = 6;
		/** 上传等待 */
		public static final int UPLOAD_STATE_WAIT = 7;
	}

	/** 下载状态 */
	public static class DOWNLOAD_STATUS {
		/** 无状态 */
		public static final int DOWNLOAD_STATE_NONE = 0;
		/** 应用连接状态中 */
		public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
		/** 应用暂停 */
		public static final int DOWNLOAD_STATE_SUSPEND = 3;
		/** 应用等待 */
		public static final int DOWNLOAD_STATE_WATTING = 4;
		/** 应用失败 */
		public static final int DOWNLOAD_STATE_FAIL = 5;
		/** 应用成功 */
		public static final int DOWNLOAD_STATE_SUCCESS = 6;
		/** 启动状态 */
		public static final int DOWNLOAD_STATE_START = 7;
		/** 下载状态 (排队) */
		public static final int DOWNLOAD_STATE_QUEEN = 8;

	}

	/** 用于网络操作类型 */
	public static class FILE_OPERATE_TYPE {
		/** 下载 */
		public static final int FILE_OPERATE_DOWN = 0;
		/** 打开 */
		public static final int FILE_OPERATE_OPEN = 1;
	}

	/** 用于网络操作类型 */
	public static class APP_OPERATE_TYPE {
		/** 下载 */
		public static final int APP_OPERATE_DOWN = 0;
		/** 安装 */
		public static final int APP_OPERATE_INSTALL = 1;
	}

	/** 登录返回，上传图片 */
	public static final String type_checkImg = "client-img";

	/**
	 * This is the same file name that FILETEMP_LOCAL appends to the document download directory,
	 * after a slash.
	 */
	public final static String TEMP_TMP_FILENAME = "temp.tmp";

	/** 公告文件(公告查看页面) */
	public static final String type_noticeFile = "noticefile";

	/** 版本信息(检查日志) */
	public static final String type_checkLog = "client-log";

	/** 版本信息(检查更新) */
	public static final String type_checkIndex = "checkindex";

	/** 在线打开文档(公告.文档) */
	public static final String type_document = "document";

	/**
	 * Both temp paths are built during static initialization. If the download directory later
	 * changes, these fields still hold the directory as it was on first load. The two paths differ
	 * only in the file name, opentemp.tmp or temp.tmp.
	 */
	public static final String FILETEMP_ONLINE = Utils
			.getDocDownLoadDirectory() + "/opentemp.tmp";
	public static final String FILETEMP_LOCAL = Utils.getDocDownLoadDirectory()
			+ "/temp.tmp";

	// 大版本文件存放路径
	public static final String SYSTEM_DIRECTORY_APPS = "apps";
	/** WAP应用 */
	public static final String SYSTEM_DIRECTORY_WRAPPER = "wrapper";
	/** 临时目录(临时存放文件和可以删除的文件) */
	public static final String SYSTEM_DIRECTORY_TMP = "tmp";
	/** JS,CSS,SPRITE(JS,CSS,SPRITE) 等 */
	public static final String SYSTEM_DIRECTORY_RES = "res";
	/** 项目(项目拓展包) */
	public static final String SYSTEM_DIRECTORY_MODULES = "modules";
	public static final String SYSTEM_DIRECTORY_SYS = "sys";

	/** 其他操作 */
	public static final String SYSTEM_DIRECTORY_ROOT = "";

	/** 临时目录(网络html文件) */
	public static final String SYSTEM_DIRECTORY_HTML = "html";

	/** 下载 */
	public static final String SYSTEM_DIRECTORY_DOWNLOAD = "download";

	public static final String SYSTEM_DIRECTORY_NATIVE_APPS = "nativeapps";

	/** 数据库 */
	public static final String SYSTEM_DIRECTORY_DATABASE = "db";

	/** 版本大图片存放路径 */
	public static final String SYSTEM_DIRECTORY_IMG = "img";

	/** IM图片存放路径*/
	public static final String SYSTEM_DIRECTORY_IM = "im_files";
	/** 新推送*/
	public static final String SYSTEM_DIRECTORY_NEWPUSH = "newpushfile";
	/** 扫一扫*/
	public static final String SYSTEM_DIRECTORY_DATA="data";
	/**
	 * Unlike the other directory names, this one is a nested path that already ends in a slash, so
	 * a file name can be appended to it directly.
	 */
	public static final String SYSTEM_DIRECTORY_DATA_PHOTOUPLOAD="data/photoupload/";
	/** 圈子 */
	public static final String SYSTEM_DIRECTORY_CIRCLE = "circle";

	/** 实时语音 */
	public static final String SYSTEM_DIRECTORY_CAMERAUDO = "cameraudio";
	
	/** 广告图片缓存文件夹*/
	public static final String SYSTEM_DIRECTORY_ADVERTISEMENT_IMG_FILES = "advertisement_img_files";
	
	/** 节日皮肤图片缓存文件夹*/
	public static final String SYSTEM_DIRECTORY_HOLIDAY_SKIN_IMG_FILES = "holiday_skin_img_files";
	
	/** 启动图片缓存文件夹*/
	public static final String SYSTEM_DIRECTORY_LOADING_IMG = "loading_img_files";

	/** 下载文件缓存 */
	public static String DOWNLOADCACHEDIR = "downloadcache";
	/** app文件 */
	public static String DOWNLOADCACHEDIR_APP = "app";
	/** exmobi文件 */
	public static String DOWNLOADCACHEDIR_APP_EXMOBI = "appE";
	/** 用来存放基础推送数据 */
	public static String DOWNLOADCACHEDIR_PUSH = "push";

}
