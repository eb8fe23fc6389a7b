package com.welmerex.exmobi;

import java.io.Serializable;

/**
 * A module of an app shown on the workspace (from the app's modules.xml, stored in ExmobiDB):
 * name, image, the address its message count is read from (url, param), the scheme it opens
 * with, and flags.
 */
public class Module implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appid;
    private String appType;
    private String modulename;
    private String moduleimg;
    private String mIndex;
    private String url;
    private String param;
    private String scheme;
    /** "2" when the app reports the counts of all its modules at once. */
    private String payload;
    private String appnetworklabel;
    /** "1" when the module is shown on the workspace without the user adding it. */
    private String defaultflag;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getModulename() {
        return modulename;
    }

    public void setModulename(String modulename) {
        this.modulename = modulename;
    }

    public String getModuleimg() {
        return moduleimg;
    }

    public void setModuleimg(String moduleimg) {
        this.moduleimg = moduleimg;
    }

    public String getmIndex() {
        return mIndex;
    }

    public void setmIndex(String mIndex) {
        this.mIndex = mIndex;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getAppnetworklabel() {
        return appnetworklabel;
    }

    public void setAppnetworklabel(String appnetworklabel) {
        this.appnetworklabel = appnetworklabel;
    }

    public String getDefaultflag() {
        return defaultflag;
    }

    public void setDefaultflag(String defaultflag) {
        this.defaultflag = defaultflag;
    }

    public boolean isPayload() {
        return "2".equals(payload);
    }

    public boolean isDefaultDisplay() {
        return "1".equals(defaultflag);
    }

    @Override
    public String toString() {
        return "Module{" + appid + "/" + appType + " " + modulename + '}';
    }
}
