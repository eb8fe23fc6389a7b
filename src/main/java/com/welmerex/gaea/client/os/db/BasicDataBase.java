package com.welmerex.gaea.client.os.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * One SQLite database of a page script: open, run statements and queries, transactions. Errors
 * are logged and reported as false or an empty result.
 */
public class BasicDataBase {

    private SQLiteDatabase db_;

    /**
     * Opens (with create, also creates) the database dbName of the app appid under path (see
     * DataBaseManager). Any database this object had open is closed first. The engine keeps its
     * databases unencrypted; key is not used (scripts pass "").
     */
    public boolean open(String dbName, boolean create, String path, String key, String appid) {
        close();
        if (dbName == null || dbName.length() == 0) {
            return false;
        }
        File file = DataBaseManager.createInstance(GaeaMain.getContext()).getDataBaseFile(dbName, path, appid);
        if (!file.exists()) {
            if (!create) {
                return false;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                Log.e("BasicDataBase", "can't create " + dir);
                return false;
            }
        }
        try {
            db_ = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE | (create ? SQLiteDatabase.CREATE_IF_NECESSARY : 0));
            return true;
        } catch (SQLException e) {
            Log.e("BasicDataBase", "open " + file + " failed: " + e.getMessage());
            db_ = null;
            return false;
        }
    }

    public boolean isOpen() {
        return db_ != null && db_.isOpen();
    }

    public void close() {
        if (db_ != null) {
            db_.close();
            db_ = null;
        }
    }

    /** Runs one statement that returns no rows; false if it fails or no database is open. */
    public boolean executeUpdate(String sql) {
        if (!isOpen()) {
            return false;
        }
        try {
            db_.execSQL(sql);
            return true;
        } catch (SQLException e) {
            Log.e("BasicDataBase", "execute failed: " + sql + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Runs a query. The first entry holds the column names, each further one a row's values as
     * text (null for NULL or binary values); an empty list if the query fails.
     */
    public ArrayList<String[]> executeQuery(String sql) {
        ArrayList<String[]> result = new ArrayList<String[]>();
        if (!isOpen()) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = db_.rawQuery(sql, null);
            result.add(cursor.getColumnNames());
            int count = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                String[] row = new String[count];
                for (int i = 0; i < count; i++) {
                    row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? null : cursor.getString(i);
                }
                result.add(row);
            }
        } catch (SQLException e) {
            Log.e("BasicDataBase", "query failed: " + sql + ": " + e.getMessage());
            result.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public boolean isTableExist(String tableName) {
        if (!isOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db_.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{tableName});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            Log.e("BasicDataBase", "table check failed: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void beginTransaction() {
        db_.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db_.setTransactionSuccessful();
    }

    /** Ends the transaction: committed if it was marked successful, else rolled back. */
    public void commitTransaction() {
        db_.endTransaction();
    }
}
