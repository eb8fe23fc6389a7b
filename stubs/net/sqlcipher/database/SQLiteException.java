// Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteException): an SQLite error. The served
// package, net.zetetic:android-database-sqlcipher, is not used: its native libraries (libsqlcipher.so) do
// not load on this host (a desktop JVM under Robolectric); SQLiteDatabase here hands on to
// android.database.sqlite and reports its open failures with this type.
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {
    public SQLiteException(String error) {
        super(error);
    }
}
