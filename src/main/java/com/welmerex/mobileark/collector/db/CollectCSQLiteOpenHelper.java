/*
 * Opens the SQLCipher database for collected items at a per-account path and creates its single
 * table. getDatabasePath places the file under the app file root in data/db, then DATABASE_FOLDER,
 * so changing that static field before the helper opens moves it to another account's folder. The
 * companion method getprivateDatabasePath uses a second root and no per-account folder. Column
 * names come from CollectDb's static fields, so the schema and the queries there share one source.
 */
package com.welmerex.mobileark.collector.db;

import com.welmerex.db.SDCardSQLiteOpenHelper;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.FileUtils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class CollectCSQLiteOpenHelper extends SDCardSQLiteOpenHelper {

    /**
     * Evaluated when the class is first loaded and again on each `CollectDb.getInstance()`, which
     * reopens the database when it changed. For account "u1" and ecid "100" it is
     * "/collect/u1_100".
     */
    public static String DATABASE_FOLDER = "/collect/" + Global.getInstance().getPersonInfo().getAccount() + "_"
            + Global.getInstance().getSettinfo().getEcid();

    /**
     * Name, cursor factory and version are handed to the superclass unchanged; CollectDb passes
     * its encrypted file name, a null factory and version 1.
     */
    public CollectCSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(name, factory, version);
    }

    @Override
    public File getDatabasePath(String dbName) {
        // For root "R/", folder "/collect/u1_100" and name "ark_collect_encrypt.db" this gives
        // "R/data/db/collect/u1_100/ark_collect_encrypt.db".
        File file = new File(AppConstant.getFileRootPath(Global.getInstance().getContext()) + "data/db"
                + DATABASE_FOLDER + "/" + dbName);
        // The parent folder is created on first use so the database file can be created inside it.
        if (!file.getParentFile().exists()) {
            FileUtils.createDir(file.getParent(), Global.getInstance().getContext());
        }
        return file;
    }

    @Override
    public File getprivateDatabasePath(String dbName) {
        // Uses the file root reached with the extra true argument and puts files straight into
        // data/db, leaving out the per-account folder.
        String path = AppConstant.getFileRootPath(Global.getInstance().getContext(), true) + "data/db";
        File file = new File(path + "/" + dbName);
        File dir = new File(path);
        if (!dir.exists()) {
            FileUtils.createDir(dir.getAbsolutePath(), Global.getInstance().getContext());
        }
        return file;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT and only id is NOT NULL; there is no primary key, so
        // CollectDb.insert removes an existing row with the same id before adding a new one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CollectDb.COLLECT_TABLE + " ("
                + CollectDb.COLLECT_TABLE_COL_FAVORITEID + " TEXT NOT NULL, "
                + CollectDb.COLLECT_TABLE_COL_TITLE + " TEXT, " + CollectDb.COLLECT_TABLE_COL_TYPE
                + " TEXT, " + CollectDb.COLLECT_TABLE_COL_CONTENT + " TEXT, "
                + CollectDb.COLLECT_TABLE_COL_FILESOURCE + " TEXT, "
                + CollectDb.COLLECT_TABLE_COL_USERNAME + " TEXT, "
                + CollectDb.COLLECT_TABLE_COL_DISPLAYTIME + " TEXT, "
                + CollectDb.COLLECT_TABLE_COL_PHOTO + " TEXT, "
                + CollectDb.COLLECT_TABLE_COL_JIANPIN + " TEXT, "
                + CollectDb.COLLECT_TABLE_COL_FILESIZE + " TEXT, "
                + CollectDb.COLLECT_TABLE_COL_TIMELENGTH + " TEXT, "
                + CollectDb.COLLECT_TABLE_COL_IMACCOUNT + " TEXT, "
                + CollectDb.COLLECT_TABLE_COL_IMGROUP + " TEXT, "
                + CollectDb.COLLECT_TABLE_COL_IMDATA + " TEXT, "
                + CollectDb.COLLECT_TABLE_COL_CREATETIME + " TEXT ) ;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       // Reruns the create statement, which uses IF NOT EXISTS, so an existing table is left as it
       // is and only a missing one is created.
       onCreate(db);
    }
}
