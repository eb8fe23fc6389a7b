/*
 * Static helpers used across the app. They build storage directory paths and create those
 * directories, and they collect device identifiers and save them. They also report device and
 * display facts, start app data on launch, and build tab-bar state drawables and colors. Most
 * sub-paths are appended to getFileRootPath(Context), which creates its folder and a .nomedia
 * marker. The identifier methods share one SharedPreferences file through getEsnSp. That method,
 * getDeviceDPI and the log-path helpers read Global's context, so Global must hold a context
 * before they run. packageName, ESN and isNeedUpdateFace are public static fields that some
 * methods write as a side effect.
 */
package com.welmerex.mobileark.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.Logger.Log;
import com.welmerex.mcm.McmDbUpUtil;
import com.welmerex.mcm.McmDbUtil;
import com.welmerex.mobiark.mdm.util.DoubleCardInfo;
import com.welmerex.mobiark.mdm.util.MultiSimUtil;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppDownloadBiz;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.dramebex.esn.EsnUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

public class AppConstant
{
    private static final String TAG = AppConstant.class.getSimpleName();
    
    // 用于保存当前设备的唯一ID esn和生成参数值
    private static final String ESN_NAME_SPACE = "sp_esn";
    
    /**
     * The value is one comma-joined string, for example "A,B,C". getAllEsn rewrites it only when
     * it finds an identifier not already stored.
     */
    private static final String ESN_LIST_KEY = "sp_esn_list";// 保存已经获取过的esn id
    
    /**
     * generateEsnByMac writes this entry only while it is empty, so it keeps the first hash it
     * stores. If that first hash was empty, the next call stores a new value.
     */
    private static final String ESN_GENETATE_KEY = "sp_esn_mac";// 保存生成的esn id
    
    private static final String NOMEDIA_FILENAME = ".nomedia";
    
    // 工作空间
    public static final String WORK_SPACE = "MobileArk";
    
    /**
     * This default is overwritten by every call to getProjectPackage.
     */
    public static String packageName = "com.welmerex.mplus";
    
    // pad版 工作空间 中 可以显示的总应用图标数量
    public static final int WORKSPACE_PAD_APPS_SHOWNUMS = 7;
    
    // pad版 工作空间 中 自定义应用显示图标数量
    public static final int WORKSPACE_PAD_MODULES_SHOWNUMS = 5;
    
    // phonehd版 工作空间 中 可以显示的总应用图标数量
    public static final int WORKSPACE_PHONEHD_APPS_SHOWNUMS = 8;
    
    // phone版 工作空间 中 可以显示的总应用图标数量
    public static final int WORKSPACE_PHONE_APPS_SHOWNUMS = 4;
    
    // phone版 工作空间 中 自定义应用显示图标数量
    public static final int WORKSPACE_PHONE_MODULES_SHOWNUMS = 3;
    
    /**
     * The local variable hides the WORK_SPACE field but holds the same literal. A null context
     * gets that literal, and any other context gets the projectname string resource.
     */
    public static String getWorkSpace(Context context)
    {
        String WORK_SPACE="MobileArk";
        if(context!=null)
        {
            WORK_SPACE=context.getString(R.string.projectname);
        }
        return WORK_SPACE;
    }
    
    public static String getProjectPackage(Context context)
    {
    	packageName = context.getPackageName();
    	return packageName;
    }
    
    /**
     * The resource is found by name through Utils.getResourcesIdentifier. Only the exact text
     * "true" hides the item; a null context or any other text returns false.
     */
    public static boolean isHide(Context context)
    {
        if (context != null)
        {
            int id = Utils.getResourcesIdentifier(context, "R.string.vpn_ishidden");
            String controlItemShow = context.getResources().getString(id);
            if (StringUtils.isNotEmpty(controlItemShow)&&controlItemShow.equals("true"))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 获取APP文件目录根路径
     * 
     * @param context
     * @return
     */
    public static String getMobileArkStorageRootPath(Context context)
    {
        // The path always ends in "/", and backslashes are turned into forward slashes. If mkdirs
        // fails, the failure is only logged and the path is still returned. This variant takes the
        // storage root from the context-taking Utils.getSdCardPath and creates no .nomedia file.
        String fileRootPath = "";
        fileRootPath = Utils.getSdCardPath(context) + System.getProperty("file.separator") + getWorkSpace(context) + "/";
        fileRootPath = fileRootPath.replace("\\", "/");
        
        File f_fileroot = new File(fileRootPath);
        if (!f_fileroot.exists())
        {
            
            if (!f_fileroot.mkdirs())
            {
                Log.e(TAG, "getfileRootPath(): Can NOT make dirtory.");
            }
        }
        return fileRootPath;
    }
    
    /**
     * 获取默认模块文件目录根路径
     * 
     * @param context
     * @return
     */
    public static String getExmobiStorageRootPath(Context context)
    {
        // This works like getMobileArkStorageRootPath but uses the exmobi_projectname resource as
        // the folder name. It also creates no .nomedia marker.
        String fileRootPath = "";
        fileRootPath = Utils.getSdCardPath(context) + System.getProperty("file.separator")
                + context.getString(R.string.exmobi_projectname) + "/";
        fileRootPath = fileRootPath.replace("\\", "/");
        
        File f_fileroot = new File(fileRootPath);
        if (!f_fileroot.exists())
        {
            
            if (!f_fileroot.mkdirs())
            {
                Log.e(TAG, "getfileRootPath(): Can NOT make dirtory.");
            }
        }
        return fileRootPath;
    }
    
    /**
     * The folder name is the same as in getExmobiStorageRootPath, but the root comes from the
     * no-argument Utils.getSdCardPath. An empty .nomedia file is also created, which by Android
     * convention keeps the media scanner out of the folder.
     */
    public static String getExmobiDestRootPath(Context context)
    {
        String fileRootPath = "";
        fileRootPath = Utils.getSdCardPath() + System.getProperty("file.separator")
                + context.getString(R.string.exmobi_projectname) + "/";
        fileRootPath = fileRootPath.replace("\\", "/");
        
        File f_fileroot = new File(fileRootPath);
        if (!f_fileroot.exists())
        {
            
            if (!f_fileroot.mkdirs())
            {
                Log.e(TAG, "getExmobiFileRootPath(): Can NOT make dirtory.");
            }
        }
        // A failure to create the marker is printed and otherwise ignored. The directory path is
        // returned either way.
        File nomediafileRootPath = new File(fileRootPath + NOMEDIA_FILENAME);
        if (!nomediafileRootPath.exists())
        {
            try
            {
                nomediafileRootPath.createNewFile();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return fileRootPath;
    }
    
    /**
     * 获取文件目录根路径
     * 
     * @param context
     * @return
     */
    public static String getFileRootPath(Context context)
    {
        // Nearly every other path in this class is built on this root, so they all pick up its
        // .nomedia marker and its trailing slash. For a root R/ the helpers give R/MediaCenter/,
        // R/channel/pic/, R/data/sys/, and so on.
        String fileRootPath = "";
        fileRootPath = Utils.getSdCardPath() + System.getProperty("file.separator") + getWorkSpace(context)
                + System.getProperty("file.separator");
        
        fileRootPath = fileRootPath.replace("\\", "/");
        
        File f_fileroot = new File(fileRootPath);
        if (!f_fileroot.exists())
        {
            if (!f_fileroot.mkdirs())
            {
                Log.e(TAG, "getfileRootPath(): Can NOT make dirtory.");
            }
            
        }
        File nomediafileRootPath = new File(fileRootPath + NOMEDIA_FILENAME);
        if (!nomediafileRootPath.exists())
        {
            try
            {
                nomediafileRootPath.createNewFile();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return fileRootPath;
    }
    
    /**
     * 
     * 项目文件路径
     * 
     * @param isfordb
     * @return
     */
    public static String getFileRootPath(Context context, boolean isfordb)
    {
        // Without isfordb, the path is the same one getFileRootPath(Context) builds. With isfordb,
        // the app's internal files directory is used instead, but only when Global already holds a
        // context; otherwise the method quietly falls back to the external path.
        String fileRootPath = "";
        fileRootPath = Utils.getSdCardPath() + System.getProperty("file.separator") + getWorkSpace(context) + "/";
        if (isfordb)
        {
            if (Global.getInstance().getContext() != null)
            {
                fileRootPath = Global.getInstance().getContext().getFilesDir().getAbsolutePath()
                        + System.getProperty("file.separator") + getWorkSpace(context) + "/";
            }
        }
        fileRootPath = fileRootPath.replace("\\", "/");
        
        File f_fileroot = new File(fileRootPath);
        if (!f_fileroot.exists())
        {
            
            if (!f_fileroot.mkdirs())
            {
                Log.e(TAG, "getfileRootPath(): Can NOT make dirtory.");
            }
        }
        File nomediafileRootPath = new File(fileRootPath + NOMEDIA_FILENAME);
        if (!nomediafileRootPath.exists())
        {
            try
            {
                nomediafileRootPath.createNewFile();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return fileRootPath;
    }
    
    // 媒体库专用目录
    private static final String MEDIA_CENTER_SPACE = "MediaCenter";
    
    /**
     * 自定义表情根路径
     * 
     * @param context
     * @return
     */
    public static String getMediaCenterSelfEmogjiPath(Context context)
    {
        return getMediaCenterRootPath(context) + "selfEmoji/";
    }
    
    /**
     * 得到媒体中心图片缩略图目录
     * 
     * @param context
     * @return
     */
    public static String getMediaCenterPicThumbPath(Context context)
    {
        return getMediaCenterRootPath(context) + "picThumb/";
    }
    
    public static String getMediaCenterVideoThumbPath(Context context)
    {
        return getMediaCenterRootPath(context) + "thumb/";
    }
    
    /**
     * 获取媒体中心文件目录根路径
     * 
     * @param context
     * @return
     */
    public static String getMediaCenterRootPath(Context context)
    {
        // This method only joins strings and does not create the MediaCenter folder, although
        // getFileRootPath does create the root under it. The same holds for the three thumbnail
        // and emoji paths built on it.
        String fileRootPath = getFileRootPath(context) + MEDIA_CENTER_SPACE
                + System.getProperty("file.separator");
        return fileRootPath;
        
    }
    
    /**
     * 文件下载缓存目录
     * 
     * @param context
     * @return
     */
    public static String getChannelPicTempRootPath(Context context)
    {
        String fileRootPath = getFileRootPath(context) + "channel/pic/";
        return fileRootPath;
    }
    
    public static String getSysDataRootPath(Context context)
    {
        String fileRootPath = getFileRootPath(context) + "data/sys/";
        return fileRootPath;
    }
    
    /**
     * 获取操作系统名称
     * 
     * @return
     */
    public static String getPlatformOS()
    {
        String os = "android";
        return os;
    }
    
    /**
     * 获取操作系统SDK 版本
     * 
     * @return
     */
    public static String getSdkVersion()
    {
        String version = Build.VERSION.RELEASE;
        return version;
        
    }
    
    /**
     * 保存ESN 的相关参数分区
     * 
     * @return
     */
    private static SharedPreferences getEsnSp()
    {
        // Every method that reads or writes ESN values uses this file, so Global's context must be
        // set before any of them run.
        return Global.getInstance().getContext()
                .getSharedPreferences(ESN_NAME_SPACE, Context.MODE_PRIVATE);
    }
    
    /**
     * 获取当前设备所有的ESN号
     * 
     * @return
     */
    public static List<String> getAllEsn(Context context)
    {
        // The saved list is loaded first, and new identifiers are appended after it, so earlier
        // entries keep their order. Each source is added only if it is non-empty and not already
        // present. The sources are the two MultiSimUtil IMEIs, the slot-0 getDeviceId, the system
        // device ID, the freshly computed MAC hash, and the two CTelephoneInfo IMEIs.
        String key = ESN_LIST_KEY;
        String spEsns = getEsnSp().getString(key, "");
        List<String> esns;
        if (StringUtil.isNotNull(spEsns))
        {
            esns = new ArrayList<String>(Arrays.asList(spEsns.split(",")));
        }
        else
        {
            esns = new ArrayList<String>();
        }
        
        // This count taken before any additions is what later decides whether the merged list
        // needs to be written back.
        int sizeBefore = esns.size();
        
        // 处理双卡双待的ESN(IMEI1+IMEI2)
        MultiSimUtil simUtil = new MultiSimUtil();
        DoubleCardInfo dci = simUtil.checkDoubleSIM(context);
        String imei1 = dci.getImei1();
        if (StringUtil.isNotNull(imei1) && !esns.contains(imei1))
        {
            esns.add(imei1);
        }
        
        String imei2 = dci.getImei2();
        if (StringUtil.isNotNull(imei2) && !esns.contains(imei2))
        {
            esns.add(imei2);
        }
        
        // 通过反射读取 CDMA 的 MEID
        String esnMeid = "";
        // getDeviceId(int) is looked up by reflection and called for slot 0. Any failure, such as
        // a missing method or a denied permission, is swallowed and leaves esnMeid empty.
        try
        {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Class clsTP = telManager.getClass();
            Method method = clsTP.getMethod("getDeviceId",
                    new Class[] { int.class });
            esnMeid = (String) method.invoke(telManager,
                    new Object[] { 0 });
            
        }
        catch (Exception e)
        {
        }
        // The literal "unknown" is filtered out only for this value and the system device ID. The
        // other sources are taken as returned.
        if (StringUtil.isNotNull(esnMeid) && !esns.contains(esnMeid) && !"unknown".equals(esnMeid))
        {
            esns.add(esnMeid);
        }
        
        // 系统的ESN号
        String esnSys = getEsnBySys(context);
        if (StringUtil.isNotNull(esnSys) && !esns.contains(esnSys) && !"unknown".equals(esnSys))
        {
            esns.add(esnSys);
        }
        
        // 本应用自己生成的ESN号
        String esnSelf = generateEsnByMac(false, context);
        if (StringUtil.isNotNull(esnSelf) && !esns.contains(esnSelf))
        {
            esns.add(esnSelf);
        }
        
        // 通过 CTelephoneInfo 读取双卡 IMEI
        CTelephoneInfo ctelinfo = CTelephoneInfo.getInstance(context);
        ctelinfo.setCTelephoneInfo();
        String imeiSIM1 = ctelinfo.getImeiSIM1();
        if (StringUtil.isNotNull(imeiSIM1) && !esns.contains(imeiSIM1))
        {
            esns.add(imeiSIM1);
        }
        String imeiSIM2 = ctelinfo.getImeiSIM2();
        if (StringUtil.isNotNull(imeiSIM2) && !esns.contains(imeiSIM2))
        {
            esns.add(imeiSIM2);
        }
        
        // 若无数据更新，则返回list
        if (esns.size() <= sizeBefore)
        {
            return esns;
        }
        
        // 通过sp保存所有的esn
        SharedPreferences.Editor editor = getEsnSp().edit();
        // The list is joined with commas and the last comma is cut off. For example, ["A","B","C"]
        // becomes "A,B,C". The list is never empty here, because it just grew past its earlier
        // size, so the substring is always valid.
        String params = "";
        for (String esn : esns)
        {
            params += esn + ",";
        }
        params = params.substring(0, params.length() - 1);
        editor.putString(key, params);
        editor.apply();
        
        return esns;
    }
    
    public static String getImei(Context context)
    {
        // The result is also cached in the public static ESN field.
        String imei = EsnUtils.loadESN(context);
        ESN = imei;
        return imei;
    }
    
    public static String getImsi(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String strImsi = tm.getSubscriberId();
        // A null subscriber ID, for example when no SIM is present, is turned into an empty
        // string.
        if (strImsi == null)
        {
            strImsi = "";
        }
        return strImsi;
        
    }
    
    public static String ESN = null;
    
    /**
     * 获取系统ESN号
     * 
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getEsnBySys(Context context)
    {
        // This returns whatever getDeviceId gives back, including null, and it needs the
        // phone-state permission at runtime.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
    
    /**
     * 通过系统mac地址生成esn
     * 
     * @param context
     * @return
     */
    public static String generateEsnByMac(boolean isOper, Context context)
    {
        // First the MAC from Utils.getDeviceMac(context) is used, unless it is empty or one of the
        // two fixed addresses, in which case the no-argument getDeviceMac is tried. A value from
        // the first source is hashed with MD5 and cut to characters 0 to 14, giving 15 chars. A
        // value from the fallback source is cut to characters 8 to 23, giving 16 chars. If both
        // sources give a rejected value, the result is "".
        String key = ESN_GENETATE_KEY;
        String gesn = getEsnSp().getString(key, "");
        String gensn2 = "";
        String macEasAddress = Utils.getDeviceMac(context);
        if (("".equals(macEasAddress) || "02:00:00:00:00:00".equals(macEasAddress))
                || "00:90:4C:11:22:33".equals(macEasAddress))
        {
            macEasAddress = Utils.getDeviceMac();
            if (("unknown".equals(macEasAddress) || "02:00:00:00:00:00".equals(macEasAddress))
                    || "00:90:4C:11:22:33".equals(macEasAddress))
            {
            }
            else
            {
                gensn2 = Utils.md5(macEasAddress).substring(8, 24);
            }
        }
        else
        {
            gensn2 = Utils.md5(macEasAddress).substring(0, 15);
        }
        // Only an empty stored value is replaced, so the first hash computed is kept across later
        // calls even if the MAC changes.
        if (StringUtil.isEmpty(gesn))
        {
            ArkSysLogUtil.getInstance().getLogger().d("savedEsn empty");
            gesn = gensn2;
            // 持久化到本地
            SharedPreferences.Editor editor = getEsnSp().edit();
            editor.putString(key, gensn2);
            editor.apply();
        }
        // 不使用缓存时返回本次生成的值
        if (!isOper)
        {
            return gensn2;
        }
        return gesn;
    }
    
    public static String getPhoneModel()
    {
        return (Build.MODEL).toLowerCase();
    }
    
    public static String getVersionName(Context context)
    {
        String versionname = "";
        try
        {
            // If the lookup fails, the error is logged and "0.0.0" is returned in place of a real
            // version name.
            PackageManager pm = context.getPackageManager();
            PackageInfo pkinfo = pm.getPackageInfo(context.getPackageName(),
                    16384);
            
            versionname = pkinfo.versionName;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            versionname = "0.0.0";
        }
        return versionname;
    }
    
    public static DisplayMetrics getDisplayInfo(Context context)
    {
        DisplayMetrics displayMetric = context.getResources().getDisplayMetrics();
        
        return displayMetric;
    }
    
    public static String getDeviceDPI()
    {
        // Buckets by density: up to 0.75 is ldpi, (0.75, 1.0] is mdpi, (1.0, 1.5] is hdpi, and
        // (1.5, 2.0] is xhdpi. Anything above 2.0 falls to xxhdpi. Requires the Global context to
        // be set.
        float dpi = AppConstant.getDisplayInfo(Global.getInstance().getContext()).density;
        
        // The lower-bound checks in the else-if branches always hold already, because each earlier
        // branch has returned for smaller values. For example, a density of 3.0 skips every branch
        // and returns "xxhdpi".
        if (dpi <= 0.75)
        {
            return "ldpi";
        }
        else if (dpi <= 1.0 && dpi > 0.75)
        {
            return "mdpi";
        }
        else if (dpi <= 1.5 && dpi > 1.0)
        {
            return "hdpi";
        }
        else if (dpi <= 2.0 && dpi > 1.5)
        {
            return "xhdpi";
        }
        else
        {
            return "xxhdpi";
        }
    }
    
    /**
     * This uses the same two-step lookup and filter as generateEsnByMac, but returns the MAC
     * itself instead of a hash. The second check tests for "unknown" rather than "", so an empty
     * result from the fallback is returned as it is.
     */
    public static String getDeviceMac(Context context)
    {
        String macEasAddress = Utils.getDeviceMac(context);
        if (("".equals(macEasAddress) || "02:00:00:00:00:00".equals(macEasAddress))
                || "00:90:4C:11:22:33".equals(macEasAddress))
        {
            macEasAddress = Utils.getDeviceMac();
            if (("unknown".equals(macEasAddress) || "02:00:00:00:00:00".equals(macEasAddress))
                    || "00:90:4C:11:22:33".equals(macEasAddress))
            {
                macEasAddress = "";
            }
        }
        return macEasAddress;
    }
    
    public static String getClientID(Context context)
    {
        String id="";
        
        id=context.getPackageName();
        
        return id;
    }
    
    /**
     * A null context returns 0. Otherwise the base value depends on the device class: 14 for a
     * pad, 16 for a phone HD and 8 for a phone. A non-empty resource string that parses as a
     * number replaces that base. For example, a pad with the resource "10" returns 10, while "abc"
     * prints the parse error and keeps 14.
     */
    public static int getModuleMaxNum(Context context)
    {
        int MODULESELECT_MAXNUM = 0;
        
        if (context != null)
        {
            if (ActivityUtil.isPad(context))
            {
                MODULESELECT_MAXNUM = 14;
                String maxNumString = context.getResources().getString(R.string.mobark_pad_exmobi_module_maxnumber);
                if (StringUtils.isNotEmpty(maxNumString))
                {
                    try
                    {
                        MODULESELECT_MAXNUM = Integer.valueOf(maxNumString);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else if (ActivityUtil.isPhoneHD(context))
            {
                MODULESELECT_MAXNUM = 16;
                String maxNumString = context.getResources()
                        .getString(R.string.mobark_phonehd_exmobi_module_maxnumber);
                if (StringUtils.isNotEmpty(maxNumString))
                {
                    try
                    {
                        MODULESELECT_MAXNUM = Integer.valueOf(maxNumString);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                MODULESELECT_MAXNUM = 8;
                String maxNumString = context.getResources().getString(R.string.mobark_exmobi_module_maxnumber);
                if (StringUtils.isNotEmpty(maxNumString))
                {
                    try
                    {
                        MODULESELECT_MAXNUM = Integer.valueOf(maxNumString);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return MODULESELECT_MAXNUM;
    }
    
    public static void initData(Context context)
    {
        // These steps run in a fixed order: the app list is cleared, the download database and
        // download statuses are set up, and the document download and upload queues are reset.
        // After that, recent apps, installed widgets and downloaded apps are loaded. Only the last
        // three loads are wrapped in the try, so an exception in the earlier steps reaches the
        // caller.
        AppManager.getInstance().clear(2);
        AppBiz.initAppDownDb(context);
        AppDownloadBiz.initAppDownloadStatus(context);
        McmDbUtil.getInstance(context).resetDocDownloadQueen(5);
        McmDbUpUtil.getInstance(context).resetDocUploadQueen(4);
        try
        {
            AppManager.getInstance().loadRecentUseApps();
            AppManager.getInstance().searchInstalledWidget(false);
            AppDownloadManager.getInstance().searchDownloadedApp(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static String getLocalFaceImagePath(Context context)
    {
        // Just asking for this path turns the update flag on. getLocalFace with the isround
        // argument returns null until this method has been called at least once.
        isNeedUpdateFace = true;
        return getFileRootPath(context) + "/faceimage.jpg";
    }
    
    public static boolean isNeedUpdateFace = false;
    
    public static boolean isNeedUpdateFace()
    {
        return isNeedUpdateFace;
    }
    
    public static Bitmap getLocalFace(Context context, boolean isround)
    {
        // No file check is made here. If the image is missing or cannot be decoded, BitmapFactory
        // returns null and that null goes to Utils.getRoundBitmap when rounding is asked for.
        Bitmap bitmap = null;
        if (isNeedUpdateFace())
        {
            try
            {
                bitmap = BitmapFactory.decodeFile(getLocalFaceImagePath(context));
                if (isround)
                {
                    bitmap = Utils.getRoundBitmap(bitmap);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
        }
        return bitmap;
    }
    
    /**
     * This overload ignores the update flag and always tries to decode the file. Calling it also
     * turns the flag on, through getLocalFaceImagePath.
     */
    public static Bitmap getLocalFace(Context context)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapFactory.decodeFile(getLocalFaceImagePath(context));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String getCurrentContactLoginName()
    {
        // Both Global objects must already be set. The result is in the form account@ecid, built
        // from the stored person and settings.
        PersonInfo memberInfo = Global.getInstance().getPersonInfo();
        OaSetInfo setInfo = Global.getInstance().getSettinfo();
        return memberInfo.getAccount() + "@" + setInfo.getEcid();
    }

    public static boolean isServerSettingDispaly(Context context)
    {
        try
        {
            // Only the exact resource text "true" returns true. A missing resource or any other
            // exception is printed and gives false.
            return (context.getString(R.string.serversetting_show).equals("true"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 上传日志路径
     * @param context
     * @return
     */
    public static String getUploadLogZipPath(Context context)
    {
        // The result of mkdirs is ignored, so this method returns the absolute path whether or not
        // the folder exists.
        File file = new File(AppConstant.getFileRootPath(context)+"/log/upload");
        if(!file.exists())
        {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
    
    
    /**
     * 上传日志文件
     * @param context
     * @return
     */
    public static String getUploadLogZipFile(Context context)
    {
        String path=AppConstant.getUploadLogZipPath(context);
        
        // The name has a timestamp down to the second. Two calls in the same second return the
        // same file, and since it already exists it is not created again.
        String name="ArkLog_"+DateUtil.formatDate(new Date(),"yyyyMMddHHmmss");
        File file =new File(path+"/"+name+".zip");

        if(!file.exists())
        {
            try 
            {
                file.createNewFile();
            } catch (IOException e) 
            {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

   public static String getCrashPath(Context context)
    {
        // This returns the path only; the crash folder is not created here.
        String path = AppConstant.getFileRootPath(context)+"/crash/";
        
        return path;
    }

   /**
    * 获取要上传的图片的路径
    * @param context
    * @param extname
    * @return
    */
    public static String  getUploadPicturePath(Context context,String extname)
    {
        // extname is appended after a "/" with no check. A null value becomes the text "null".
        String path = AppConstant.getFileRootPath(context)+"/"+extname;
        return path;
    }

    public static String getUploadPicZipPath(Context context)
    {
        String path = AppConstant.getFileRootPath(context)+"/picture";
        return path;
    }
  
    public static String getLogRootPath()
    {
        // This result has no trailing separator, unlike the sibling log paths that end in "/". For
        // a root R/ it is R/log.
        String path = AppConstant.getFileRootPath(Global.getInstance().getContext())+"log";
        return path;
    }
    /**
     * 获取即时通讯日志路径
     */
    public static String getIMLogPath()
    {
        String path = AppConstant.getFileRootPath(Global.getInstance().getContext()) + "/log/Im/";
        return path;
    }
    public static String getLocationLogRootPath()
    {
        String path = AppConstant.getFileRootPath(Global.getInstance().getContext())+"log/Location/";
        return path;
    }
    
    public static String getChannelLogRootPath()
    {
        String path = AppConstant.getFileRootPath(Global.getInstance().getContext())+"log/Channel/";
        return path;
    }
    
    
    public static String getArkSysLogRootPath()
    {
        String path = AppConstant.getFileRootPath(Global.getInstance().getContext())+"log/System/";
        return path;
    }
    
    public static String getArkPushLogRootPath()
    {
        String path = AppConstant.getFileRootPath(Global.getInstance().getContext())+"log/ArkPush/";
        return path;
    }
    
    public static String getUAALogRootPath()
    {
    	String path = AppConstant.getFileRootPath(Global.getInstance().getContext())+"log/UAA/";
    	return path;
    }
    
    /**
     * 计算屏幕对角线尺寸（英寸）
     * @param context
     * @return
     */
    public static double getScreenInches(Context context)
    {
        // The width and height in inches are pixel counts divided by the physical dpi, and the
        // diagonal comes from Pythagoras. For example, 1080 px at 440 xdpi is about 2.45 in, and
        // 1920 px at 440 ydpi is about 4.36 in. The root of 6.02 + 19.04 gives about 5.0 in.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double widthInchesSquared = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double heightInchesSquared = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(widthInchesSquared + heightInchesSquared);
        return screenInches;
    }
    
    public static String getDocDirectory()
    {
        // The folder is created when it is missing, and its path is returned whether or not mkdirs
        // succeeds.
        String sdCard = Utils.getSysDirectory("doc");
        File file = new File(sdCard);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return sdCard;
    }
    
    public static String getDocPreviewDirectory()
    {
        String versionPath = getDocDirectory();
        String sdCard = versionPath + "/localpreview/";
        File file = new File(sdCard);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return sdCard;
    }
    
    public static String getDocPreviewDirectory(String url)
    {
        // The URL part before "?" is hashed with MD5 into a folder name, so two URLs that differ
        // only in their query share one preview folder. A null url leaves the path as an empty
        // string.
        String versionPath = getDocPreviewDirectory();
        String sdCard = "";
        if (url != null)
        {
            if (url.contains("?"))
            {
                String[] splitUrl = url.split("\\?");
                sdCard = versionPath + DigestUtils.md5Hex(splitUrl[0]);
            }
            else
            {
                sdCard = versionPath + DigestUtils.md5Hex(url);
            }
        }
        File file = new File(sdCard);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return sdCard;
    }

    /**
     * 加载页的登录状态字体颜色
     * @return
     */
    public static int getSplashLoginstateTextColor(Context context){
        // The default is opaque black, used when the resource is empty or cannot be read.
        // Color.parseColor runs outside the try, so a malformed colour string in the resource
        // throws IllegalArgumentException to the caller.
        String colorHexString="#ff000000";
        try
        {
            int id = Utils.getResourcesIdentifier(context, "R.string.mobark_loginstate_textcolor");
            String colorString = context.getResources().getString(id);
            if (StringUtils.isNotEmpty(colorString))
            {
                colorHexString=colorString;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return Color.parseColor(colorHexString);
    }

    /**
     * 获取 带有状态selector的资源文件
     * @param context
     * @param drawable R.drawable.xxx
     * @param drawable_sel R.drawable.xxx
     * @return
     */
    public static StateListDrawable getTabbarDrawable(Context context,int drawable,int drawable_sel){
        // StateListDrawable uses the first entry that matches. Only the state that is not focused,
        // not selected and not pressed shows the normal drawable. Every mix of focused, selected
        // or pressed falls to one of the later entries, all of which show drawable_sel.
        StateListDrawable draw=new StateListDrawable();

        draw.addState(new int[]{-android.R.attr.state_focused,-android.R.attr.state_selected,
                -android.R.attr.state_pressed},context.getResources().getDrawable(drawable));
        draw.addState(new int[]{-android.R.attr.state_focused,android.R.attr.state_selected,
                -android.R.attr.state_pressed},context.getResources().getDrawable(drawable_sel));
        draw.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_selected,
                 -android.R.attr.state_pressed},
                 context.getResources().getDrawable(drawable_sel));
        draw.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected,
                 -android.R.attr.state_pressed},
                 context.getResources().getDrawable(drawable_sel));
        draw.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed},
                context.getResources().getDrawable(drawable_sel));
        draw.addState(new int[]{android.R.attr.state_pressed},
                context.getResources().getDrawable(drawable_sel));
        
        return draw;
    }
    
    /**
     * 根据文件路径获取带有状态selector的资源文件
     * @param context
     * @param drawable_path
     * @param drawable_sel_path
     * @return
     */
    public static StateListDrawable getTabbarDrawable(Context context,String drawable_path,String drawable_sel_path){
        // This sets up the same state order as the int overload, but the bitmaps are decoded from
        // file paths. The selected image file is decoded once for each of its five entries, giving
        // five separate bitmaps.
        StateListDrawable draw=new StateListDrawable();

        draw.addState(new int[]{-android.R.attr.state_focused,-android.R.attr.state_selected,
                -android.R.attr.state_pressed}, new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(drawable_path)));
        draw.addState(new int[]{-android.R.attr.state_focused,android.R.attr.state_selected,
                -android.R.attr.state_pressed}, 
                new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(drawable_sel_path)));
        draw.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_selected,
                 -android.R.attr.state_pressed},
                 new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(drawable_sel_path)));
        draw.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected,
                 -android.R.attr.state_pressed},
                 new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(drawable_sel_path)));
        draw.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed},
                new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(drawable_sel_path)));
        draw.addState(new int[]{android.R.attr.state_pressed},
                new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(drawable_sel_path)));
        
        return draw;
    }

    /**
     * 获取文案的ColorStateList
     * @param color
     * @param color_s
     * @return
     */
    public static ColorStateList getTabbarColor(int color,int color_s){
        // Entry 0 matches any state without selected and entry 1 any state with selected. Between
        // them they cover every state, so the empty-set default in entry 2 is never picked.
        int[] colors = new int[] {color,color_s,color};  
        int[][] states=new int[3][]; 
        states[0]=new int[]{-android.R.attr.state_selected};
        states[1]=new int[]{android.R.attr.state_selected};
        states[2]=new int[]{};

        ColorStateList colorStateList=new ColorStateList(states, colors);
        
        return colorStateList;
    }
    
}
