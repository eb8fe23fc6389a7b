/*
 * Builds and stores the home-screen modules that installed apps declare in a modules.xml file
 * under a folder named appid&&apptype inside the modules directory. Discovery runs
 * getModulesFolders, then isModlueXmlExist, then an AppManager lookup, then parseModuleXml, which
 * turns each module node into a Module. Saved selections live in ExmobiDB and are scoped by the
 * account and ecid read from Global. addAppModules replaces one app's rows and refills up to
 * AppConstant.getModuleMaxNum. getDisplayModuleQueue then reads those rows back into a bounded
 * queue that holds at most one payload module per app.
 */
package com.welmerex.mobileark.biz.app;

import android.content.Context;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.exmobi.Module;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.util.Utils;
import com.welmerex.util.XmlNode;
import com.welmerex.util.XmlNodeList;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;

public class ModuleUtil {

	/**
	 * @Title: getAppModules
	 * @Description: 获得所有app的modules
	 */
	public static ArrayList<Module> getAppModules(Context context) {
		ArrayList<Module> modules = new ArrayList<Module>();
		ArrayList<AppDataInfo> apps = getModuleApps(context);
		for (AppDataInfo app : apps) {
			// Each app's XML is parsed again here; a null result (parse error or no module nodes)
			// just adds nothing.
			ArrayList<Module> appModules1 = parseModuleXml(context,
					app.appid_, app.apptype);
			if (appModules1 != null)
				modules.addAll(appModules1);
		}
		return modules;
	}

	/**
	 * @Title: getModuleApps
	 * @Description: 取得所有有modules.xml文件并且已安装的app
	 */
	public static ArrayList<AppDataInfo> getModuleApps(Context context) {
		ArrayList<AppDataInfo> apps = new ArrayList<AppDataInfo>();

		// Null when the modules directory is missing or empty, so the result stays an empty list.
		ArrayList<AppDataInfo> appsWithModulesFolder = getModulesFolders();
		if (appsWithModulesFolder != null) {
			for (AppDataInfo appDataInfo : appsWithModulesFolder) {
				// An app is kept only if it has a modules.xml, AppManager knows it, and parsing
				// yields at least one module.
				boolean isModuleXmlExist = isModlueXmlExist(context,
						appDataInfo.appid_, appDataInfo.apptype);
				if (isModuleXmlExist) {
					AppDataInfo dbAppDataInfo = AppManager.getInstance()
							.getApp(appDataInfo.appid_, appDataInfo.apptype);
					if (dbAppDataInfo != null) {
						ArrayList<Module> modules = parseModuleXml(context,
								appDataInfo.appid_, appDataInfo.apptype);
						if (modules != null && modules.size() > 0) {
							appDataInfo.setModluesCount(modules.size());
							// Folder-derived entries carry only appid_ and apptype, so the display
							// name and network label are copied from the AppManager record.
							appDataInfo.name_ = dbAppDataInfo.name_;
							appDataInfo.appnetworklabel = dbAppDataInfo.appnetworklabel;
							apps.add(appDataInfo);
						}
					}
				}

			}
		}

		return apps;
	}

	/**
	 * @Title: parseModuleXml
	 * @Description: 解析modules.xml，取出该app的modules
	 */
	private static ArrayList<Module> parseModuleXml(Context context,
			String appid, String apptype) {

		// An empty appid or apptype gives a null path, new File then throws, and the catch below
		// makes the result null.
		String pathString = getModlueXmlPath(context, appid, apptype);
		ArrayList<Module> appModules = null;
		XmlNode rootXmlNode = new XmlNode();
		try {
			rootXmlNode.loadInputStream(new FileInputStream(new File(pathString)));
			String url = null;
			String param = null;
			// With a top-level payload node, its url and param are shared by every module and each
			// module is marked payload "2"; otherwise url and param are read per module,
			// overwriting these variables on each pass.
			boolean isPayload = false;
			XmlNode payloadNode = rootXmlNode.selectSingleNode("payload");
			if (payloadNode != null) {
				isPayload = true;
				url = payloadNode.selectSingleNodeText("url");
				param = payloadNode.selectSingleNodeText("param");
			}
			// Stays an empty string when the appnetworklabel node is absent, and is stamped on
			// every module.
			String appnetworklabel = "";
			XmlNode networklabelNode = rootXmlNode.selectSingleNode("appnetworklabel");
			if(networklabelNode!=null){
				appnetworklabel = networklabelNode.getText();
			}
			// No module nodes leaves appModules null rather than an empty list, which callers
			// treat as "no modules".
			XmlNodeList moduleList = rootXmlNode.selectChildNodes("module");
			if (moduleList != null) {
				appModules = new ArrayList<Module>();
				for (int j = 0; j < moduleList.count(); j++) {
					Module module = new Module();
					XmlNode moduleNode = moduleList.get(j);
					String modulename = moduleNode
							.selectSingleNodeText("modulename");
					module.setModulename(modulename);
					String moduleimg = moduleNode.selectSingleNodeText("moduleimg");
					module.setModuleimg(moduleimg);
					String scheme = moduleNode.selectSingleNodeText("scheme");
					module.setScheme(scheme);
					if (isPayload) {
						module.setPayload("2");
					} else {
						url = moduleNode.selectSingleNodeText("url");
						param = moduleNode.selectSingleNodeText("param");
					}
					module.setUrl(url);
					module.setParam(param);
					String defaultflag = moduleNode
							.selectSingleNodeText("defaultflag");
					module.setDefaultflag(defaultflag);
					module.setAppid(appid);
					module.setAppType(apptype);
					module.setAppnetworklabel(appnetworklabel);
					appModules.add(module);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appModules;
	}

	private static String getModlueXmlPath(Context context, String appid_,
			String apptype) {
		String pathString = null;
		String sdstatic = Utils.getModulesDirectory() ;
		String dir = getModuleFolderName(appid_, apptype);
		if (StringUtils.isNotEmpty(dir)) {
			// For appid "a1" and apptype "web" this gives the modules directory plus
			// "/a1&&web/modules/modules.xml".
			pathString = sdstatic + "/" + dir + "/modules/modules.xml";
		}
		return pathString;
	}

	private static boolean isModlueXmlExist(Context context, String appid_,
			String apptype) {
		String pathString = getModlueXmlPath(context, appid_, apptype);
		if (StringUtils.isNotEmpty(pathString)) {
			File file = new File(pathString);
			return file.exists();
		}
		return false;
	}

	private static ArrayList<AppDataInfo> getModulesFolders() {
		ArrayList<AppDataInfo> folderlist = null;
		String sdstatic = Utils.getModulesDirectory();
		File staticFile = new File(sdstatic);
		if (staticFile.exists()) {
			File[] files = staticFile.listFiles();
			if (files != null && files.length > 0) {
				folderlist = new ArrayList<AppDataInfo>();
				for (File file : files) {
					if (file.isDirectory()) {
						String fileName = file.getName();
						// 目录名格式为 appid&&apptype
						if (fileName.contains("&&")) {
							AppDataInfo appDataInfo = new AppDataInfo();
							String[] folderName = fileName.split("&&");
							appDataInfo.appid_ = folderName[0];
							appDataInfo.apptype = folderName[1];
							folderlist.add(appDataInfo);
						}
					}
				}
			}
		}
		return folderlist;
	}

	/**
	 * Applies the same folder, file and AppManager checks as getModuleApps but without parsing,
	 * returning true at the first match.
	 */
	public static boolean isAppModuleExist(Context context){
		ArrayList<AppDataInfo> appsWithModulesFolder = getModulesFolders();
		if (appsWithModulesFolder != null) {
			for (AppDataInfo appDataInfo : appsWithModulesFolder) {
				boolean isModuleXmlExist = isModlueXmlExist(context,
						appDataInfo.appid_, appDataInfo.apptype);
				if (isModuleXmlExist) {
					AppDataInfo dbAppDataInfo = AppManager.getInstance()
							.getApp(appDataInfo.appid_, appDataInfo.apptype);
					if (dbAppDataInfo != null) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private static String getModuleFolderName(String appid, String apptype) {
		String dir = null;
		if (StringUtils.isNotEmpty(appid) && StringUtils.isNotEmpty(apptype)) {
			dir = appid + "&&" + apptype;
		}
		return dir;
	}

	/**
	 * @Title: getSelectedModule
	 * @Description: 获得已经添加且app已安装的module
	 */
	public static ArrayList<Module> getSelectedModule(Context context) {
		// Null app id and type ask ExmobiDB for this account's saved modules across all apps.
		String account = Global.getInstance().getPersonInfo().getAccount();
		String ecid = Global.getInstance().getSettinfo().getEcid();
		ArrayList<Module> modules = ExmobiDB.getInstance().queryModules(
				account, ecid, null, null);
		ArrayList<Module> installedModules = new ArrayList<Module>();
		if (modules != null) {
			for (Module module : modules) {
				// Saved rows for apps AppManager no longer reports through hasApp are left out of
				// the result.
				boolean isInstalled = AppManager.getInstance().hasApp(
						module.getAppid(), module.getAppType());
				if(isInstalled)
					installedModules.add(module);
			}
		}
		return installedModules;

	}

	/**
	 * @Title: getAppModlueImgByAppId
	 * @Description: 获得module的图片路径
	 */
	public static String getAppModlueImgByAppId(Context context, String appid,
			String apptype, String imageName) {
		String pathString = null;
		String sdstatic = Utils.getModulesDirectory();
		String dir = getModuleFolderName(appid, apptype);
		if (StringUtils.isNotEmpty(dir)) {
			// Module images sit beside modules.xml in the same modules subfolder, so the same
			// empty-id rule yields null here.
			pathString = sdstatic + "/" + dir + "/modules/" + imageName;
		}
		return pathString;
	}

	/**
	 * @Title: getAppModulesByXml
	 * @Description: 从modules.xml中获得当前app的modules
	 */
	private static ArrayList<Module> getAppModulesByXml(Context context,
			String appId, String appType) {
		ArrayList<Module> modules = null;
		if (ModuleUtil.isModlueXmlExist(context, appId, appType)) {
			modules = ModuleUtil.parseModuleXml(context, appId, appType);
		}
		return modules;
	}

	/**
	 * @Title: updateAppModules
	 * @Description: 更新App的modules
	 */
	public static void updateAppModules(Context context, String appId,
			String appType) {

		String account = Global.getInstance().getPersonInfo().getAccount();
		String ecid = Global.getInstance().getSettinfo().getEcid();
		// 已经添加的modules
		ArrayList<Module> dbModules = ExmobiDB.getInstance().queryModules(
				account, ecid, appId, appType);
		// app的最新的modules
		ArrayList<Module> apiModules = getAppModulesByXml(context, appId,
				appType);
		// Nothing happens unless the user already has rows for this app; if the XML now yields no
		// modules, those rows are deleted.
		if (dbModules != null && dbModules.size() > 0) {
			if (apiModules != null && apiModules.size() > 0) {
				ArrayList<Module> datas = new ArrayList<Module>();
				// Saved modules are matched to XML modules by modulename; a match takes the fresh
				// XML fields, and saved modules whose names left the XML are dropped.
				for (Module dbModule : dbModules) {
					for (Module apiModule : apiModules) {
						if (dbModule.getModulename().equals(
								apiModule.getModulename())) {
							// Forced to "1" before addAppModules, which keeps only modules whose
							// isDefaultDisplay is true.
							dbModule.setDefaultflag("1");
							dbModule.setPayload(apiModule.getPayload());
							dbModule.setModuleimg(apiModule.getModuleimg());
							dbModule.setUrl(apiModule.getUrl());
							dbModule.setParam(apiModule.getParam());
							dbModule.setScheme(apiModule.getScheme());
							datas.add(dbModule);
							break;
						}
					}
				}
				addAppModules(datas, context, appId, appType);
			} else {
				ExmobiDB.getInstance().deleteModluesByAppId(appId, appType);
			}
		}
	}

	/**
	 * @Title: preLoadAppModules
	 * @Description: 预加载默认显示的module
	 */
	public static void preLoadAppModules(Context context, String appId,
			String appType) {
		// When there is no modules.xml, data is null and addAppModules still deletes this app's
		// existing rows.
		ArrayList<Module> data = getAppDefaultDisplayModules(context, appId,
				appType);
		addAppModules(data, context, appId, appType);
	}

	/**
	 * @Title: getAppDefaultDisplayModules
	 * @Description: 从modules.xml中获得默认显示的modules
	 */
	private static ArrayList<Module> getAppDefaultDisplayModules(
			Context context, String appId, String appType) {
		ArrayList<Module> defaultModules = null;
		ArrayList<Module> appModules = getAppModulesByXml(context, appId,
				appType);
		if (appModules != null) {
			defaultModules = new ArrayList<Module>();
			for (Module module : appModules) {
				if (module.isDefaultDisplay()) {
					defaultModules.add(module);
				}
			}
		}

		return defaultModules;
	}

	/**
	 * @Title: addAppModules
	 * @Description: 替换App的modules
	 */
	private static void addAppModules(ArrayList<Module> data, Context context,
			String appId, String appType) {

		try {
			// Delete errors are only printed, and insertion goes ahead anyway.
			ExmobiDB.getInstance().deleteModluesByAppId(appId, appType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// dbCount counts rows for all apps of this account and ecid, measured after this app's
		// rows were removed.
		if (data != null && data.size() > 0) {
			String account = Global.getInstance().getPersonInfo().getAccount();
			String ecid = Global.getInstance().getSettinfo().getEcid();
			// 已添加的module个数
			int dbCount = ExmobiDB.getInstance().queryModulesCount(account,
					ecid);
			// 最多显示的module个数
			int maxNum = AppConstant.getModuleMaxNum(context);
			// 如果数据库里面的数量不够，则补充到上限
			if (dbCount < maxNum) {
				// With maxNum 8 and dbCount 5, realNeedCont is 3, so only the first 3 entries of
				// data are examined.
				int realNeedCont = maxNum - dbCount;
				int setCount = 0;
				ArrayList<Module> moduleList = new ArrayList<Module>();
				for (Module module : data) {
					if (setCount >= realNeedCont)
						break;
					// A non-default entry still uses up one of the examined slots, so fewer than
					// realNeedCont rows may be inserted.
					if (module.isDefaultDisplay()) {
						moduleList.add(module);
					}
					setCount++;
				}
				// When dbCount already reaches maxNum, this insert is skipped and the app ends
				// with no saved rows.
				ExmobiDB.getInstance().insertModlues(account, ecid, moduleList);
			}
		}

	}

	/**
	 * @Title: getDisplayModuleQueue
	 * @Description: 获得首页要显示的module
	 */
	public static LinkedBlockingQueue<Module> getDisplayModuleQueue(
			Context context) {
		int maxNum = AppConstant.getModuleMaxNum(context);
		// Capacity is maxNum, which must be positive for this constructor; once the queue is full,
		// offer returns false and later modules are dropped in query order.
		LinkedBlockingQueue<Module> availableQueue = new LinkedBlockingQueue<Module>(
				maxNum);
		ArrayList<Module> displayModule = getSelectedModule(context);
		if (displayModule != null) {
			for (Module module : displayModule) {
				boolean isInPayloadQueue = isInQueueByPayload(availableQueue,
						module);
				if (!isInPayloadQueue) {
					availableQueue.offer(module);
				}
			}
		}
		return availableQueue;
	}

	/**
	 * @Title: isInQueueByPayload
	 * @Description: 判断queue中是否已含有同一app的payload module
	 */
	private static boolean isInQueueByPayload(LinkedBlockingQueue<Module> queue,
			Module m) {
		// Non-payload modules are never reported as duplicates; a payload module counts as one
		// only if a payload module with the same appid and apptype is already queued.
		if (queue != null && m.isPayload()) {
			Iterator<Module> iterator = queue.iterator();
			while (iterator.hasNext()) {
				Module module = iterator.next();
				if (m.getAppid().equals(module.getAppid())
						&& m.getAppType().equals(module.getAppType())) {
					if (!module.isPayload()) {
						// Non-payload modules from the same app do not block a payload module.
						continue;
					}
					return true;
				}
			}
		}
		return false;
	}

	public static String replaceModulesParam(String appid, String apptype,
			String param) {
		// Replaces the "${modules}" placeholder with this app's saved module names, so a stored
		// "a,b" becomes "a、b".
		if (StringUtils.isNotEmpty(param) && param.contains("${modules}")) {
			String account = Global.getInstance().getPersonInfo().getAccount();
			String ecid = Global.getInstance().getSettinfo().getEcid();
			String moduleNames = ExmobiDB.getInstance().getAllModuleNames(
					appid, apptype, account, ecid);
			// When no names are stored, param is returned with the placeholder still in it.
			if (StringUtils.isNotEmpty(moduleNames)) {
				moduleNames = moduleNames.replaceAll(",", "、");
				param = param.replace("${modules}", moduleNames);
			}
		}
		return param;
	}
}
