/*
 * Static helpers that build the desktop app list and handle installing, uninstalling and
 * refreshing apps and their modules. getAllAppDataInfo scans app folders for config.xml, turns
 * each into an AppDataInfo through getAppDataInfo, renames folders and makes paths absolute, then
 * appends apps from the private package directory and from ExmobiDB. The uninstall and refresh
 * methods branch on the kind of app (isExmobi; isHtml5, isSprite or isWeixinMini; isAndroid). They
 * remove widgets from the AppManager singleton, start downloads through AppBiz, or ask the MDM
 * agent or the system to remove packages, and they report changes on the default EventBus. State
 * is shared through singletons such as Global, AppManager, ExmobiDB and AppDownloadManager, and
 * Global must already hold a context when this class loads, because APP_ROUTE_MODE reads a
 * resource in its initializer.
 */
package com.welmerex.mobileark.biz.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.exmobi.ExmobiListener;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.gaea.export.ExMobiAppInfo;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.AppBroadcastType;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.AppModule;
import com.welmerex.mobileark.pad.fragment.app.AppStoreListPadFragment;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;
import com.welmerex.mobileark.ui.adapter.app.AppGridAdapter;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.WaitDialog;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DomElement;
import com.welmerex.util.DomParser;
import com.welmerex.util.FileUtils;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

/**
 * 应用的工具类
 */
public class AppUtils {
    /**
     * Read once, when the class is initialized, from a boolean resource. If Global has no context
     * yet, that first access fails and the class cannot load. When true, certain app folders are
     * copied into the private package directory and listed from there instead of from the shared
     * app directory.
     */
    public static final boolean APP_ROUTE_MODE = Global.getInstance().getContext().getResources().getBoolean(R.bool.app_route_mode);
    /**
     * 扫描目录，获取可显示在桌面的应用
     * 
     * @param self
     *            , 是否包括自身
     */
    public static List<AppDataInfo> getAllAppDataInfo(boolean self) {
        ArrayList<AppDataInfo> appList = new ArrayList<AppDataInfo>();

        // 添加自身应用
        if (self) {
            // The app itself is added first, so it comes before every scanned folder in the
            // returned list.
            AppManager.getInstance().addSelfApp(appList,
                    Global.getInstance().getContext());
        }

        String curPath = Utils.getAppDirectory();
        File dir = new File(curPath);
        // Only subdirectories are app candidates. Loose files in the app directory are ignored.
        FileFilter type = new FileFilter() {
            public boolean accept(File target) {
                return target.isDirectory();
            }
        };

        // listFiles returns null when the directory is missing or unreadable. In that case the
        // loop is skipped, but internal HTML5 and Exmobi apps are still appended at the end.
        File[] subdirs = dir.listFiles(type);
        if (subdirs != null && subdirs.length > 0) {
            Context context = Global.getInstance().getContext();
            for (File subdir : subdirs) {
                String appFolderName = subdir.getName();
                String appFolderPath = subdir.getAbsolutePath();
                String appConfigPath = appFolderPath.concat(separator).concat(
                        "config.xml");
                File f_servicexml = new File(appConfigPath);
                // A folder counts as an installed app only if it contains config.xml.
                if (!f_servicexml.exists()) {
                    continue;
                }

                if(APP_ROUTE_MODE){
                    // In route mode a folder whose name ends in "_at4" is copied, overwriting,
                    // into the private package directory and left out of this scan.
                    // getInternalHtml5Apps then lists it from that copy. If the copy throws, the
                    // folder falls through and is handled like any other.
                    if (appFolderName.endsWith("_at4")) {
                        try {
                            FileUtils.copyFolder(subdir.getAbsoluteFile(), new File(getPackageFilePath(appFolderName, null)), true);
                            continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } 
                }
              
                // Returns null when config.xml cannot be parsed, and that folder is then skipped
                // without any error being reported.
                AppDataInfo app = getAppDataInfo(appConfigPath, context);
                if (null != app) {
                    // Entity replacements run in this order, so "&amp;" is turned into "&" before
                    // "&lt;" and "&gt;" are replaced.
                    app.name_ = app.name_.replaceAll("&apos;", "'")
                            .replaceAll("&quot;", "\"").replaceAll("&amp;", "&")
                            .replaceAll("&lt;", "<").replaceAll("&gt;", ">").trim();
                    
                    // 安装目录名为 appid 或 appid@apptype 时，需要重命名为 ${appid}_at${apptype}
                    if (appFolderName.equals(app.appid_) || appFolderName.equals(String.format("%s%s%s", app.appid_, "@", app.apptype))) {
                        // 目录名称不符合安装规则，按规则进行重命名
                        appFolderName = getAppInstalledFolderName(app.appid_, app.apptype);
                        // Example: a folder named "demo" or "demo@2" for appid "demo" and apptype
                        // "2" becomes "demo_at2" in the same parent directory. appAbsolutePath is
                        // taken from the new name.
                        File oldAppDirectory = subdir.getAbsoluteFile();
                        File newAppDirectory = new File(subdir.getParent(), appFolderName);
                        oldAppDirectory.renameTo(newAppDirectory);
                        app.appAbsolutePath = newAppDirectory.getAbsolutePath();
                        
                        // 复制到应用私有目录的指定位置
                        if (app.isHtml5()) {
                            if(APP_ROUTE_MODE){
                                try {
                                    // The target folder name is lowercased by getPackageFilePath.
                                    // On success the app is listed later from the private copy by
                                    // getInternalHtml5Apps, so continue keeps it from being listed
                                    // twice.
                                    FileUtils.copyFolder(newAppDirectory, new File(getPackageFilePath(appFolderName, null)), true);
                                    continue;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            // indexHtml must be rebuilt here. getAppDataInfo derived it from the
                            // config path under the old folder name, which no longer exists after
                            // the rename.
                            app.indexHtml = String.format("%s%s%s", app.appAbsolutePath, separator, app.defaultHtmlName);
                        }
                    } else {
                        // Folders that already follow the appid_atapptype pattern keep their
                        // scanned path.
                        app.appAbsolutePath = appFolderPath;
                    }
                    
                    // The icon from config.xml is relative to the app folder. For example
                    // "image/logo.png" becomes "<appAbsolutePath>/image/logo.png".
                    app.icon_ = String.format("%s%s%s", app.appAbsolutePath,
                            separator, app.icon_);

                    // HTML5 and isWeixinMini apps go straight onto the desktop list. No install
                    // check is done.
                    if (app.isHtml5()
                    		||app.isWeixinMini()) {// HTML5
                        appList.add(app);
                    } else if (app.isSprite()) {
                        if (app.isShowIndex) {
                            // A sprite with isShowIndex goes into the shared sprite index list
                            // held by AppManager instead of the returned list. Any entry equal to
                            // it is replaced, so rescans do not add duplicates.
                            ArrayList<AppDataInfo> spriteIndexApps = AppManager
                                    .getInstance().getSpriteIndexApps();
                            for (AppDataInfo indexApp : spriteIndexApps) {
                                if (app.equals(indexApp)) {
                                    // break comes right after remove, so the for-each loop never
                                    // takes another step over the changed list. Going on would
                                    // throw ConcurrentModificationException.
                                    spriteIndexApps.remove(indexApp);
                                    break;
                                }
                            }
                            spriteIndexApps.add(app);
                        } else {
                            appList.add(app);
                        }
                    } else if (app.isAndroid()) {// ANDROID
                        // An Android app folder may carry its package as application.apk. If that
                        // file is there, the app is listed even if the package is not on the
                        // device yet.
                        String apkFile = String.format("%s%s%s",
                                app.appAbsolutePath, separator,
                                "application.apk");
                        File f_apk = new File(apkFile);
                        if (f_apk.exists()) {
                            // waitInstall marks a package that is downloaded but may still need
                            // installing. uninstallApp uses this flag to decide between removing
                            // only the widget and removing the installed package.
                            app.waitInstall = true;
                            app.isInstalled = appIsInstalled(app.apppackage,
                                    context);
                            appList.add(app);
                        } else {
                            // Without a bundled apk, an Android app is shown only while its
                            // package is installed on the device. Apps of any other type are
                            // dropped.
                            boolean isInstalled = appIsInstalled(app.apppackage,
                                    context);
                            app.isInstalled = isInstalled;

                            if (isInstalled) {
                                appList.add(app);
                            }
                        }

                    }
                }
            }
        }
        // Both helpers append to appList in place. Private-directory apps come after scanned
        // folders, and Exmobi apps come last.
        getInternalHtml5Apps(appList);
        getExmobiAppInfos(appList);


        return appList;
    }

    /**
     * 获取应用私有目录下的H5应用
     * @param appList
     * @return
     */
    private static ArrayList<AppDataInfo> getInternalHtml5Apps(ArrayList<AppDataInfo> appList) {
        // Root of the private app tree: the package files dir, then "apps", then the ecid if one
        // is set. Every app copied there in route mode is a direct subfolder of it.
        File dir = new File(getPackageFilePath(null, null));
        FileFilter type = new FileFilter() {
            public boolean accept(File target) {
                return target.isDirectory();
            }
        };

        File[] subdirs = dir.listFiles(type);
        if (subdirs != null && subdirs.length > 0) {
            Log.d("InternalHtml5AppsCount:", "" + subdirs.length);
            Context context = Global.getInstance().getContext();
            for (File subdir : subdirs) {
                String appFolderPath = subdir.getAbsolutePath();
                String appPath = appFolderPath.concat(separator).concat("config.xml");
                File f_servicexml = new File(appPath);
                if (!f_servicexml.exists()) {
                    continue;
                }
                AppDataInfo app = getAppDataInfo(appPath, context);
                if (app == null) {
                    continue;
                }

                app.name_ = app.name_.replaceAll("&apos;", "'").replaceAll("&quot;", "\"")
                        .replaceAll("&amp;", "&").replaceAll("&lt;", "<").
                        replaceAll("&gt;", ">").trim();
                // These folders are not renamed. Their names already come from
                // getAppInstalledFolderName, lowercased when they were copied.
                app.appAbsolutePath = appFolderPath;
                app.icon_ = String.format("%s%s%s", app.appAbsolutePath, separator, app.icon_);
                // Unlike folders scanned by getAllAppDataInfo, these apps are listed only if
                // isCorrectNetwork accepts them. There is no type check here.
                if (app.isCorrectNetwork()) {
                    appList.add(app);
                }
            }
        }
        return appList;
    }
    /**
     * 获取异构应用的配置，添加到应用列表
     * 
     * @param appList
     * @return appList
     */
    private static List<AppDataInfo> getExmobiAppInfos(
            ArrayList<AppDataInfo> appList) {
        // Maps each app id stored for the current ecid to a String array of extra details. The
        // loop below reads indexes 0 to 3, so every stored array must have at least four entries.
        HashMap<String, String[]> list = ExmobiDB.getInstance().queryAll(
                Global.getInstance().getSettinfo().getEcid());
        if (list != null && list.size() > 0) {
            Context context = Global.getInstance().getContext();
            // ExmobiUtil is set up lazily here without server URLs, only to read app details.
            // uninstallApp sets it up with the BCS URLs instead.
            if (!ExmobiUtil.isInit()) {
                ExmobiUtil.init(context, null, null, ActivityUtil
                        .isPad(context));
            }
            Set<String> keySet = list.keySet();
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                String appId = it.next();
                ExMobiAppInfo app = ExmobiUtil.getAppInfo(context, appId);
                // Ids that ExmobiUtil cannot resolve, or that resolve without an appId, are
                // skipped. Their DB rows are kept.
                if (app == null || StringUtils.isEmpty(app.appId)) {
                    continue;
                }
                AppDataInfo mobileAppInfo = doParseMobileAppInfo(app);
                // Order of the stored array: size description, network label, offline support
                // flag, artwork URL.
                String[] info = list.get(appId);
                mobileAppInfo.appSizeDescription_ = info[0];
                mobileAppInfo.appnetworklabel = info[1];
                mobileAppInfo.appsupportoffline = info[2];
                mobileAppInfo.artworkurl = info[3];
                
                if (mobileAppInfo.isCorrectNetwork()) {
                    appList.add(mobileAppInfo);
                }
            }
        }
        return appList;
    }

    /**
     * 解析异构应用的配置信息
     * 
     * @param exMobiAppInfo
     * @return
     */
    @SuppressWarnings("deprecation")
    private static AppDataInfo doParseMobileAppInfo(ExMobiAppInfo exMobiAppInfo) {
        // Every Exmobi app is given apptype "1" and enginetype "0", whatever the DB holds. Its
        // install folder is therefore always appid_at1.
        AppDataInfo app = new AppDataInfo();
        app.appid_ = exMobiAppInfo.appId;
        app.apptype = "1";
        app.enginetype = "0";
        app.name_ = exMobiAppInfo.appName;
        app.description_ = exMobiAppInfo.description;
        app.date_ = exMobiAppInfo.date;
        app.authorText_ = exMobiAppInfo.author;

        // 兼容之前的版本
        File oldPath = new File(Utils.getAppDirectory(app.appid_));
        File oldPath2 = new File(Utils.getAppDirectory(String.format("%s%s%s", app.appid_, "@", app.apptype)));
        File newPath = new File(Utils.getAppDirectory(getAppInstalledFolderName(app.appid_, app.apptype)));

        if (oldPath.exists()) {
            oldPath.renameTo(newPath);
        } else if (oldPath2.exists()) {
            oldPath2.renameTo(newPath);
        }

        // The icon always points to image/logo.png in the install folder. getExmobiAppIcon
        // downloads the artwork to that same file.
        app.icon_ = getAppImageAbsolutePath(app);
        app.version_ = exMobiAppInfo.version;
        // Set from the new folder name in every case, even when no old folder was found or
        // renamed.
        app.appAbsolutePath = newPath.getAbsolutePath();
        app.waitInstall = false;
        return app;
    }

    /**
     * 验证应用是否已安装(只检测安卓应用)
     * 
     * @param packageName
     *            包名
     * @return
     */
    public static boolean appIsInstalled(String packageName, Context context) {
        // Starts as true. Only NameNotFoundException, which getPackageInfo throws for an unknown
        // package, turns it false. Any other exception reaches the caller.
        boolean installed = true;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // 没有安装，则捕捉到这个异常，返回false
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    /**
     * 获取安卓应用的版本号
     * 
     * @param packageName
     * @param context
     * @return
     */
    public static String getAnroidAppVersion(String packageName, Context context) {
        // An empty string means the package was not found. isNewVersion treats that as needing an
        // install.
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 1);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 没有安装，则捕捉到这个异常，返回空字符串
            e.printStackTrace();
        }
        return version;
    }

    public static final String separator = File.separator;

    /**
     * Builds "<filesDir>/apps[/ecid][/folder][/filename]", leaving out empty parts. Example: ecid
     * "e1", folder "Demo_at4", filename "index.html" gives
     * "<filesDir>/apps/e1/demo_at4/index.html". With both arguments null it returns the root
     * scanned by getInternalHtml5Apps.
     */
    public static String getPackageFilePath(String appFolderName, String filename) {
        StringBuffer absolutepath = new StringBuffer();
        absolutepath.append(Utils.getPackageFilesDir()).append(separator).append("apps");

        String ecid = Global.getInstance().getSettinfo().getEcid();
        if (StringUtils.isNotEmpty(ecid)) {
            absolutepath.append(separator).append(ecid);
        }
        if (StringUtils.isNotEmpty(appFolderName)) {
            // The folder name is lowercased. Callers that copy a folder here and later look it up
            // by name must use the same casing rule.
            absolutepath.append(separator).append(appFolderName.toLowerCase());
        }

        if (StringUtils.isNotEmpty(filename)) {
            absolutepath.append(separator).append(filename);
        }
        return absolutepath.toString();
    }

    public static AppDataInfo getAppDataInfo(String path, Context context) {
        // Returns null when the XML cannot be parsed, so the callers in this class skip that app.
        DomElement appDomElement = DomParser.parseXmlFile(path, context);
        return appDomElement == null ? null : getAppDataInfo(path, appDomElement);
    }


    /**
     * Copies the child elements of a parsed config.xml into a new AppDataInfo. Each element is
     * optional, and a missing one leaves the field at its AppDataInfo default. path is used only
     * to work out where indexhtml lives.
     */
    public static AppDataInfo getAppDataInfo(String path, DomElement node) {
        AppDataInfo result = new AppDataInfo();

        DomElement DomAppId = node.selectChildNode("appid");
        if (DomAppId != null) {
            result.appid_ = DomAppId.getText();
        }

        DomElement DomVerSion = node.selectChildNode("version");
        if (DomVerSion != null) {
            // The local config version fills both serversion_ and version_, so an app read from
            // disk starts out looking up to date.
            result.serversion_ = DomVerSion.getText();
            result.version_ = result.serversion_;
        }

        DomElement DomDate = node.selectChildNode("date");
        if (DomDate != null) {
            result.date_ = DomDate.getText();
        }

        DomElement DomDescription = node.selectChildNode("description");
        if (DomDescription != null) {
            result.description_ = DomDescription.getText();
        }

        DomElement DomName = node.selectChildNode("appname");
        if (DomName != null) {
            result.name_ = DomName.getText();
        }

        DomElement miniprogramtype = node.selectChildNode("miniprogramtype");
        if (miniprogramtype != null) {
            // Integer.valueOf throws NumberFormatException if the text is not a whole number, and
            // that error goes up to the caller.
            result.miniprogramtype = Integer.valueOf(miniprogramtype.getText());
        }

        DomElement wecharurl = node.selectChildNode("wecharurl");
        if (wecharurl != null) {
            result.wecharurl = wecharurl.getText();
        }

        DomElement DomAuthor = node.selectChildNode("vendor");
        if (DomAuthor != null) {
            result.authorText_ = DomAuthor.getText();
            // Contact details come from attributes of vendor, while the author name comes from its
            // text.
            result.email_ = DomAuthor.getAttribute("email");
            result.href_ = DomAuthor.getAttribute("url");
        }

        DomElement DomHomePage = node.selectChildNode("homepage");
        if (DomHomePage != null) {
            result.homeurl_ = DomHomePage.getAttribute("src");
            result.defaultSrc_ = DomHomePage.getAttribute("defaultsrc");
        }

        DomElement DomApptype = node.selectChildNode("apptype");
        if (DomApptype != null) {
            result.apptype = DomApptype.getText();
        }

        DomElement DomEnginetype = node.selectChildNode("enginetype");
        if (DomEnginetype != null) {
            result.enginetype = DomEnginetype.getText();
        }

        DomElement DomIcon = node.selectChildNode("icon");
        if (DomIcon != null) {
            // A "res:" prefix is stripped, leaving a path relative to the app folder. An empty
            // logo falls back to image/logo.png, the file where downloaded artwork is stored.
            result.icon_ = DomIcon.getAttribute("logo");
            if (result.icon_.startsWith("res:")) {
                result.icon_ = result.icon_.replace("res:", "");
            } else if (StringUtils.isEmpty(result.icon_)) {
                result.icon_ = "image/logo.png";
            }
        }

        DomElement DomSize = node.selectChildNode("filesize");
        if (DomSize != null) {
            // filesize may be decimal. A plain integer is kept exactly, otherwise the size takes
            // the integer part of a float parse that defaults to 0, and the description is
            // formatted from that float.
            float appsize = Utils.parseToFloat(DomSize.getText(), 0f);
            result.appSize_ = Utils.parseToInt(DomSize.getText(), (int) appsize);
            result.appSizeDescription_ = Utils.getNetFileSizeDescription(appsize);
        }

        DomElement DomAndroidSize = node.selectChildNode("filesizeAndroid");
        if (DomAndroidSize != null) {
            String appsize = DomAndroidSize.getText();
            // Android size parsing is left to AppDataInfo.parseAppSize, which runs after any
            // filesize value has been set.
            result.parseAppSize(appsize);
        }

        DomElement Dompackage = node.selectChildNode("packageAndroid");
        if (Dompackage != null) {
            result.apppackage = Dompackage.getText().trim();
        }
        DomElement DomisShowIndex = node.selectChildNode("isShowIndex");
        if (DomisShowIndex != null) {
            // Boolean.parseBoolean gives true only for "true" in any letter case. Any other text
            // gives false.
            result.isShowIndex = Boolean.parseBoolean(DomisShowIndex.getText().trim());
        }

        DomElement DomappNetworklabel = node.selectChildNode("appnetworklabel");
        if (DomappNetworklabel != null) {
            result.appnetworklabel = DomappNetworklabel.getText().trim();
        }
        DomElement DomappSupportoffline = node.selectChildNode("appsupportoffline");
        if (DomappSupportoffline != null) {
            result.appsupportoffline = DomappSupportoffline.getText().trim();
        }

        DomElement Domactivity = node.selectChildNode("activity");
        if (Domactivity != null) {
            result.appactivity = Domactivity.getText();
        }
        DomElement iscomponent = node.selectChildNode("iscomponent");
        if (iscomponent != null) {
            result.iscomponent = iscomponent.getText();
        }

        DomElement browseropentypeDom = node.selectChildNode("browseropentype");
        if (browseropentypeDom != null) {
            // 3 表示必须使用手机浏览器打开页面
            result.openBySafeBrowser = browseropentypeDom.getText().equals("3");
        }

        DomElement html5ModuleDom = node.selectChildNode("html5module");
        if (html5ModuleDom != null) {
            result.html5Module = html5ModuleDom.getText();
        }

        DomElement indexHtmlDom = node.selectChildNode("indexhtml");
        if (indexHtmlDom != null) {
            // The folder is everything up to and including the last "/" of the config path.
            // Example: "/x/demo_at2/config.xml" with indexhtml "index.html" gives
            // "/x/demo_at2/index.html". A path without "/" yields just the file name.
            String folder = path.substring(0, path.lastIndexOf("/") + 1);
            result.indexHtml = folder + indexHtmlDom.getText();
            // The bare file name is kept so getAllAppDataInfo can rebuild indexHtml after a folder
            // rename.
            result.defaultHtmlName = indexHtmlDom.getText();
        }

        DomElement hiddenBackDom = node.selectChildNode("hiddenbackbutton");
        if (hiddenBackDom != null) {
            result.hiddenBackButton = hiddenBackDom.getText();
        }

        DomElement hiddenCloseDom = node.selectChildNode("hiddenclosebutton");
        if (hiddenCloseDom != null) {
            result.hiddenCloseButton = hiddenCloseDom.getText();
        }

        DomElement hiddenMenuDom = node.selectChildNode("hiddenmenubutton");
        if (hiddenMenuDom != null) {
            result.hiddenMenuButton = hiddenMenuDom.getText();
        }

        DomElement hiddenTitleDom = node.selectChildNode("hiddentitlebutton");
        if (hiddenTitleDom != null) {
            result.hiddenTitleButton = hiddenTitleDom.getText();
        }

        DomElement orientationDom = node.selectChildNode("orientation");
        if (orientationDom != null) {
            result.orientation = orientationDom.getText();
        }
        DomElement artworkurl = node.selectChildNode("artworkurl");
        if(artworkurl!=null){
        	result.artworkurl = artworkurl.getText();
        }
        return result;
    }


    /**
     * Builds a path relative to the store root: appId "Demo" and filename "a.zip" give
     * "/demo/a.zip". With a null appId it gives "/a.zip".
     */
    public static String getAppStoreFilePath(String appId, String filename) {
        StringBuffer path = new StringBuffer();

        if (appId != null) {
            path.append("/").append(appId.toLowerCase());
        }

        path.append('/');
        path.append(filename);

        return path.toString();
    }

    /**
     * 卸载应用
     * 
     * @param mContext
     * @param appItem
     * @param adapter
     * @param isShowDialog
     */
    public static void uninstallApp(final Context mContext, final AppDataInfo appItem,
                                    final BaseAdapter adapter, final boolean isShowDialog) {
        // Exmobi apps are removed asynchronously through ExmobiUtil after the user confirms. Other
        // app kinds are handled below, and apps of no known kind are ignored.
        if (appItem.isExmobi()) {
            Drawable icon = FileUtils.getDrawable(appItem.icon_, mContext);
            String name = appItem.name_;
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
            // The confirming item_ok action sits in the negative-button slot and item_cancel in
            // the positive slot. Swapping these calls would swap which button uninstalls.
            customBuilder.setIcon(icon).setTitle(name).setMessage(R.string.app_uninstall_message)
                    .setNegativeButton(R.string.item_ok,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Activity currentActivity = ActivityManager.getScreenManager()
                                            .currentActivity();
                                    final Dialog waitDialog = WaitDialog.createLoadingDialog(
                                            currentActivity, Utils.getString(R.string.app_uninstalling));
                                    // The wait dialog is always created, but shown only when asked
                                    // for and when the current activity is not finishing.
                                    // uninstallExmobiApp dismisses it under the same isShowDialog
                                    // check.
                                    if (isShowDialog && !currentActivity.isFinishing()) {
                                        waitDialog.setCanceledOnTouchOutside(false);
                                        waitDialog.show();
                                    }

                                    // Any exception during setup or removal is swallowed, so the
                                    // user sees no error toast from this path. Only
                                    // ExmobiListener.onError reports a failure.
                                    try {
                                        if (!ExmobiUtil.isInit()) {
                                            ExmobiUtil.init(mContext, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL,
                                                    ActivityUtil.isPad(mContext));
                                        }
                                        uninstallExmobiApp(mContext, appItem, adapter, isShowDialog, waitDialog);
                                    } catch (Exception e) {
                                    }
                                    // The confirm dialog closes at once, while the wait dialog
                                    // stays up until the removal callback arrives.
                                    dialog.dismiss();

                                }
                            }).setPositiveButton(R.string.item_cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            customBuilder.create().show();
        } else if (appItem.isHtml5()
                || appItem.isSprite()
                || appItem.isWeixinMini()) {
            Drawable icon = FileUtils.getDrawable(appItem.icon_, mContext);
            String name = appItem.name_;
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
            customBuilder.setIcon(icon).setTitle(name).setMessage(R.string.app_uninstall_message)
                    .setNegativeButton(R.string.item_ok,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                	// HTML5, sprite and isWeixinMini apps are removed locally and
                                	// at once: the uninstall event is recorded, the widget is
                                	// removed, a success toast is shown, and the desktop is
                                	// refreshed.
                                	MobileArkUAAAgent.getInstance(Global.getInstance().getContext()).onEvent("MP_APP_UNINSTALL",UAANickNames.MP_APP_UNINSTALL,ActivityUtil
                    						.isPad(Global.getInstance().getContext())?AppStoreListPadFragment.class.getSimpleName():AppStoreActivity.class.getSimpleName());
                                    AppManager.getInstance().removeWidget(appItem, mContext);
                                    Toast.makeText(
                                            mContext,
                                            Utils.getString(R.string.app_uninstall_success),
                                            Toast.LENGTH_SHORT).show();
                                    if (adapter != null) {
                                        // setShowItemDelIcon(-1, false) takes every grid item out
                                        // of delete mode before the list is redrawn.
                                        if (adapter instanceof AppGridAdapter) {
                                            ((AppGridAdapter)adapter).setShowItemDelIcon(-1, false);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Posts the current widget set so that EventBus subscribers
                                    // can redraw the workspace.
                                    refreshWorkSpaceStatus(mContext);
                                    dialog.dismiss();

                                }
                            }).setPositiveButton(R.string.item_cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            customBuilder.create().show();
        } else if (appItem.isAndroid()) {
            boolean waitInstall = appItem.waitInstall;
            // If the package was downloaded but never installed, removing the widget is enough,
            // because there is nothing on the device to uninstall.
            if (waitInstall) {
                Drawable icon = FileUtils.getDrawable(appItem.icon_, mContext);
                String name = appItem.name_;

                CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
                customBuilder.setIcon(icon).setTitle(name).setMessage(R.string.app_uninstall_message)
                        .setNegativeButton(R.string.item_ok,
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    	MobileArkUAAAgent.getInstance(Global.getInstance().getContext()).onEvent("MP_APP_UNINSTALL",UAANickNames.MP_APP_UNINSTALL,ActivityUtil
                        						.isPad(Global.getInstance().getContext())?AppStoreListPadFragment.class.getSimpleName():AppStoreActivity.class.getSimpleName());
                                        AppManager.getInstance().removeWidget(appItem, mContext);
                                        
                                    	if (adapter != null) {
                                      		if (adapter instanceof AppGridAdapter) {
                          						((AppGridAdapter)adapter).setShowItemDelIcon(-1, false);
                          	                }
                                            adapter.notifyDataSetChanged();
                                        }
                                        // This branch shows no toast and does not refresh the
                                        // workspace, unlike the HTML5 branch.
                                        dialog.dismiss();

                                    }
                                })
                        .setPositiveButton(R.string.item_cancel,
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                customBuilder.create().show();
            } else {
                // If the package is installed, it is removed either silently through MDM or
                // through the system uninstall screen. In both cases the widget is not removed
                // here.
                String apppackage = appItem.apppackage;
                boolean appIsInstalled = appIsInstalled(apppackage, mContext);
                if (appIsInstalled) {
                		MdmAgent mdmAgent = MAEngineManager.getInstance().getMdmAgent();
                		// Silent uninstall is used only when the device is managed and the agent
                		// reports it can be used. Otherwise the user confirms in the system
                		// uninstall screen.
                		if(mdmAgent.isDeviceManaged(mContext)&&mdmAgent.safeCanUsed(mContext)){//如果当前设备被管理并激活,采用静默卸载
                			mdmAgent.mdmUnInstallApplication(apppackage);
                			
                				// instanceof is false for a null adapter, so this cast is skipped
                				// when the caller passes none, as refreshUninstallList does.
                				if (adapter instanceof AppGridAdapter) {
                					AppGridAdapter appAdapter = (AppGridAdapter) adapter;
                					appAdapter.setShowItemDelIcon(-1, false);
                				}
                				if (adapter != null) {
                					adapter.notifyDataSetChanged();
                				}
                		}else{
                			// ACTION_DELETE with a "package:" URI opens the platform's uninstall
                			// screen for that package. The result is not watched here.
                			Uri uri = Uri.parse("package:" + apppackage);
                			Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                			mContext.startActivity(intent);
                		}
                } else {
                    // 如果未安装，则直接移除桌面应用
                    AppManager.getInstance().removeWidget(appItem, mContext);
                    // An app that is listed but not installed on the device is simply taken off
                    // the desktop.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    private static void uninstallExmobiApp(final Context mContext, final AppDataInfo appItem,
                                           final BaseAdapter adapter, final boolean isShowDialog, final Dialog waitDialog) {
        // Removal finishes asynchronously. The widget is taken off the desktop only in onSuccess,
        // so if removal fails the app stays visible.
        ExmobiUtil.removeApp(mContext, appItem.appid_,
                new ExmobiListener() {
                    @Override
                    public void onSuccess(int operationType) {
                        // Dismisses the wait dialog only when uninstallApp may have shown it.
                        if (isShowDialog && null != waitDialog) {
                            waitDialog.dismiss();
                        }
                    
                        MobileArkUAAAgent.getInstance(Global.getInstance().getContext()).onEvent("MP_APP_UNINSTALL",UAANickNames.MP_APP_UNINSTALL,ActivityUtil
                						.isPad(Global.getInstance().getContext())?AppStoreListPadFragment.class.getSimpleName():AppStoreActivity.class.getSimpleName());
                        Toast.makeText(mContext,
                                Utils.getString(R.string.app_uninstall_success),
                                Toast.LENGTH_SHORT).show();
                        // The widget is removed only after ExmobiUtil confirms, so AppManager and
                        // the removal result stay consistent.
                        AppManager.getInstance().removeWidget(appItem, mContext);
                        if (null != adapter) {
                            if (adapter instanceof AppGridAdapter) {
                                ((AppGridAdapter)adapter).setShowItemDelIcon(-1, false);
                            }
                            // The modules broadcast is sent only when an adapter was passed in.
                            // Callers with no adapter get only the workspace refresh.
                            sendUpdateModulesBroadcost(mContext);
                            adapter.notifyDataSetChanged();
                        }
                        refreshWorkSpaceStatus(mContext);
                    }

                    @Override
                    public void onError(int operationType, int errorCode) {
                        // On failure the wait dialog is closed and a toast is shown. The widget
                        // and the AppManager entry stay as they were.
                        if (isShowDialog && null != waitDialog) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(mContext,
                                Utils.getString(R.string.app_uninstall_fail), Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /*******************************************************
     * 刷新可安装的应用列表
     *******************************************************/
    public static void refreshInstallList(final boolean isUpdate, final ArrayList<AppDataInfo> installAppList, final Context context) {
        // Null and empty lists do nothing. Each app is handled by its kind, and apps of no known
        // kind are skipped.
        if (installAppList != null && installAppList.size() > 0) {

            for (final AppDataInfo appDataInfo : installAppList) {
                if (appDataInfo.isExmobi()) {
                	MobileArkUAAAgent.getInstance(Global.getInstance().getContext()).onEvent("MP_APP_INSTALL",UAANickNames.MP_APP_INSTALL,ActivityUtil
    						.isPad(Global.getInstance().getContext())?AppStoreListPadFragment.class.getSimpleName():AppStoreActivity.class.getSimpleName());
                     // Exmobi, HTML5, sprite and isWeixinMini apps are downloaded through
                     // AppBiz.doDown with isUpdate passed through. An install event is recorded
                     // before each download.
                     AppBiz.doDown(appDataInfo, context, true,isUpdate,false,false);
                } else if (appDataInfo.isHtml5()
                        || appDataInfo.isSprite()
                        || appDataInfo.isWeixinMini()) {
                	MobileArkUAAAgent.getInstance(Global.getInstance().getContext()).onEvent("MP_APP_INSTALL",UAANickNames.MP_APP_INSTALL,ActivityUtil
    						.isPad(Global.getInstance().getContext())?AppStoreListPadFragment.class.getSimpleName():AppStoreActivity.class.getSimpleName());
                    AppBiz.doDown(appDataInfo, context, true,isUpdate,false,false);

                } else if (appDataInfo.isAndroid()) {
                    // Android packages are never downloaded here. Only apps already installed on
                    // the device but missing from AppManager get a desktop entry, built from their
                    // artwork and a generated config.xml.
                    final String url = Global.getInstance().getImageUrl(
                            appDataInfo.artworkurl);
                    // Artwork goes to image/logo.png in the app's install folder, the same file
                    // that the generated config.xml points to.
                    final String targetpath = getAppImageAbsolutePath(appDataInfo);
                    // The file name is appended with no separator, in the same way
                    // getAppImageAbsolutePath appends "image/". This relies on getAppDirectory
                    // returning a path that ends in a separator.
                    final String configxmlpath = Utils
                            .getAppDirectory(
                                    AppUtils.getAppInstalledFolderName(appDataInfo.appid_,
                                    appDataInfo.apptype)).concat(
                                    "config.xml");
                    boolean appIsInstall = appIsInstalled(appDataInfo.apppackage, context);
                    if (appIsInstall && !AppManager.getInstance().hasApp(appDataInfo.appid_, appDataInfo.apptype)) {
                        // The target file is created before the download starts so that its parent
                        // folders exist.
                        FileUtils.createNewFile(targetpath);
                        final FinalHttp finalHttp = FinalHttp.newInstance();
                        finalHttp.download(url, targetpath, false,
                                new AjaxCallBack<File>() {
                                    private int retries;

                                    @Override
                                    public void onSuccess(File file, Header[] headers) {
                                        // The config is written only after the artwork has
                                        // arrived. searchInstalledWidget then rescans, so the new
                                        // entry shows up with its icon.
                                        AppUtils.createDesktopUserAppconfigXml(appDataInfo, context, configxmlpath);
                                        AppManager.getInstance().searchInstalledWidget();
                                    }

                                    @Override
                                    public void onFailure(Throwable t, String strMsg) {
                                        // A failed download is retried after 100 ms with the same
                                        // callback, at most three times; then the app is left out.
                                        if (retries++ < 3) {
                                            // retries belongs to this callback instance. Passing
                                            // this again keeps the count across attempts.
                                            // SystemClock.sleep blocks whichever thread runs the
                                            // callback.
                                            SystemClock.sleep(100);
                                            finalHttp.download(url, targetpath, false, this);
                                        }
                                    }
                                });
                    }
                }
            }
        }

    }

    /*******************************************************
     * 刷新已卸载应用列表
     *******************************************************/
    public static void refreshUninstallList(final ArrayList<AppDataInfo> uninstallAppList, final Context context) {
        // Non-Android apps are removed from the desktop directly and without a dialog. Android
        // apps go through uninstallApp with no adapter, which may show a dialog or the system
        // uninstall screen.
        if (uninstallAppList != null && uninstallAppList.size() > 0) {
            boolean isSend = false;
            boolean isSend2 = false;
            for (AppDataInfo appDataInfo : uninstallAppList) {
                if (appDataInfo.isExmobi()) {
                    isSend = true;
                    AppManager.getInstance().removeWidget(appDataInfo, context);
                    MobileArkUAAAgent.getInstance(context).onEvent("MP_APP_UNINSTALL",UAANickNames.MP_APP_UNINSTALL,ActivityUtil
    						.isPad(context)?AppStoreListPadFragment.class.getSimpleName():AppStoreActivity.class.getSimpleName());
                } else if (appDataInfo.isHtml5()
                        || appDataInfo.isSprite()
                        || appDataInfo.isWeixinMini()) {
                    isSend = true;
                    AppManager.getInstance().removeWidget(appDataInfo, context);
                    MobileArkUAAAgent.getInstance(context).onEvent("MP_APP_UNINSTALL",UAANickNames.MP_APP_UNINSTALL,ActivityUtil
    						.isPad(context)?AppStoreListPadFragment.class.getSimpleName():AppStoreActivity.class.getSimpleName());
                } else if (appDataInfo.isAndroid()) {
                    isSend2 = true;
                    uninstallApp(context, appDataInfo, null, true);
                }
            }
            // The workspace is refreshed once at the end, and only when the list held non-Android
            // apps and no Android app. Example: two HTML5 apps refresh once, while one HTML5 app
            // plus one Android app post no refresh from here.
            if (isSend && !isSend2) {
                refreshWorkSpaceStatus(context);
            }
        }

    }

    public static void refreshWorkSpaceStatus(Context context) {
        // The context is not used. Subscribers get the action string together with the whole
        // widget collection from AppManager.
        EventBus.getDefault().post(new AppBroadcastType("com.fh.refresh.action", AppManager.getInstance().getmAllWidgets()));
    }

    /*******************************************************
     * 刷新新工作提醒
     *******************************************************/
    public static void sendUpdateModulesBroadcost(Context context) {
        // Posts with no payload. Subscribers only learn that the Exmobi module data changed.
        EventBus.getDefault().post(new AppBroadcastType("com.fh.refresh.exmobimodule.action", null));
    }

    /*******************************************************
     * 刷新必须更新应用列表
     *******************************************************/
    public static void refreshMustInstallList(String msg, final ArrayList<AppDataInfo> mustinstallapps, final Context context) {
        // Nothing is shown for a null or empty list. Otherwise a dialog without an icon shows msg,
        // and the downloads start only on confirm.
        if (mustinstallapps != null && mustinstallapps.size() > 0) {
            final CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
            customBuilder.setIconVisible(false).setTitle(R.string.app_update_tip)
                    .setMessage(msg)
                    .setNegativeButton(R.string.item_ok,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The wait-install list from AppManager holds packages already
                                    // downloaded but not yet installed.
                                    final ArrayList<AppDataInfo> downloadList = AppManager.getInstance()
                                            .getWaitInstallApp();
                                    boolean isNeedInstall;
                                    AppDataInfo appWaitInstall;
                                    // For each required app, a match is looked for in the
                                    // wait-install list by both appid_ and apptype.
                                    for (AppDataInfo appDataInfo : mustinstallapps) {
                                        isNeedInstall = true;
                                        if (downloadList != null) {
                                            for (int i = 0, count = downloadList.size(); i < count; i++) {
                                                appWaitInstall = downloadList.get(i);
                                                if (appWaitInstall.appid_.equals(appDataInfo.appid_) && appWaitInstall.apptype.equals(appDataInfo.apptype)) {
                                                    // The versions are compared as plain strings.
                                                    // Example: a waiting package with version_ "1.0" and
                                                    // a required serversion_ "1.1" triggers a new
                                                    // download, and "1.0" against "1.0" installs the
                                                    // waiting package. "1.0" against "1.0.0" also
                                                    // triggers a download.
                                                    if (!appWaitInstall.version_.equals(appDataInfo.serversion_)) {
                                                        isNeedInstall = true;
                                                    } else {
                                                        isNeedInstall = false;
                                                    }

                                                    break;
                                                }
                                            }
                                        }

                                        // isNeedInstall stays true when no waiting package
                                        // matches, so apps that were never downloaded are fetched.
                                        if (isNeedInstall) {
                                        	MobileArkUAAAgent.getInstance(Global.getInstance().getContext()).onEvent("MP_APP_INSTALL",UAANickNames.MP_APP_INSTALL,ActivityUtil
                    						.isPad(Global.getInstance().getContext())?AppStoreListPadFragment.class.getSimpleName():AppStoreActivity.class.getSimpleName());
                                            AppBiz.doDown(appDataInfo, context, true, false,false,false);
                                        } else {
                                            // 已在安装队列待安装
                                            Utils.installAndroidApp(
                                                    appDataInfo.appid_,
                                                    appDataInfo.apptype, context);
                                        }
                                    }

                                    dialog.dismiss();
                                }

                            }).setPositiveButton(R.string.item_cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            customBuilder.create().show();
        }
    }

    /*******************************************************
     * 刷新新工作提醒数据
     *******************************************************/
    public static void refreshAppModule(final Context context,
                                        final ArrayList<AppModule> modules) {
        // Updates the local module copies to match the server list. A null list means nothing is
        // to be done, while an empty list can still remove every local module through
        // checkServerDel.
        if (modules == null) {
            return;
        }
        PersonInfo personInfo = Global.getInstance().getPersonInfo();
        OaSetInfo settinfo = Global.getInstance().getSettinfo();
        ArrayList<AppModule> appModuleList = AppModuleBiz.getAppModuleList(
                personInfo.getAccount(), settinfo.getEcid());
        // If local module records exist, the lists are compared. Otherwise every server module is
        // downloaded, as the else branch shows.
        if (appModuleList != null && appModuleList.size() > 0) {
            // 检测是否有删除的应用
            checkServerDel(modules, appModuleList);
            for (AppModule appModule : modules) {
                // Modules for apps that AppManager does not hold are skipped. Their files are
                // neither downloaded nor deleted.
                AppDataInfo app = AppManager.getInstance().getApp(appModule.getApplicationid(), appModule.getApptype());
                if (app == null) {
                    // 应用不存在则跳过
                    continue;
                }
                boolean isDownload = false;
                boolean isUpdate = false;
                // isNew stays true when no local record has the same application id and apptype.
                // Such a module is then downloaded with isUpdate false.
                boolean isNew = true;
                for (AppModule appModule2 : appModuleList) {
                    if (appModule.getApplicationid().equals(
                            appModule2.getApplicationid())
                            && appModule.getApptype().equals(
                            appModule2.getApptype())) {
                        isNew = false;
                        // Outcomes: if the md5 matches and the folder exists, there is no
                        // download. If the md5 matches but the folder is missing, or the md5
                        // differs, it is downloaded as an update.
                        if (appModule.getModulemd5().equals(
                                appModule2.getModulemd5())) {
                            if (!appModule.isLocalFolderExist()) {
                                isUpdate = true;
                                isDownload = true;
                            } else {
                                isDownload = false;
                            }
                        } else {
                            isUpdate = true;
                            isDownload = true;
                        }
                        break;
                    } 
                }
                if (isDownload || isNew) {
                    AppModuleBiz.downloadModuelZip(appModule, context, isUpdate);
                }
            }
        } else {
            // No local module records: each server module is downloaded, as an update if ExmobiDB
            // still holds modules for that app and as new otherwise. AppManager membership is not
            // checked on this path.
            final String account = Global.getInstance().getPersonInfo()
                    .getAccount();
            final String ecid = Global.getInstance().getSettinfo()
                    .getEcid();
            for (AppModule appModule : modules) {
                ArrayList<com.welmerex.exmobi.Module> queryModules = ExmobiDB.getInstance()
                        .queryModules(account, ecid,
                                appModule.getApplicationid(),
                                appModule.getApptype());
                // 从异构说明之前下载过，一定要先更新一下
                if (queryModules != null && queryModules.size() > 0) {
                    AppModuleBiz.downloadModuelZip(appModule, context, true);
                } else {
                    AppModuleBiz
                            .downloadModuelZip(appModule, context, false);
                }
            }
        }
    }


    /**
     * 检查服务器端应用是否被删除
     * 
     * @param serverModules
     * @param localAppModuleList
     */
    private static void checkServerDel(ArrayList<AppModule> serverModules,
        ArrayList<AppModule> localAppModuleList) {
        // A local module with no server entry of the same application id and apptype is deleted.
        // Its folder and both ExmobiDB tables lose their entries. The nested loop is O(local ×
        // server).
        if (localAppModuleList != null) {
            for (AppModule lModule : localAppModuleList) {
                boolean isExist = false;
                for (AppModule sModule : serverModules) {
                    if (lModule.getApplicationid().equals(sModule.getApplicationid())
                            && lModule.getApptype().equals(sModule.getApptype())) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    // The folder goes first, then the module record, then the module rows. There
                    // is no rollback if a later step fails.
                    AppManager.delModuleFolder(lModule.getApplicationid(), lModule.getApptype());
                    ExmobiDB.getInstance().deleteAppModlueByAppId(
                            lModule.getApplicationid(), lModule.getApptype());
                    ExmobiDB.getInstance().deleteModluesByAppId(
                            lModule.getApplicationid(), lModule.getApptype());
                }

            }
        }
    }

    /**
     * 下载应用的图标
     * 
     * @param appItem
     */
    public static void getExmobiAppIcon(final AppDataInfo appItem) {
        // Without an artwork URL nothing is downloaded, and the app keeps whatever image/logo.png
        // already holds.
        if (StringUtils.isEmpty(appItem.artworkurl)) {
            return;
        }
        final String imageDownUrl = Global.getInstance().getImageUrl(appItem.artworkurl);
        final String imagePath = AppUtils.getAppImageAbsolutePath(appItem);
        // The target file is created first so its folders exist, and it is the path used as the
        // Exmobi icon_.
        FileUtils.createNewFile(imagePath);
        final FinalHttp getIconReq = FinalHttp.newInstance();
        // After the 8 request-level retries, onFailure waits one second on the callback thread and
        // starts again while AppManager still holds the app, at most three times.
        getIconReq.configRequestExecutionRetryCount(8);
        getIconReq.download(imageDownUrl, imagePath, false,
                new AjaxCallBack<File>() {
                    private int retries;

                    public void onSuccess(File file, Header[] headers) {
                        super.onSuccess(file, headers);
                        // Observers are notified only if the app is still in AppManager. An icon
                        // that arrives after the app was removed does not trigger a redraw.
                        if (AppManager.getInstance().hasApp(appItem.appid_, appItem.apptype)) {
                            AppManager.getInstance().notifyObservers();
                        }
                    }

                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        // retries belongs to this callback, and passing this again keeps the count
                        // across attempts. This limit is separate from the request-level retry
                        // count.
                        if (retries++ >= 3) {
                            return;
                        }
                        SystemClock.sleep(1000);
                        if (AppManager.getInstance().hasApp(appItem.appid_, appItem.apptype)) {
                            getIconReq.download(imageDownUrl, imagePath, false, this);
                        }
                    }
                });
    }

    /**
     * 删除应用的目录
     * 
     * @param appItem
     */
    public static void deleteExmobiAppIcon(final AppDataInfo appItem) {
        if (appItem != null) {
            // Deletes the app's whole folder, icon and all, not only the icon. A null appItem is
            // ignored.
            FileUtils.deleteFolder(new File(appItem.appAbsolutePath));
        }
    }

    /**
     * 创建桌面app配置文件
     * 
     * @param appDataInfo
     * @param context
     * @param path
     */
    public static void createDesktopUserAppconfigXml(AppDataInfo appDataInfo, Context context, String path) {
        try {
            StringBuffer xml = new StringBuffer();
            // Name and description are XML-escaped, other values are appended as they are, and
            // null fields are written as the text
            // "null". The icon is written as "res:image/logo.png", which getAppDataInfo reads back
            // as image/logo.png, where the downloaded artwork is stored.
            xml.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n").append("<config>\r\n")
                    .append("<appid>").append(appDataInfo.appid_).append("</appid>\r\n")
                    .append("<appname>").append(escapeXmlText(appDataInfo.name_)).append("</appname>\r\n")
                    .append("<version>").append(appDataInfo.serversion_).append("</version>\r\n")
                    .append("<vendor email=\"support@vendor.example\" url=\"\">auto completion</vendor>\r\n")
                    .append("<date/>\r\n")
                    .append("<description>").append(escapeXmlText(appDataInfo.description_))
                    .append("</description>\r\n").append("<apptype>").append(appDataInfo.apptype)
                    .append("</apptype>\r\n").append("<filesizeAndroid>").append(appDataInfo.filesize)
                    .append("</filesizeAndroid>\r\n").append("<icon logo=\"res:image/logo.png\"/>\r\n")
                    .append("<packageAndroid>").append(appDataInfo.apppackage).append("</packageAndroid>\r\n")
                    .append("<activity>").append(appDataInfo.appactivity).append("</activity>\r\n")
                    .append("<iscomponent>").append(appDataInfo.iscomponent).append("</iscomponent>\r\n")
                    .append("<screenshort/>\r\n").append("<appnetworklabel>").append(appDataInfo.appnetworklabel)
                    .append("</appnetworklabel>").append("<appsupportoffline>").append(appDataInfo.appsupportoffline)
                    .append("</appsupportoffline>").append("</config>");
            // Write errors are only printed. The caller is not told, and the rescan after the
            // download then finds no config.
            FileUtils.writeFile(path, xml.toString(), context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Escapes text for use inside XML elements. Null passes through unchanged, and StringBuffer
     * then appends it as "null".
     */
    private static String escapeXmlText(String s) {
        if (s == null) {
            return null;
        }
        // "&" is replaced first so that the "&" inside "&lt;" and "&gt;" is not escaped again.
        // Example: "A<B & C" becomes "A&lt;B &amp; C". Quotes are left as they are, which is valid
        // inside element text.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 判断是否需要安装
     * 
     * @param packageName
     *            现设备本地应用包名
     * @param versionName
     *            新版本号
     * @param context
     * @return
     */
    public static boolean isNewVersion(String packageName, String versionName,
            Context context) {
        // Returns true when the package is missing or its versionName is empty, or when
        // versionName is newer. Example: installed "1.2" and new "1.10" give true.
        String currentVersion = AppUtils
                .getAnroidAppVersion(packageName, context);
        return TextUtils.isEmpty(currentVersion)
                || AppUtils.compareVersion(versionName, currentVersion) > 0;
    }

    /**
     * Compares dot-separated numeric versions and returns 1, 0 or -1. A segment that is not a
     * number throws NumberFormatException, except when the two strings are equal, because that
     * check comes first.
     */
    public static int compareVersion(String version1, String version2) {
        if (version1 == null || version2 == null) {
            throw new IllegalArgumentException("compareVersion error:illegal params.");
        }
        if (version1.equals(version2)) {
            return 0;
        } else {
            String verTag1 = version1;
            String verTag2 = version2;
            // split takes a regex, so the dot must be escaped. Example: "1.2.10" becomes [1, 2,
            // 10].
            String verArray1[] = verTag1.split("\\.");
            String verArray2[] = verTag2.split("\\.");
            int minLen = Math.min(verArray1.length, verArray2.length);
            int diff = 0;
            Log.d("HomePageActivity", "verTag2=2222=" + verArray1[0]);
            int i;
            // Steps through the shared segments until two differ. Example: "1.2.10" against
            // "1.2.9" stops at index 2 with diff 10 - 9 = 1. If all shared segments are equal, i
            // ends at minLen and diff is 0.
            for (i = 0; i < minLen
                    && (diff = Integer.parseInt(verArray1[i])
                    - Integer.parseInt(verArray2[i])) == 0; i++)
                ;
            // When all shared segments are equal, the longer version is newer only if one of its
            // extra segments is above zero. Example: "2.0.1" against "2.0" gives 1, while "1.0"
            // against "1.0.0" gives 0.
            if (diff == 0) {
                for (int j = i; j < verArray1.length; j++) {
                    if (Integer.parseInt(verArray1[j]) > 0)
                        return 1;
                }

                for (int k = i; k < verArray2.length; k++) {
                    if (Integer.parseInt(verArray2[k]) > 0) {
                        return -1;
                    }
                }

                return 0;
            } else {
                // Only the sign of the first difference counts. Example: 3 - 7 = -4 gives -1.
                return diff <= 0 ? -1 : 1;
            }
        }
    }

    /**
     * 获取应用的图片路径
     * 
     * @param appItem
     * @return
     */
    private static String getAppImageAbsolutePath(AppDataInfo appItem) {
        // The result is the app's install directory followed by "image/logo.png", for example
        // "<appDir>demo_at1/image/logo.png" if getAppDirectory ends the folder path with a
        // separator.
        StringBuffer sb = new StringBuffer();
        //异构应用的图标和配置文件信息放在正常的配置文件下
        sb.append(Utils.getAppDirectory(AppUtils.getAppInstalledFolderName(appItem.appid_, appItem.apptype)));
        sb.append("image/").append("logo.png");
        return sb.toString();
    }
    
    /**
     * 解析 app_local:at0:com.fh:download/index.html 格式的路径
     * 
     * @return
     */
    public static String getAppImageAbsolutePath(String imagepath) {
        // Resolves "app_local:apptype:appid:filepath" to a file inside an installed app. Example:
        // "app_local:at0:com.fh:download/index.html" gives apptype "at0", appid "com.fh" and
        // filepath "download/index.html".
        try {
            // app_local:apptype:appid:filepath
            if (imagepath.startsWith("app_local:")) {
                StringBuffer sb = new StringBuffer();
                // A filepath that itself contains ":" is cut at the first colon, because only
                // three parts are read.
                String[] source = imagepath.substring("app_local:".length()).split(":");
                String appid = source[1];
                String apptype = source[0];
                String filepath = source[2];
                AppDataInfo appDataInfo = AppManager.getInstance().getApp(appid, apptype);
                // If the app is not in AppManager, the empty buffer is returned, which gives "".
                if (appDataInfo != null) {
                    sb.append(appDataInfo.appAbsolutePath);
                    sb.append(separator);
                    // One leading separator is dropped so the joined path does not contain a
                    // double separator.
                    if (filepath.startsWith(separator)) {
                        filepath = filepath.substring(1);
                    }
                    sb.append(filepath);
                }
                return sb.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Also returned for paths without the app_local: prefix, for null input, and for inputs
        // with too few parts, because the exceptions these raise are caught above.
        return "";
    }
    
    /**
     * 获取应用的安装目录名称
     * @param appid
     * @param apptype
     * @return
     */
    public static String getAppInstalledFolderName(String appid, String apptype) {
        // Example: appid "demo" and apptype "2" give "demo_at2". A null appid throws
        // NullPointerException.
        return appid.concat("_at").concat(apptype);
    }

    public static void updateAppDownloadedList(Context context, AppDataInfo appItem) {
        updateAppDownloadedList(context, appItem.appid_, appItem.apptype);
    }
    
    /**
     * 更新已下载队列
     */
    public static void updateAppDownloadedList(Context context, String appid, String apptype) {
        // Despite the method name, this looks through the downloaded list and cancels the entry
        // for the given app through AppDownloadBiz.
        ArrayList<Object> applist = AppDownloadManager.getInstance().getAppDownloadedList();
        AppDownloadItem other = null;
        // Entries that are not AppDownloadItem are skipped. Only the first entry with the same
        // appid and apptype is cancelled, and the loop stops there.
        for (Object object : applist) {
            if (object instanceof AppDownloadItem) {
                other = (AppDownloadItem)object;
                // appid and apptype are the receivers of equals, so neither may be null.
                if (appid.equals(other.getAppid_())
                        && apptype.equals(other.getApptype())) {
                    AppDownloadBiz.cancelAppDownload(other, context);
                    break;
                }
            }
        }
    }
}
