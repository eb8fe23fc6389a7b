/*
 * Opens a platform SQLite database at a full file path under the app's file root plus "data/db/",
 * made once at construction. onCreate and onUpgrade run the same CREATE TABLE IF NOT EXISTS
 * statements for three tables, so an upgrade only adds tables that are missing. An upgrade never
 * drops, alters or migrates an existing table, and its rows are kept.
 */
package com.welmerex.exmobi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;

/**
 * Opens the ExMobi app database file name under the app's data/db folder
 * (AppConstant.getFileRootPath + "data/db/"), creating its tables when missing.
 */
public class ESQLiteOpenHelper extends SQLiteOpenHelper {

    public ESQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        // path is static so it can run before super; SQLiteOpenHelper gets the full path as its
        // name, not a bare file name.
        super(Global.getInstance().getContext(), path(name), factory, version);
    }

    /** The file's folder is made when missing (it lies on shared storage, which may be cleared). */
    private static String path(String name) {
        File dir = new File(AppConstant.getFileRootPath(Global.getInstance().getContext()) + "data/db/");
        // The mkdirs result is ignored; for an existing folder it simply returns false.
        dir.mkdirs();
        return new File(dir, name).getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A column added later to a definition below will not reach an existing table of that
        // name, because IF NOT EXISTS skips it. Raising the version only reruns this check.
        createTables(db);
    }

    private static void createTables(SQLiteDatabase db) {
        // Every column is TEXT with no key or constraint, so duplicate rows are accepted.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ExmobiDB.APP_TABLE + " ("
                + ExmobiDB.APP_TABLE_COL_ECID + " TEXT, "
                + ExmobiDB.APP_TABLE_COL_APPID + " TEXT, "
                + ExmobiDB.APP_TABLE_COL_APPSIZE + " TEXT, "
                + ExmobiDB.APP_TABLE_COL_COL4 + " TEXT, "
                + ExmobiDB.APP_NETWORK_LABEL + " TEXT, "
                + ExmobiDB.APP_SUPPORT_OFFLINE + " TEXT, "
                + ExmobiDB.APP_TABLE_COL_COL5 + " TEXT)");
        // This table reuses the APP_MODULE_TABLE_COL_ names that APP_MODULE_TABLE2 also uses, and
        // like every table here it has the APP_NETWORK_LABEL column.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ExmobiDB.APP_MODULE_TABLE + " ("
                + ExmobiDB.APP_MODULE_TABLE_COL_APPID + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_APPTYPE + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_APPNAME + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_APPVERSION + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_MODULENAME + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_MODULEIMG + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_OWNER + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_ECID + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_INDEX + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_MODULEURL + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_MODULEPARAM + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_MODULESCHEME + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_APPPAYLOAD + " TEXT, "
                + ExmobiDB.APP_NETWORK_LABEL + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_OTHER1 + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_OTHER2 + " TEXT)");
        // Second module table: the module address, MD5 and version for each app and type.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ExmobiDB.APP_MODULE_TABLE2 + " ("
                + ExmobiDB.APP_MODULE_TABLE_COL_APPID + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_APPTYPE + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_MODULEURL + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_APPMD5 + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_APPVERSION + " TEXT, "
                + ExmobiDB.APP_NETWORK_LABEL + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_OWNER + " TEXT, "
                + ExmobiDB.APP_MODULE_TABLE_COL_ECID + " TEXT)");
    }
}
