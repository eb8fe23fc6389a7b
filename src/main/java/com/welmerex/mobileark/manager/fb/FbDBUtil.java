/*
 * Stores feedback proposal records in the feedback table of the encrypted database named by
 * DocDBUtil.DB_NAME. insertOrUpdate first looks a record up by proposal id and user with
 * isExistById. When the record is absent, it inserts it through the reflection-based insertObject.
 * When it exists, it only flags the Porposal object as having news if the report time changed, and
 * updateValue writes a report time back.
 */
package com.welmerex.mobileark.manager.fb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welmerex.mobileark.biz.app.AppDBUtil;
import com.welmerex.mobileark.manager.fb.doc.DocDBUtil;
import com.welmerex.mobileark.net.obj.Porposal;

import java.lang.reflect.Field;

import net.sqlcipher.database.SQLiteDatabase;
import net.tsz.afinal.db.sqlite.MySqliteOpenHelper;

import org.apache.commons.lang.StringUtils;

public class FbDBUtil {
	
	private static FbDBUtil instance;
	private SQLiteDatabase database;
	
	private FbDBUtil(Context mContext) {
		database = MySqliteOpenHelper
		        .create(mContext, DocDBUtil.DB_NAME, null, null,
		        		null).getWritableDatabase("");

	}

	/**
	 * The helper is created on the first call; any context passed on later calls is ignored.
	 */
	public static FbDBUtil getInstance(Context mContext) {
		if (instance == null) {
			instance = new FbDBUtil(mContext);
		}
		return instance;
	}

	/**
	 * Returns a cursor over the porposalid and reporttime columns of matching rows, or null if the
	 * query throws; the caller must close it.
	 */
	public Cursor isExistById(String userFromId, String porposalid) {
		Cursor mCursor = null;
		try {
			mCursor = database.query(AppDBUtil.FEEDBACL_TABLE_NAME,
			        new String[] { "porposalid", "reporttime" },
			        "porposalid = ? and userFromId= ?",
			        new String[] { String.valueOf(porposalid), String.valueOf(userFromId) },
			        null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCursor;
	}
	
	/**
	 * 插入，已存在时检查是否有更新
	 */
	public void insertOrUpdate(String userFromId, Porposal obj) {
		if (StringUtils.isEmpty(userFromId) || obj == null
		        || StringUtils.isEmpty(obj.getPorposalid())) {
			return;
		}
		// Only the first matching row's report time is compared. A stored empty time with a
		// non-empty incoming one marks hasNew, and so do two non-empty times that differ; an empty
		// incoming time never marks it.
		Cursor cursor = isExistById(userFromId, obj.getPorposalid());
		if (cursor == null || cursor.getCount() == 0) {
			obj.setUserFromId(userFromId);
			insertObject(obj);
		} else {
			cursor.moveToNext();
			String reportTime = cursor.getString(cursor
			        .getColumnIndexOrThrow("reporttime"));
			if (StringUtils.isEmpty(reportTime)) {
				if (StringUtils.isNotEmpty(obj.getReporttime())) {
					// 上次为空，这次不为空，有更新
					obj.setHasNew(true);
				}
			} else {
				if (StringUtils.isNotEmpty(obj.getReporttime())
				        && !reportTime.equals(obj.getReporttime())) {
					// 上次和这次都不为空，且不同，有更新
					obj.setHasNew(true);
				}
			}
		}
		// Closes the cursor on both paths, including after an insert of a new record.
		if (cursor != null) {
			cursor.close();
		}
	}
	
	 /**
     * 插入一个对象
     */
	public <T> long insertObject(T obj) {
		long status = -1;
		try {
			if (obj == null) {
				return status;
			}

			ContentValues values = new ContentValues();
			Class<? extends Object> clasz = obj.getClass();
			// Columns are named after the fields the runtime class itself declares, not inherited
			// ones, and every value is stored as text, so a null field becomes the string "null".
			Field[] fields = clasz.getDeclaredFields();

			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				f.setAccessible(true);
				String key = f.getName();
				String value = f.get(obj) + "";
				// Fields whose names start with $change or serialVersionUID are left out so they
				// do not become columns.
				if (key.startsWith("$change") || key.startsWith("serialVersionUID")) {
					continue;
				}
				values.put(key, value);
			}

			// Holds the new row id; the method returns -1 when obj is null, reflection fails or
			// the insert fails.
			status = database.insert(AppDBUtil.FEEDBACL_TABLE_NAME, null, values);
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
	 * Writes only reporttime, to the row matching this user and proposal id; insertOrUpdate never
	 * writes the time of an existing row, so this call is what stores it.
	 */
	public void updateValue(Porposal obj, String userFromId) {
		ContentValues values = new ContentValues();
		values.put("reporttime", obj.getReporttime());
		database.update(AppDBUtil.FEEDBACL_TABLE_NAME, values,
		        "userFromId=? and porposalid=?", new String[] { userFromId,
		                obj.getPorposalid() });
	}
	
}
