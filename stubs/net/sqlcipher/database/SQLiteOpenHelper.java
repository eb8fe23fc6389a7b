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
    private boolean mIsInitializing;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        mContext = context;
        mName = name;
        mFactory = factory;
        mNewVersion = version;
    }

    /**
     * Opens (once) the database file that the context names for the constructor's name, its folder
     * made when missing, running onCreate for a new file or onUpgrade for an older version (in one
     * transaction), then onOpen. A database that fails to open that way is closed again.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
            return mDatabase;
        }
        if (mIsInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            File file = mContext.getDatabasePath(mName);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            db = SQLiteDatabase.openOrCreateDatabase(file, password, mFactory);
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
            success = true;
            return db;
        } finally {
            mIsInitializing = false;
            if (success) {
                if (mDatabase != null) {
                    try {
                        mDatabase.close();
                    } catch (Exception e) {
                    }
                }
                mDatabase = db;
            } else if (db != null) {
                db.close();
            }
        }
    }

    /** The database already open, else the one getWritableDatabase opens. */
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;
        }
        return getWritableDatabase(password);
    }

    public synchronized void close() {
        if (mIsInitializing) {
            throw new IllegalStateException("Closed during initialization");
        }
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }
}
