/*
 * Stores collected items in an encrypted SQLCipher table, one database per account and ecid
 * folder, and keeps a small timestamp text file beside it. getInstance is the entry point: it
 * points CollectCSQLiteOpenHelper.DATABASE_FOLDER at the current account and replaces the shared
 * instance when that folder changes. insert, delete, search and getAll each create the helper on
 * demand and open the database with GlobalSet.ENKEY. insert and delete lock on the class so their
 * writes do not interleave. closedb and deleteDb clear the shared instance so the next getInstance
 * call builds a new one.
 */
package com.welmerex.mobileark.collector.db;

import android.content.ContentValues;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.collector.model.CollectItem;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CollectDb{

    /**
     * Created lazily by whichever method needs the database first; once created it is reused by
     * every method of this instance.
     */
    private CollectCSQLiteOpenHelper sddb;

    /**
     * Passed to the helper as the schema version; raising it makes the helper's onUpgrade run,
     * which only recreates a missing table.
     */
    private final int DATABASE_VERSION = 1;
    private String ECRYPTODATABASE_NAME = "ark_collect_encrypt.db";
    /**
     * Plain text file in the same per-account folder as the database, holding the value given to
     * setTimeStamp.
     */
    private String TIMEFILE_NAME = "timestamp.ts";
    /**
     * Table and column names are public so CollectCSQLiteOpenHelper builds its CREATE statement
     * from the same strings used in queries here.
     */
    public static String COLLECT_TABLE = "t_ark_collect";
    public static String COLLECT_TABLE_COL_FAVORITEID = "id";
    public static String COLLECT_TABLE_COL_TITLE = "title";
    public static String COLLECT_TABLE_COL_TYPE = "type";
    public static String COLLECT_TABLE_COL_CONTENT = "content";
    public static String COLLECT_TABLE_COL_FILESOURCE = "filesource";
    public static String COLLECT_TABLE_COL_USERNAME = "username";
    public static String COLLECT_TABLE_COL_PHOTO = "photo";
    public static String COLLECT_TABLE_COL_DISPLAYTIME = "displaytime";
    public static String COLLECT_TABLE_COL_CREATETIME = "createtime";
    public static String COLLECT_TABLE_COL_JIANPIN = "jianPin";
    public static String COLLECT_TABLE_COL_FILESIZE = "fileSize";
    public static String COLLECT_TABLE_COL_TIMELENGTH = "timeLength";
    public static String COLLECT_TABLE_COL_IMACCOUNT = "imAccount";
    public static String COLLECT_TABLE_COL_IMGROUP = "imGroup";
    public static String COLLECT_TABLE_COL_IMDATA = "imData";

    /**
     * Shared instance for the current account folder; closedb and deleteDb set it to null.
     */
    private static CollectDb cdb;

    /**
     * 构造函数
     */
    private CollectDb() {
        // Opens the database at once so the file and table exist right after construction; the
        // boolean result is not used.
        avaible();
    }

    /**
     * 返回对象
     */
    public static CollectDb getInstance() {
        // The instance is created lazily. After `closedb()` or `deleteDb()`, or when the account
        // or ecid changed, the next call builds a fresh instance in that account's folder.
        String folder = "/collect/" + Global.getInstance().getPersonInfo().getAccount() + "_"
                + Global.getInstance().getSettinfo().getEcid();
        // closedb also sets cdb to null, so the null check below builds a new instance for the new
        // folder.
        if (cdb != null && !folder.equals(CollectCSQLiteOpenHelper.DATABASE_FOLDER)) {
            cdb.closedb();
        }
        // Assigned before a new instance is built, so the new helper and the timestamp methods
        // resolve paths under the current account's folder.
        CollectCSQLiteOpenHelper.DATABASE_FOLDER = folder;
        if (cdb == null) {
            cdb = new CollectDb();
        }
        return cdb;

    }

    /**
     * 判断数据库是否可用
     */
    private boolean avaible() {
        // Opens the database once with the key, which creates the file and runs onCreate when it
        // is new; false only if the call returns null.
        if (sddb == null) {
            sddb = new CollectCSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
        }
        SQLiteDatabase sqliteDatabase = sddb.getWritableDatabase(GlobalSet.ENKEY);
        if (sqliteDatabase == null)
            return false;
        return true;

    }

    /**
     * 关闭db
     */
    public void closedb() {
        // The helper object itself is kept, but a caller still holding this instance would reach a
        // closed helper until it reopens the database.
        if (sddb != null) {
            sddb.close();
        }
        // Clearing the shared reference makes the next getInstance call build a fresh instance.
        cdb = null;
    }

    /**
     * 删除db文件
     */
    public void deleteDb() {
        if (sddb != null) {
            // The path is read from the open database before closing it, because once closed the
            // file location is no longer asked from it.
            SQLiteDatabase sqd = sddb.getWritableDatabase(GlobalSet.ENKEY);
            String FilePath = sqd.getPath();
            sddb.close();
            cdb = null;
            File dbfile = new File(FilePath);
            // If sddb was never created nothing happens, and the shared instance is not cleared in
            // that case.
            if ((dbfile).exists()) {
                dbfile.delete();
            }
        }
    }

    /**
     * 保存时间戳
     */
    public void setTimeStamp(String timeStamp) {
        // Same folder as the database, so each account and ecid keeps its own timestamp.
        File file = new File(AppConstant.getFileRootPath(Global.getInstance().getContext()) + "data/db"
                + CollectCSQLiteOpenHelper.DATABASE_FOLDER + "/" + TIMEFILE_NAME);
        try {
            if (!file.exists())
                FileUtils.createFile(file.getPath(), Global.getInstance().getContext());
            // Opened with append set to false, so each call replaces the whole previous value.
            FileWriter fw = new FileWriter(file, false);
            fw.write(timeStamp);
            fw.close();
        } catch (Exception e) {
            // Write failures are only logged; the caller is not told and the old value may remain.
            Log.e("Database_file", "check Database_file fail", e);
        }
    }

    /**
     * 读取时间戳，文件不存在或读取失败时返回"0"
     */
    public String getTimeStamp() {
        // Reads the file that setTimeStamp writes, in the current account's folder.
        File file = new File(AppConstant.getFileRootPath(Global.getInstance().getContext()) + "data/db"
                + CollectCSQLiteOpenHelper.DATABASE_FOLDER + "/" + TIMEFILE_NAME);
        BufferedReader reader = null;
        String result = "";
        try {
            // A missing file gives "0", as does any read error below, so the first sync starts
            // from zero.
            if (!file.exists()) {
                result = "0";
                return result;
            }
            reader = new BufferedReader(new FileReader(file));
            // Lines are joined with no separator, so a file holding "123" and "456" on two lines
            // returns "123456"; an empty file returns the empty string, not "0".
            for (String tempString = null; (tempString = reader.readLine()) != null;
                result += tempString)
                ;
            reader.close();
        } catch (Exception e) {
            Log.e("Database_file", "check Database_file fail", e);
            result = "0";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return result;
    }

    /**
     * Writes each item as a replace: any row with the same id is removed, then the new row is
     * added.
     */
    public void insert(List<CollectItem> collectItemList) {
        // A null or empty list returns at once without opening the database.
        if (collectItemList == null || collectItemList.size() == 0)
            return;
        // Locks on the class object, shared with delete, so two threads cannot write at the same
        // time.
        synchronized (CollectDb.class) {
            try {
                if (sddb == null) {
                    sddb = new CollectCSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
                }
                SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
                // One ContentValues is reused for every item; all fifteen columns are put on each
                // pass, so no value leaks from the previous item.
                ContentValues cv = new ContentValues();
                for (CollectItem collectItem : collectItemList) {
                    cv.put(CollectDb.COLLECT_TABLE_COL_FAVORITEID, collectItem.id);
                    cv.put(CollectDb.COLLECT_TABLE_COL_CONTENT, collectItem.content);
                    cv.put(CollectDb.COLLECT_TABLE_COL_CREATETIME, collectItem.createTime);
                    cv.put(CollectDb.COLLECT_TABLE_COL_FILESOURCE, collectItem.fileSource);
                    cv.put(CollectDb.COLLECT_TABLE_COL_PHOTO, collectItem.photo);
                    cv.put(CollectDb.COLLECT_TABLE_COL_TITLE, collectItem.title);
                    cv.put(CollectDb.COLLECT_TABLE_COL_TYPE, collectItem.type);
                    cv.put(CollectDb.COLLECT_TABLE_COL_USERNAME, collectItem.username);
                    cv.put(CollectDb.COLLECT_TABLE_COL_JIANPIN, collectItem.jianPin);
                    cv.put(CollectDb.COLLECT_TABLE_COL_FILESIZE, collectItem.fileSize);
                    cv.put(CollectDb.COLLECT_TABLE_COL_TIMELENGTH, collectItem.timeLength);
                    cv.put(CollectDb.COLLECT_TABLE_COL_IMACCOUNT, collectItem.imAccount);
                    cv.put(CollectDb.COLLECT_TABLE_COL_IMGROUP, collectItem.imGroup);
                    cv.put(CollectDb.COLLECT_TABLE_COL_IMDATA, collectItem.imData);
                    // The displayName field is written to the displaytime column, and search and
                    // getAll read it back from there.
                    cv.put(CollectDb.COLLECT_TABLE_COL_DISPLAYTIME, collectItem.displayName);
                    // Deleting first keeps ids unique even though the table has no key; when the
                    // list holds the same id twice, the last item wins.
                    db.delete(CollectDb.COLLECT_TABLE,
                            CollectDb.COLLECT_TABLE_COL_FAVORITEID + " = ?",
                            new String[] { String.valueOf(collectItem.id) });
                    db.insert(CollectDb.COLLECT_TABLE, null, cv);
                }


            } catch (Exception e) {
                // There is no transaction, so an exception stops the loop and only the items
                // already written stay stored.
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除指定的收藏，忽略错误
     */
    public void delete(String[] collectIdList) {
        // A null or empty array returns at once without opening the database.
        if (collectIdList == null || collectIdList.length == 0)
            return;
        synchronized (CollectDb.class) {
            try {
                if (sddb == null) {
                    sddb = new CollectCSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
                }
                SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
                // Each id removes every row with that id; ids with no row are skipped quietly. An
                // exception ends the loop and leaves the remaining ids in place.
                for (int i = 0; i < collectIdList.length; i++) {
                    db.delete(
                            CollectDb.COLLECT_TABLE,
                            CollectDb.COLLECT_TABLE_COL_FAVORITEID + " = ?",
                            new String[] { String.valueOf(collectIdList[i]) });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the row with this id, or an empty CollectItem with unset fields when no row matches;
     * null only when the query throws.
     */
    public CollectItem search(String collectId) {
        CollectItem collectItem = null;
        try {
            String sql = "SELECT * FROM " + COLLECT_TABLE + " WHERE " + COLLECT_TABLE_COL_FAVORITEID + " = ?";
            if (sddb == null) {
                sddb = new CollectCSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }
            SQLiteDatabase db = sddb.getReadableDatabase(GlobalSet.ENKEY);
            // Not inside the class lock, so it can run while insert or delete is changing the
            // table.
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(collectId) });
            cursor.moveToFirst();
            // Created before the loop, so a query with no rows still returns this empty item.
            collectItem = new CollectItem();
            // On an empty cursor moveToFirst leaves it after the last row, so the body is skipped;
            // otherwise the break reads just the first match.
            while (!cursor.isAfterLast()) {
                collectItem.id = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_FAVORITEID));
                collectItem.content = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_CONTENT));
                collectItem.createTime = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_CREATETIME));
                collectItem.fileSource = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_FILESOURCE));
                collectItem.photo = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_PHOTO));
                collectItem.title = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_TITLE));
                collectItem.type = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_TYPE));
                collectItem.username = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_USERNAME));
                collectItem.jianPin = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_JIANPIN));
                collectItem.fileSize = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_FILESIZE));
                collectItem.timeLength = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_TIMELENGTH));
                collectItem.imAccount = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_IMACCOUNT));
                collectItem.imGroup = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_IMGROUP));
                collectItem.imData = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_IMDATA));
                collectItem.displayName = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_DISPLAYTIME));
                break;
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            collectItem = null;
        }
        return collectItem;
    }

    /**
     * Returns every stored item, newest first, or an empty list when the table is empty.
     */
    public ArrayList<CollectItem> getAll() {
        ArrayList<CollectItem> collectItemList = new ArrayList<>();
        // createtime is TEXT, so rows are ordered by string comparison; timestamps of equal
        // length, such as "1700000000001" and "1700000000002", still sort by their numeric value.
        String sql = "SELECT * FROM " + COLLECT_TABLE + " order by " + COLLECT_TABLE_COL_CREATETIME + " desc ";
        try {
            if (sddb == null) {
                sddb = new CollectCSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }
            SQLiteDatabase db = sddb.getReadableDatabase(GlobalSet.ENKEY);
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            // moveToFirst above sets the cursor on the first row, or after the last row when there
            // are none, which skips the loop.
            while (!cursor.isAfterLast()) {
                CollectItem collectItem = new CollectItem();
                collectItem.id = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_FAVORITEID));
                collectItem.content = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_CONTENT));
                collectItem.createTime = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_CREATETIME));
                collectItem.fileSource = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_FILESOURCE));
                collectItem.photo = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_PHOTO));
                collectItem.title = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_TITLE));
                collectItem.type = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_TYPE));
                collectItem.username = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_USERNAME));
                collectItem.jianPin = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_JIANPIN));
                collectItem.fileSize = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_FILESIZE));
                collectItem.timeLength = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_TIMELENGTH));
                collectItem.imAccount = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_IMACCOUNT));
                collectItem.imGroup = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_IMGROUP));
                collectItem.imData = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_IMDATA));
                collectItem.displayName = cursor.getString(cursor.getColumnIndex(COLLECT_TABLE_COL_DISPLAYTIME));
                collectItemList.add(collectItem);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            // On an error the items read so far are still returned, so a partial list is possible.
            e.printStackTrace();
        }
        return collectItemList;
    }

}
