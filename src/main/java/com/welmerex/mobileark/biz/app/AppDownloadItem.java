/*
 * Describes one app offered for download and is stored through the afinal Table mapping. It holds
 * the app's identity (id plus type code), its server metadata, its download progress and state,
 * and its install and update state. Boolean helpers turn the string type codes and the stored enum
 * ordinals into app kinds and states. Two items are equal when their id and type match.
 * printDbFile copies the app database file out to the app's file root.
 */
package com.welmerex.mobileark.biz.app;

import android.content.Context;

import com.welmerex.loc.utils.FileUtil;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.io.File;
import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

import org.apache.commons.lang.StringUtils;

/**
 * The afinal annotation binds this class to the mobark_appdownload table.
 */
@Table(name = "mobark_appdownload")
public class AppDownloadItem implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized items readable while the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = 8091238077736144186L;
    /**
     * Defaults to "" rather than null so that isExmobi and isSprite can call equals on it. ""
     * matches neither "0" nor "1".
     */
    public String enginetype = "";
    /**
     * Type code tested by the helpers below: "1" is Exmobi or Sprite depending on enginetype, "2"
     * is Android, "4" is HTML5 and "8" is Weixin.
     */
    private String apptype = "1";
    private String appid_;
    private String name_;
    private String version_;
    private int appSize_;
    private String appSizeDescription_;
    private String defaultSrc_;
    private String serverapkmd5;
    private String downloadurl;
    private String fileSize;
    /**
     * The value "1" marks a third-party download; see isThirdDownload and setThirdDownload.
     */
    private String type_;
    private String apppackage;
    private String apprule;
    private long progressCount = 0;
    private long currentProgress = 0;
    private int downloadState = DOWNLOAD_STATUS.DOWNLOAD_STATE_NONE;
    /**
     * 1 means installed, which is what isInstall() tests; every other value counts as not
     * installed.
     */
    private int isInstall = 0;
    /**
     * Holds an ordinal of AppDataInfo.UPDATE_STATE, defaulting to ALL. Reordering that enum would
     * change the meaning of stored values.
     */
    private int update_State = AppDataInfo.UPDATE_STATE.ALL.ordinal();
    private String appnetworklabel = "";
    private String appsupportoffline = "1";
    private DownloadFile downloadFile;
    /**
     * Display text with the percent sign first, starting at "%0".
     */
    private String percentage = "%0";
    private long uuid;
    private String filePath;

    /**
     * Holds an ordinal of AppDataInfo.INSTALL_STATE; isAppUpdate compares it with UPDATE.
     */
    private int install_state = 0;

    /**
     * Equal only when the other item's id and type are non-empty and match this item's. For
     * example, id "a" with type "1" equals id "a" with type "1". An empty id on the other side
     * gives false, and this item's appid_ must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AppDownloadItem) {
            AppDownloadItem other = (AppDownloadItem) obj;
            return (StringUtils.isNotEmpty(other.appid_) && (StringUtils.isNotEmpty(other.apptype))
                    && appid_.equals(other.appid_) && apptype.equals(other.apptype));
        } else {
            return false;
        }
    }

    public String getServerapkmd5() {
        return serverapkmd5;
    }

    public void setServerapkmd5(String md5) {
        this.serverapkmd5 = md5;
    }

    public String getType_() {
        return type_;
    }

    public void setType_(String type_) {
        this.type_ = type_;
    }

    public String getAppid_() {
        return appid_;
    }

    public void setAppid_(String appid_) {
        this.appid_ = appid_;
    }

    public String getName_() {
        return name_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public String getVersion_() {
        return version_;
    }

    public void setVersion_(String version_) {
        this.version_ = version_;
    }

    public String getEnginetype() {
        return enginetype;
    }

    public void setEnginetype(String enginetype) {
        this.enginetype = enginetype;
    }

    public int getAppSize_() {
        return appSize_;
    }

    public void setAppSize_(int appSize_) {
        this.appSize_ = appSize_;
    }

    public String getAppSizeDescription_() {
        return appSizeDescription_;
    }

    public void setAppSizeDescription_(String appSizeDescription_) {
        this.appSizeDescription_ = appSizeDescription_;
    }

    public String getDefaultSrc_() {
        return defaultSrc_;
    }

    public void setDefaultSrc_(String defaultSrc_) {
        this.defaultSrc_ = defaultSrc_;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getApprule() {
        return apprule;
    }

    public void setApprule(String apprule) {
        this.apprule = apprule;
    }

    public String getApptype() {
        return apptype;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public String getApppackage() {
        return apppackage;
    }

    public void setApppackage(String apppackage) {
        this.apppackage = apppackage;
    }

    public long getProgressCount() {
        return progressCount;
    }

    public void setProgressCount(long progressCount) {
        this.progressCount = progressCount;
    }

    public long getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(long currentProgress) {
        this.currentProgress = currentProgress;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public DownloadFile getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(DownloadFile downloadFile) {
        this.downloadFile = downloadFile;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public long getUuid() {
        return this.uuid;
    }

    /**
     * Takes a boxed Long that is unboxed into the long field, so passing null throws
     * NullPointerException.
     */
    public void setUuid(Long value) {
        this.uuid = value;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getIsInstall() {
        return isInstall;
    }

    public void setIsInstall(int isInstall) {
        this.isInstall = isInstall;
    }

    public boolean isInstall() {
        return isInstall == 1;
    }

    public int getInstall_state() {
        return install_state;
    }

    /**
     * True only when update_State holds UPDATE_STATE.ADD.ordinal().
     */
    public boolean isDiffUpgrade() {
        return update_State == AppDataInfo.UPDATE_STATE.ADD.ordinal();
    }

    public void setInstall_state(int install_state) {
        this.install_state = install_state;
    }

    public String getAppnetworklabel() {
        return appnetworklabel;
    }

    public void setAppnetworklabel(String appnetworklabel) {
        this.appnetworklabel = appnetworklabel;
    }

    public String getAppsupportoffline() {
        return appsupportoffline;
    }

    public void setAppsupportoffline(String appsupportoffline) {
        this.appsupportoffline = appsupportoffline;
    }

    public int getUpdate_State() {
        return update_State;
    }

    public void setUpdate_State(int update_State) {
        this.update_State = update_State;
    }

    public boolean isAppUpdate() {
        return install_state == AppDataInfo.INSTALL_STATE.UPDATE.ordinal();
    }

    /**
     * Type "1" with engine "0". Calling setEnginetype(null) would make this and isSprite throw.
     */
    public boolean isExmobi() {
        return apptype != null && "1".equals(apptype)
                && enginetype.equals("0");
    }

    public boolean isAndroid() {
        return apptype != null && "2".equals(apptype);
    }

    public boolean isHtml5() {
        return apptype != null && "4".equals(apptype);
    }

    public boolean isWeixin() {
        return apptype != null && "8".equals(apptype);
    }

    public boolean isSprite() {
        return apptype != null && "1".equals(apptype)
                && enginetype.equals("1");
    }

    /**
     * True only when type_ is exactly "1".
     */
    public boolean isThirdDownload() {
        return StringUtils.isNotEmpty(type_) && "1".equals(type_);
    }

    public void setThirdDownload() {
        type_ = "1";
    }

    /**
     * Resolves AppDBUtil.DB_NAME in the context's database directory and copies it to the root
     * path plus the same file name.
     */
    public static void printDbFile(Context context) {
        String fileName = AppDBUtil.DB_NAME;
        File file = context.getDatabasePath(fileName);
        String fromDir = file.getAbsolutePath();
        String toFile = AppConstant.getFileRootPath(context) + fileName;
        FileUtil.copyFile(fromDir, toFile);
    }
}
