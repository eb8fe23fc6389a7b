/*
 * Keeps one SQLCipher database open as a process-wide singleton and maps plain Java objects to
 * table rows by reflection over their declared fields. Every operation works on the shared
 * `database` field, which stays null until getDatabaseInstance or setDatabase runs, so callers
 * chain getInstance().getDatabaseInstance() before each use. On writes, each field becomes a
 * column of the same name holding the field's text form. findItemsByWhereAndWhereValue reverses
 * this, reading each column back according to the field's type. The download-state helpers run
 * UPDATE or DELETE statements on the app download table, and delAppDownloadByAppId also removes
 * the item from AppDownloadManager.
 */
package com.welmerex.mobileark.biz.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.model.Constant.DOWNLOAD_STATUS;
import com.welmerex.mobileark.model.Global;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.tsz.afinal.FinalUtil;
import net.tsz.afinal.db.sqlite.MySqliteOpenHelper;

public class AppDBUtil {
	/**
	 * Shared handle used by every method; null until getDatabaseInstance or setDatabase assigns
	 * it.
	 */
	private SQLiteDatabase database;
	private MySqliteOpenHelper sqlOpenHelper = null;
	public static String DB_NAME = "mobark_download.db";
	public static String APP_TABLE_NAME = "mobark_appdownload";
	public static String FEEDBACL_TABLE_NAME = "feedback";

	/**
	 * Reached only through SingletonHolder, so it runs once, and it needs Global's context to be
	 * set by then.
	 */
	private AppDBUtil() {
		sqlOpenHelper = MySqliteOpenHelper.create(Global.getInstance()
				.getContext(), DB_NAME, null, APP_TABLE_NAME, null);
	}

	/**
	 * SingletonHolder is initialized on the first call, so the instance is built lazily and only
	 * once.
	 */
	public static final AppDBUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Silently ignored when no database has been assigned yet.
	 */
	public void addTable(String tabName, Object obj) {
		if (database != null)
			FinalUtil.addTab(tabName, database, obj);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Returns this so callers can chain a query or update straight after it. Each call asks the
	 * helper for a writable database again and overwrites the field.
	 */
	public AppDBUtil getDatabaseInstance() {
		if (sqlOpenHelper == null)
			sqlOpenHelper = MySqliteOpenHelper.create(Global.getInstance()
					.getContext(), DB_NAME, null, APP_TABLE_NAME, null);
		database = sqlOpenHelper.getWritableDatabase("");
		return this;
	}

	public void updateValue(String whereName, String[] whereValue,
			ContentValues updateValues) {
		// Update, delete and state methods do nothing unless the database is open and writable; no
		// error is reported.
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			database.update(APP_TABLE_NAME, updateValues, whereName, whereValue);
		}
	}

	/**
	 * 根据where to update Java Bean data 
	 * 
	 * @param whereName
	 * @param whereValue
	 * @param obj
	 */
	public void updateValuesByJavaBean(String whereName, String[] whereValue,
			Object obj) {
		// Every declared field, private ones included, becomes a column keyed by its name. The
		// value is stored as text, so an int 3 becomes "3" and a null field becomes "null".
		try {
			ContentValues values = new ContentValues();
			Field[] fields = obj.getClass().getDeclaredFields();

			for (Field field : fields) {
				field.setAccessible(true);
				String key = field.getName();
				String value = field.get(obj) + "";
				// The value is read before this test, but fields named with these prefixes are
				// never written as columns.
				if (!field.getName().startsWith("$change") && !field.getName().startsWith("serialVersionUID")  ) {
					values.put(key, value);
				}
			}
			// Always updates APP_TABLE_NAME, whatever the bean's class.
			updateValue(whereName, whereValue, values);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入一个map数据集  
	 * @param map 集合
	 * @return
	 */
	public long insertMap(Map<String, String> map, String tabName) {
		// Stays -1 when the map is null or empty, so no insert is attempted.
		long status = -1;
		if (map != null && map.size() != 0) {
			ContentValues values = new ContentValues();
			Set<String> key = map.keySet();
			for (Iterator<String> it = key.iterator(); it.hasNext();) {
				String column = it.next();
				String value = map.get(column);
				values.put(column, value);
			}
			// The target table comes from the caller, and the database is not checked for null
			// here.
			status = database.insert(tabName, null, values);

		}
		return status;

	}

	/**
	 * 插入一个List Java Bean对象集合
	 * 
	 * @param list
	 * @param tabName
	 * @return
	 */
	public <T> long insertBeanList(List<? extends Object> list, String tabName) {

		// Holds only the last insert's result; with three beans the method returns the third row's
		// id, and -1 for a null or empty list.
		long status = -1;
		try {
			if (list != null && list.size() != 0) {
				int size = list.size();

				for (int i = 0; i < size; i++) {
					// Fields are read per element, so each element maps with its own class's
					// fields.
					Field[] fields = list.get(i).getClass()
							.getDeclaredFields();
					ContentValues values = new ContentValues();
					for (int j = 0; j < fields.length; j++) {
						Field f = fields[j];
						f.setAccessible(true);
						String key = f.getName();
						String value = f.get(list.get(i)) + "";
						if (!key.startsWith("$change")
								&& !key.startsWith("serialVersionUID")) {
							values.put(key, value);
						}
					}
					status = database.insert(tabName, null, values);

				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return status;

	}

	/**
	 * Always inserts into APP_TABLE_NAME, and returns -1 for a null object.
	 */
	public <T> long insertObject(T obj) {
		long status = -1;

		if (obj != null) {
			try {
				ContentValues values = new ContentValues();
				Class<? extends Object> clasz = obj.getClass();
				Field[] fields = clasz.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					Field f = fields[i];
					f.setAccessible(true);
					String key = f.getName();
					String value = f.get(obj) + "";
					if (!key.startsWith("$change")
							&& !key.startsWith("serialVersionUID")) {
						values.put(key, value);
					}
				}
				status = database.insert(APP_TABLE_NAME, null, values);

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return status;
	}

	/**
	 * 根据 where，where参数 来查找数据 返回一个 List<T>
	 * 
	 * @param <T>
	 * @param whereNames
	 * @param whereValues
	 * @return
	 */
	public <T> ArrayList<T> findItemsByWhereAndWhereValue(String[] whereNames, String[] whereValues,
			Class<T> clasz, String orderCommand) {
		// Comes back empty when the database is null or closed; on a reflection error it holds the
		// rows built so far.
		ArrayList<T> list = new ArrayList<T>();
		if (database != null && database.isOpen()) {
			Cursor cursor = null;
			try {
				// Columns are the fields that pass the same name filter the insert methods use, so
				// reads match what was written.
				Field[] fields = clasz.getDeclaredFields();
				ArrayList<String> clist = new ArrayList<String>();
				for (int i = 0; i < fields.length; i++) {
					fields[i].setAccessible(true);
					if (!fields[i].getName().startsWith("$change")&& !fields[i].getName().startsWith("serialVersionUID"))
						clist.add(fields[i].getName());
				}
				String[] columns = new String[clist.size()];
				for (int i = 0; i < clist.size(); i++) {
					columns[i] = clist.get(i);
				}
				// Both arrays must be null to select every row; otherwise both are used as a pair.
				if(whereNames == null && whereValues==null ){
					cursor = database.query(APP_TABLE_NAME, columns,
							null, null, null, null, orderCommand);
				}else{
					// Joins equality tests with "and"; {"appid_","apptype"} gives "appid_ = ?  and
					// apptype = ? ". The whereValues are bound in the same order, so the arrays
					// need the same length.
					StringBuffer selection = new StringBuffer();
					for (int i = 0; i < whereNames.length; i++) {
						selection.append(whereNames[i]).append(" = ? ");
						if (i == whereNames.length - 1) {
						} else {
							selection.append(" and ");
						}
					}
					String[] selectionArgs = whereValues;
					cursor = database.query(APP_TABLE_NAME, columns,
							selection.toString(), selectionArgs, null, null,
							orderCommand);
				}

				while (cursor.moveToNext()) {
					// The class needs a no-argument constructor that newInstance can call.
					T obj = clasz.newInstance();
					for (int x = 0; x < columns.length; x++) {
						String column = columns[x];
						Object objValue = null;
						// Finds the field whose name equals the column, then reads the value with
						// the cursor getter for that field's type.
						for (int i = 0; i < fields.length; i++) {
							fields[i].setAccessible(true);
							String fname = fields[i].getName();
							if (fname.equals(column)) {
								String type = fields[i].getType()
										.getSimpleName();

								// Types are matched by simple name. A boolean is parsed from text
								// because the writers stored it as "true" or "false".
								if (type.equals("String"))
									objValue = cursor.getString(cursor
											.getColumnIndex(column));
								else if (type.equals("Long")
										|| type.equals("long"))
									objValue = cursor.getLong(cursor
											.getColumnIndex(column));
								else if (type.equals("Integer")
										|| type.equals("int"))
									objValue = cursor.getInt(cursor
											.getColumnIndex(column));
								else if (type.equals("boolean"))
									objValue = Boolean.parseBoolean(cursor
											.getString(cursor.getColumnIndex(column)));
								else if (type.equals("Float")
										|| type.equals("float"))
									objValue = cursor.getFloat(cursor
											.getColumnIndex(column));
								else if (type.equals("Double")
										|| type.equals("double"))
									objValue = cursor.getDouble(cursor
											.getColumnIndex(column));
								else if (type.equals("Short")
										|| type.equals("short"))
									objValue = cursor.getShort(cursor
											.getColumnIndex(column));
								fields[i].set(obj, objValue);
							}
						}
					}
					list.add(obj);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} finally {
				// Closed in finally, so the cursor is released even when reflection fails partway.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}

	
	/**
	 * 根据 where，where参数 来删除数据
	 */
	public void deleteItem(String whereClause, String[] whereArgs ) {
		// Deletes from APP_TABLE_NAME only; the clause is raw SQL while whereArgs fill its "?"
		// slots.
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			database.delete(APP_TABLE_NAME, whereClause, whereArgs);
		}
	}
	
	/**
	 * 将所有应用的下载状态设为指定值
	 */
	public void initAppDownloadState(int state) {
		// Applies to every row. The value is quoted into the SQL, so state 7 gives "update
		// mobark_appdownload set downloadState='7'".
		int value = state;
		StringBuffer sb = new StringBuffer();
		sb.append("update "+ APP_TABLE_NAME +" set downloadState='").
		append(value).append("'");
		
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			database.execSQL(sb.toString());
		}
	}


	/**
	 * 将处于 whereVaule 状态的应用改为 state 状态
	 * @param state
	 * @param whereVaule
	 */
	public void updateAppDownloadState(int state,int whereVaule ) {
		// Changes only rows currently in the second state; (7, 3) sets downloadState='7' where
		// downloadState='3'.
		int whereValue = whereVaule;
		int value = state;
		StringBuffer sb = new StringBuffer();
		sb.append("update "+ APP_TABLE_NAME +" set downloadState='").
		append(value).append("' where downloadState='").append(whereValue).append("'");
		
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			database.execSQL(sb.toString());
		}
	}
	
	/**
	 * 暂停应用下载时，更新数据库中的下载状态
	 */
	public void pauseAppDownload(String appid , String apptype ) {
		Log.d("一键更新","调用AppDBUtil的更新内容");
		
		// The constant goes into the SQL text, while appid and apptype are bound, so only the row
		// matching both is paused.
		int value = DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND; // 更新为暂停状态
		StringBuffer sb = new StringBuffer();
		sb.append("update "+ APP_TABLE_NAME +" set downloadState='").append(value)
		.append("' where appid_=? and apptype=?");
		
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			database.execSQL(sb.toString(), new Object[] { appid, apptype });
		}
	}
	
	/**
	 * 将应用转到等待下载状态
	 */
	public void waintAppDownload(String appid , String apptype ) {
		// Same statement shape as pauseAppDownload, but with the waiting constant.
		int value = DOWNLOAD_STATUS.DOWNLOAD_STATE_WATTING; //更新为等待状态
		StringBuffer sb = new StringBuffer();
		sb.append("update "+ APP_TABLE_NAME +" set downloadState='").append(value)
		.append("' where appid_=? and apptype=?");
		
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			database.execSQL(sb.toString(), new Object[] { appid, apptype });
		}
	}
	
	/**
	 * 删除数据库中该应用的下载记录，并从下载管理中移除
	 */
	public void delAppDownloadByAppId(AppDownloadItem app) { 

		// The row is matched on both appid_ and apptype.
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			database.execSQL("delete from "+ APP_TABLE_NAME + " where appid_=? and apptype=?",
					new Object[] { app.getAppid_(), app.getApptype() });
		}
		// The manager is updated even when the database is not writable and the delete was
		// skipped.
		AppDownloadManager.getInstance().removeAppDownloaded(app);
		AppDownloadManager.getInstance().remove(app);
	}
	
	
	/**
	 * "group by" gives each distinct categoryName once; the table name is concatenated into the
	 * SQL.
	 */
	public ArrayList<String> queryCategoryNameBySql(String tableName){
		Cursor cursor = null;
		ArrayList<String> categoryNames = new ArrayList<String>();
				
		try {		
			// Any exception here, including one from a null database, is caught and leaves the
			// list as collected so far.
			cursor = database.rawQuery("select categoryName from " + tableName + " group by categoryName", null);
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				categoryNames.add(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return categoryNames;
	}
	
	/**
	 * Removes every row of the given table; errors are printed, not thrown.
	 */
	public void deleteRecords(String tableName) {
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			try {
				database.execSQL("delete from "+ tableName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	

	/**
	 * Holds the lazily created instance; it is first loaded when getInstance reads INSTANCE.
	 */
	private static class SingletonHolder {// 内部类，不会随着外部类加载而加载。
		private static final AppDBUtil INSTANCE = new AppDBUtil();
	}
}
