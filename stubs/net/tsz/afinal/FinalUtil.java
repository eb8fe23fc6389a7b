// Stand-in for afinal's table helper (net.tsz.afinal.FinalUtil): makes a table from an entity's fields.
package net.tsz.afinal;

import net.sqlcipher.database.SQLiteDatabase;

import java.lang.reflect.Field;

public class FinalUtil {
    /**
     * Creates table tabName, unless it exists, with one TEXT column per field declared by obj's class
     * (inherited fields, serialVersionUID and "$change..." excluded), the columns the callers write.
     */
    public static void addTab(String tabName, SQLiteDatabase db, Object obj) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tabName).append("\" (");
        boolean first = true;
        for (Field field : obj.getClass().getDeclaredFields()) {
            String name = field.getName();
            if (name.startsWith("$change") || name.startsWith("serialVersionUID")) {
                continue;
            }
            sql.append(first ? "" : ", ").append('"').append(name).append("\" TEXT");
            first = false;
        }
        db.execSQL(sql.append(')').toString());
    }
}
