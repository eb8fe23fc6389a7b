package com.welmerex.gaea.client.core.mng;

import android.content.Context;

import com.welmerex.gaea.client.os.db.BasicDataBase;

import java.io.File;

/**
 * Where the engine's databases live, and the engine's own content database, which pages share and
 * must not close. App databases are files under the engine's directory:
 * files/gaea/apps/&lt;appid or "public"&gt;/data/&lt;path&gt;/&lt;name&gt;; an absolute path is used as it is.
 */
public class DataBaseManager {

    public static final String CONTENT_DB_NAME = "gaea_content.db";

    private static DataBaseManager instance_;

    private Context context_;
    private BasicDataBase contentDb_;

    private DataBaseManager(Context context) {
        context_ = context == null ? null : context.getApplicationContext();
    }

    /**
     * The one manager; the first call with a context gives it that context. A null context just
     * returns the manager.
     */
    public static synchronized DataBaseManager createInstance(Context context) {
        if (instance_ == null) {
            instance_ = new DataBaseManager(context);
        } else if (instance_.context_ == null && context != null) {
            instance_.context_ = context.getApplicationContext();
        }
        return instance_;
    }

    /** The file of database name for the app appid ("" for the shared one) under path. */
    public File getDataBaseFile(String name, String path, String appid) {
        if (path != null && path.startsWith("/")) {
            return new File(path, name);
        }
        File dir = new File(context_.getFilesDir(), "gaea/apps/" + (appid == null || appid.length() == 0 ? "public" : appid) + "/data");
        if (path != null && path.length() > 0) {
            dir = new File(dir, path);
        }
        return new File(dir, name);
    }

    /** The engine's content database, opened on first use and kept open. */
    public synchronized BasicDataBase getContentDataBase() {
        if (contentDb_ == null || !contentDb_.isOpen()) {
            BasicDataBase db = new BasicDataBase();
            if (db.open(CONTENT_DB_NAME, true, "", "", "")) {
                contentDb_ = db;
            }
        }
        return contentDb_;
    }

    /** Whether db is the shared content database (which callers must leave open). */
    public boolean isContentDb(BasicDataBase db) {
        return db != null && db == contentDb_;
    }
}
