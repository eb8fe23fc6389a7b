package com.welmerex.gaea.export;

/**
 * What an installed ExMobi app says about itself in its config.xml.
 */
public class ExMobiAppInfo {
    public String appId;
    public String appName;
    public String version;
    public String description;
    public String date;
    public String author;
    /** The app's first page, relative to its folder (e.g. "page/index.html"). */
    public String entry;

    @Override
    public String toString() {
        return "ExMobiAppInfo{" + appId + " " + version + ", " + appName + ", entry " + entry + '}';
    }
}
