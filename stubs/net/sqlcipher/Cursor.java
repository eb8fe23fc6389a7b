// Stand-in for SQLCipher for Android (net.sqlcipher): the cursor type its queries return. The served
// package, net.zetetic:android-database-sqlcipher, is not used: its native libraries (libsqlcipher.so) do
// not load on this host (a desktop JVM under Robolectric), so net.sqlcipher.database hands on to
// android.database.sqlite.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
