// Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteOpenHelper). The served package,
// net.zetetic:android-database-sqlcipher, is not used: its native libraries (libsqlcipher.so) do not load
// on this host (a desktop JVM under Robolectric), so the database is opened through android.database.sqlite
// (see SQLiteDatabase); the password arguments stay in the signatures and are not applied.
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {
    private final Context mContext;
    private final String mName;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mNewVersion;
    private SQLiteDatabase mDatabase;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        mContext = context;
        mName = name;
        mFactory = factory;
        mNewVersion = version;
    }

    /**
     * Opens (once) the database file named by the constructor in the context's database folder,
     * running onCreate for a new file or onUpgrade for an older version, then onOpen.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;
        }
        File file = mContext.getDatabasePath(mName);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, password, mFactory);
        int version = db.getVersion();
        if (version != mNewVersion) {
            db.beginTransaction();
            try {
                if (version == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, version, mNewVersion);
                }
                db.setVersion(mNewVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        onOpen(db);
        mDatabase = db;
        return db;
    }

    /** The same open database as getWritableDatabase. */
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return getWritableDatabase(password);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }
}
