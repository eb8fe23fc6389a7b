// Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteDatabase). The served package,
// net.zetetic:android-database-sqlcipher, is not used: its native libraries (libsqlcipher.so) do not load
// on this host (a desktop JVM under Robolectric), so this class hands every call on to
// android.database.sqlite. The password arguments stay in the signatures; the files are written
// unencrypted.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.io.File;

public class SQLiteDatabase {
    /** Makes cursors for queries. Every caller passes null, and this stand-in always makes plain cursors. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; android.database.sqlite needs none. */
    public static void loadLibs(Context context) {
    }

    /** Opens the database file, creating it if missing. The password is not applied (see the top of this file). */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage());
        }
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CipherCursor(db.rawQuery(sql, selectionArgs));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return new CipherCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return new CipherCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replace(table, nullColumnHack, initialValues);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public String getPath() {
        return db.getPath();
    }

    public void close() {
        db.close();
    }

    /** An android.database.sqlite cursor seen as a net.sqlcipher.Cursor. */
    private static final class CipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
