// Stand-in for afinal's sqlite helper (net.tsz.afinal.db.sqlite.MySqliteOpenHelper): opens a named
// database through the SQLCipher open helper (itself a stand-in over android.database.sqlite).
package net.tsz.afinal.db.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.tsz.afinal.FinalUtil;

public class MySqliteOpenHelper extends SQLiteOpenHelper {
    private final String tableName;
    private final Object entity;

    private MySqliteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, String tableName, Object entity) {
        super(context, name, factory, 1);
        this.tableName = tableName;
        this.entity = entity;
    }

    /**
     * A helper for database file name. When tableName and entity are both given, a new database gets
     * that table, with a column per field of entity (FinalUtil.addTab).
     */
    public static MySqliteOpenHelper create(Context context, String name, SQLiteDatabase.CursorFactory factory, String tableName, Object entity) {
        return new MySqliteOpenHelper(context, name, factory, tableName, entity);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (tableName != null && entity != null) {
            FinalUtil.addTab(tableName, db, entity);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
