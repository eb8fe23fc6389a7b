/*
 * Keeps push notices and their attachments in an SQLCipher database per account, opened through a
 * lazily created NotifyCSQLiteOpenHelper with GlobalSet.ENKEY, and keeps a sync timestamp in a
 * text file under the account folder. getInstance sets the static account folder and rebuilds the
 * singleton when the logged-in account changes. The constructor then runs avaible, which copies
 * rows from an ark_notify.db file in that folder into the encrypted store and deletes the file.
 * Readers map cursor rows to NotifyEventInfo or AttachmentInfo. Writers replace rows by uuid, and
 * deleteNotify records each removed notice uuid in a table that hasDeleted checks.
 */
package com.welmerex.im.notify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.AttachmentInfo;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.lang.StringUtils;

/**
 * Account-scoped singleton over three tables: notices, their attachments, and uuids of notices the
 * user deleted. Every column value is written and read back as a string.
 */
public class NotifyDb {
    
	/**
	 * Columns of the notice table. noticeuuid is the key the writers use to replace, mark read and
	 * delete a notice.
	 */
	public static final String NOTIFY_TABLE_COL_ID = "_id";
    public static final String NOTIFY_TABLE_COL_TITLE = "title";
    public static final String NOTIFY_TABLE_COL_SUMMARY = "summary";
    public static final String NOTIFY_TABLE_COL_SOURCE = "source";
    public static final String NOTIFY_TABLE_COL_NOTICETIME = "noticetime";
    public static final String NOTIFY_TABLE_COL_CONTENT = "content";
    public static final String NOTIFY_TABLE_COL_ISUNREAD = "isunread";
    public static final String NOTIFY_TABLE_COL_NOTIFYID="noticeuuid";
    public static final String NOTIFY_TABLE_COL_HASATTACH="hasattach";
    
    public static final String NOTIFY_TABLE = "t_ark_notify";
    
    /**
     * Attachment rows link to their notice through a noticeuuid column, named by
     * NOTIFY_TABLE_COL_NOTIFYID rather than by an attachment constant.
     */
    public static final String NOTIFY_ATTACHMENT_TABLE = "t_notify_attachment";
    public static final String NOTIFY_ATTACHMENT_TABLE_COL_UUID = "uuid";
    public static final String NOTIFY_ATTACHMENT_TABLE_COL_NAME = "name";
    public static final String NOTIFY_ATTACHMENT_TABLE_COL_SIZE = "size";
    public static final String NOTIFY_ATTACHMENT_TABLE_COL_ISPREVIEW = "ispreview";

    /**
     * Holds one row per notice removed through deleteNotify, so hasDeleted can still answer after
     * the notice row is gone.
     */
    public static final String NOTIFY_DELETE_TABLE = "t_notify_delete";
    public static final String NOTIFY_DELETE_TABLE_COL_UUID = "uuid";


	/**
	 * Created on demand by every method that touches the database, so each one checks it for null
	 * before use.
	 */
	private NotifyCSQLiteOpenHelper sddb = null;
	 /**
	  * Used only to locate the file that avaible copies from. The live data is in
	  * ECRYPTODATABASE_NAME.
	  */
	 private static final String DATABASE_NAME = "ark_notify.db";
	 public static final String ECRYPTODATABASE_NAME = "ark_notify_ecrypto.db";
	    private static final int DATABASE_VERSION = 3;
	    /**
	     * Static and shared. Every getInstance call overwrites it with "/notice/<account>_<ecid>",
	     * so the migration source, timestamp file and deleteDb folder all follow the account
	     * current at that call.
	     */
	    private static String DATABASE_FOLDER = "/notice/";
	    private static final String TIMEFILE_NAME = "timestamp.ts";
	    private static NotifyDb instance;
	    /**
	     * "-1" means no account has been bound yet. getInstance compares the current account
	     * against it to decide whether to rebuild the instance.
	     */
	    private static String mAccount = "-1";
	    /**
	     * Set by avaible during construction. The timestamp and deleteDb paths are built from it.
	     */
	    private String fileRootPath;

	    /**
	     * Private so that callers go through getInstance, which sets DATABASE_FOLDER before
	     * avaible reads it.
	     */
	    private NotifyDb() {
	        avaible();
	    }

	    /**
	     * Returns the shared instance for the current account. For example, if the instance was
	     * built for account "a" and the user is now "b", the old database is closed and a new
	     * instance is built and bound to "b". The same account returns the existing instance
	     * unchanged.
	     */
	    public static NotifyDb getInstance() {
	        DATABASE_FOLDER = "/notice/"
	                + Global.getInstance()
	                        .getPersonInfo().getAccount()+"_"+Global.getInstance().getSettinfo().getEcid();
	        // Reuse is possible only when an instance exists and has been bound to an account.
	        // Otherwise the else branch builds a fresh one.
	        if (instance != null && !mAccount.equals("-1")) {
	            if (!mAccount.equals(Global.getInstance()
	                    .getPersonInfo().getAccount())) {
	                instance.closedb();
	                instance = new NotifyDb();
	                mAccount = Global.getInstance()
	                        .getPersonInfo().getAccount();
	            }
	        } else {
	            // Also reached after closedb or deleteDb has nulled instance, so a new instance is
	            // built even when the account is the same.
	            instance = null;
	            instance = new NotifyDb();
	            mAccount = Global.getInstance()
	                    .getPersonInfo().getAccount();
	        }
	        return instance;
	    }


	    /**
	     * Opens the encrypted database and moves any rows from ark_notify.db in the account folder
	     * into it. Returns false only when getWritableDatabase yields null.
	     */
	    private synchronized boolean avaible() {
	        Context context = Global.getInstance().getContext();
	        fileRootPath = AppConstant.getFileRootPath(context);
	        File Dbdata = new File(fileRootPath + "data/db" + DATABASE_FOLDER
	                + "/" + DATABASE_NAME);
	        if(sddb==null){
	        	sddb = new NotifyCSQLiteOpenHelper(ECRYPTODATABASE_NAME,null,DATABASE_VERSION);
	        }
	        // The copy runs only when the source file exists. Because the file is deleted at the
	        // end, the import happens once per file.
	        if (Dbdata.exists()) {
	        	SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);
	        	if(db==null)
	        		return false;
	        	// Attaches the source file under the alias sourceLibNotify so that the
	        	// insert-select statements below can read its tables on the same connection.
	        	String sqlcipher = "attach '" + Dbdata.getAbsolutePath()
	                    + "' as sourceLibNotify key '" + "" + "';";
	        	db.execSQL(sqlcipher);
	        	// The same list names both the insert targets and the selected source columns, so
	        	// values land in matching columns. _id is left out and gets fresh values in the
	        	// target.
	        	String css = "noticeuuid,content,isunread,noticetime,source,summary,title,hasattach";
	        	String sqlRestore = "insert into "
	                  + NOTIFY_TABLE+"("+css+") select "+css+" from sourceLibNotify."+NOTIFY_TABLE;
	        	db.execSQL(sqlRestore);
	        	// Attachments are copied with their noticeuuid, which keeps their link to the
	        	// notices copied above.
	        	String p_css = "ispreview,name,size,uuid,noticeuuid";
	        	String p_sqlRestore = "insert into "
	                  + NOTIFY_ATTACHMENT_TABLE+"("+p_css+") select "+p_css+" from sourceLibNotify."+NOTIFY_ATTACHMENT_TABLE;
	        	db.execSQL(p_sqlRestore);
	        	// Removing the file stops the next construction from importing the same rows
	        	// again.
	        	Dbdata.delete();
	        }
	        return true;
	    }
	    
	    /**
	     * Closes the helper and clears the static instance so the next getInstance builds a new
	     * one. sddb itself stays referenced by this object.
	     */
	    public void closedb(){
	    	if(sddb!=null){
	    		sddb.close();
	    	}
			instance = null;
	    }

		/**
		 * True when uuid appears in the deleted-notice table, that is, when deleteNotify was
		 * called with a notice carrying that uuid.
		 */
		public boolean hasDeleted(String uuid) {
			final String querySql = "SELECT * FROM "+NOTIFY_DELETE_TABLE+" WHERE "+NOTIFY_DELETE_TABLE_COL_UUID+" = ?";
			if(sddb==null){
				sddb = new NotifyCSQLiteOpenHelper(ECRYPTODATABASE_NAME,null,DATABASE_VERSION);
			}
			SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
			Cursor cursor = db.rawQuery(querySql, new String[] { String.valueOf(uuid) });
			cursor.moveToFirst();
			// On an empty result, moveToFirst leaves the cursor after the last row, so deleted
			// becomes false.
			boolean deleted = !cursor.isAfterLast();
			cursor.close();
			return deleted;
		}

		/**
		 * Lists notices whose isunread column holds '1', in table order. An exception is printed
		 * and the rows collected so far are returned.
		 */
		public ArrayList<NotifyEventInfo> queryUnreadNotify() {
			final String querySql = "SELECT * FROM "+NOTIFY_TABLE+" WHERE "+NOTIFY_TABLE_COL_ISUNREAD+" = '1'";
			ArrayList<NotifyEventInfo> messageInfos=new ArrayList<>();
			try {
				if(sddb==null){
					sddb = new NotifyCSQLiteOpenHelper(ECRYPTODATABASE_NAME,null,DATABASE_VERSION);
				}
				SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
				Cursor cursor = db.rawQuery(querySql, null);
				cursor.moveToFirst();
	            while (!cursor.isAfterLast()) {
	            	NotifyEventInfo NotifyInfo = new NotifyEventInfo();
            		String columnValue;
                	columnValue = cursor.getString(cursor.getColumnIndex(NOTIFY_TABLE_COL_TITLE));
                	NotifyInfo.title = columnValue;
            		columnValue = cursor.getString(cursor.getColumnIndex(NOTIFY_TABLE_COL_SUMMARY));
            		NotifyInfo.summary = columnValue;
            		columnValue = cursor.getString(cursor.getColumnIndex(NOTIFY_TABLE_COL_SOURCE));
            		NotifyInfo.source = columnValue;
            		columnValue = cursor.getString(cursor.getColumnIndex(NOTIFY_TABLE_COL_NOTICETIME));
            		NotifyInfo.noticeTime = columnValue;
            		columnValue = cursor.getString(cursor.getColumnIndex(NOTIFY_TABLE_COL_CONTENT));
            		NotifyInfo.content = columnValue;
            		columnValue = cursor.getString(cursor.getColumnIndex(NOTIFY_TABLE_COL_ISUNREAD));
            		NotifyInfo.isUnRead = columnValue;
               		columnValue = cursor.getString(cursor.getColumnIndex(NOTIFY_TABLE_COL_NOTIFYID));
               		NotifyInfo.noticeuuid = columnValue;
					columnValue = cursor.getString(cursor.getColumnIndex(NOTIFY_TABLE_COL_HASATTACH));
					NotifyInfo.hasAttach = columnValue;
              		messageInfos.add(NotifyInfo);
              		cursor.moveToNext();
	            }
	            cursor.close();
			} catch (Exception ex) {
	        	ex.printStackTrace();
	        }
			return messageInfos;
		}

		/**
		 * Lists the attachments stored for one notice. Each result takes noticeuuid from the
		 * argument instead of reading it from the row.
		 */
		public ArrayList<AttachmentInfo> queryAttachments(String noticeuuid) {
			final String querySql = "SELECT * FROM "+NOTIFY_ATTACHMENT_TABLE+" WHERE "+NOTIFY_TABLE_COL_NOTIFYID+" = ?";
			ArrayList<AttachmentInfo> messageInfos=new ArrayList<>();
			try {
				if(sddb==null){
					sddb = new NotifyCSQLiteOpenHelper(ECRYPTODATABASE_NAME,null,DATABASE_VERSION);
				}
				SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
				Cursor cursor = db.rawQuery(querySql, new String[] { String.valueOf(noticeuuid) });
				cursor.moveToFirst();
	            while (!cursor.isAfterLast()) {
	            	AttachmentInfo NotifyInfo = new AttachmentInfo();
	            	NotifyInfo.attachmentUuid = cursor.getString(cursor.getColumnIndex(NOTIFY_ATTACHMENT_TABLE_COL_UUID));
	            	NotifyInfo.attachmentName = cursor.getString(cursor.getColumnIndex(NOTIFY_ATTACHMENT_TABLE_COL_NAME));
	            	NotifyInfo.attachmentSize = cursor.getString(cursor.getColumnIndex(NOTIFY_ATTACHMENT_TABLE_COL_SIZE));
	            	NotifyInfo.isPreview = cursor.getString(cursor.getColumnIndex(NOTIFY_ATTACHMENT_TABLE_COL_ISPREVIEW));
	            	NotifyInfo.noticeuuid = noticeuuid;
              		messageInfos.add(NotifyInfo);
              		cursor.moveToNext();
	            }
	            cursor.close();
			} catch (Exception ex) {
	        	ex.printStackTrace();
	        }
			return messageInfos;
		}

		/**获取所有的消息信息列表*/
		public ArrayList<NotifyEventInfo> queryAllNotify(){
			return queryAllNotifyByContent(null);
		}
		/**
		 * Merges notices whose title or content matches with those whose attachment name matches.
		 * Content matches come first in time order, and attachment-only matches are appended after
		 * them. Duplicates are skipped only as far as NotifyEventInfo.equals recognises them.
		 */
		public List<NotifyEventInfo> getAllNotify(String searchData){
			List<NotifyEventInfo> infoList1,infoList2;
			infoList1 = queryAllNotifyByContent(searchData);
			infoList2 = queryAllNotifyByAttachFile(searchData);
			for(NotifyEventInfo c:infoList2){
				if(!infoList1.contains(c)){
					infoList1.add(c);
				}
			}
			return infoList1;
		}
		/**
		 * With a non-empty term, matches notices whose title or content contains it. For example,
		 * "rep" is bound twice as "%rep%". A null or empty term returns every notice, always
		 * sorted newest first by noticetime.
		 */
		public ArrayList<NotifyEventInfo> queryAllNotifyByContent(String searchData) {
			String sql = "";
			sql += " " + NotifyDb.NOTIFY_TABLE + " ";
			String querySql = "SELECT * FROM " + sql + "";
			// The placeholders are added only together with the two bind values below, so the
			// argument count always matches the SQL.
			if (!StringUtils.isEmpty(searchData)) {
				querySql += " where " + NOTIFY_TABLE_COL_TITLE
						+ " like ? escape '/'" + " or "
						+ NOTIFY_TABLE_COL_CONTENT + " like ? escape '/'";
			}
			querySql += " order by " + NOTIFY_TABLE_COL_NOTICETIME + " desc";

			ArrayList<NotifyEventInfo> messageInfos=new ArrayList<>();
			try {
				if(sddb==null){
					sddb = new NotifyCSQLiteOpenHelper(ECRYPTODATABASE_NAME,null,DATABASE_VERSION);
				}
				SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
				Cursor cursor = db.rawQuery(querySql,
						StringUtils.isEmpty(searchData) ? null : new String[] {
								"%" + searchData + "%", "%" + searchData + "%" });
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					NotifyEventInfo NotifyInfo = new NotifyEventInfo();
					String columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_TITLE));
					NotifyInfo.title = columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_SUMMARY));
					NotifyInfo.summary = columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_SOURCE));
					NotifyInfo.source = columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_NOTICETIME));
					NotifyInfo.noticeTime = columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_CONTENT));
					NotifyInfo.content = columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_ISUNREAD));
					NotifyInfo.isUnRead = columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_NOTIFYID));
					NotifyInfo.noticeuuid = columnValue;
					columnValue = cursor
							.getString(cursor
									.getColumnIndex(NOTIFY_TABLE_COL_HASATTACH));
					NotifyInfo.hasAttach = columnValue;
					messageInfos.add(NotifyInfo);
					cursor.moveToNext();
				}
				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return messageInfos;
		}	
		
		/**
		 * Returns notices that own at least one attachment whose name contains searchData, bound
		 * as "%" + searchData + "%". No order by is applied.
		 */
		public ArrayList<NotifyEventInfo> queryAllNotifyByAttachFile(String searchData) {
			String querySql = "SELECT * FROM " + NotifyDb.NOTIFY_TABLE + " where "+NOTIFY_TABLE_COL_NOTIFYID+" in " +
					"(SELECT distinct "+NotifyDb.NOTIFY_TABLE_COL_NOTIFYID+" FROM " + NotifyDb.NOTIFY_ATTACHMENT_TABLE + " where "+NOTIFY_ATTACHMENT_TABLE_COL_NAME+" like ? escape '/')";
			ArrayList<NotifyEventInfo> messageInfos=new ArrayList<>();
			try {
				if(sddb==null){
					sddb = new NotifyCSQLiteOpenHelper(ECRYPTODATABASE_NAME,null,DATABASE_VERSION);
				}
				SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
				Cursor cursor = db.rawQuery(querySql, new String[] {"%" + searchData + "%" });
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					NotifyEventInfo NotifyInfo = new NotifyEventInfo();
					String columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_TITLE));
					NotifyInfo.title = columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_SUMMARY));
					NotifyInfo.summary = columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_SOURCE));
					NotifyInfo.source = columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_NOTICETIME));
					NotifyInfo.noticeTime = columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_CONTENT));
					NotifyInfo.content = columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_ISUNREAD));
					NotifyInfo.isUnRead = columnValue;
					columnValue = cursor.getString(cursor
							.getColumnIndex(NOTIFY_TABLE_COL_NOTIFYID));
					NotifyInfo.noticeuuid = columnValue;
					columnValue = cursor
							.getString(cursor
									.getColumnIndex(NOTIFY_TABLE_COL_HASATTACH));
					NotifyInfo.hasAttach = columnValue;
					messageInfos.add(NotifyInfo);
					cursor.moveToNext();
				}
				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return messageInfos;
		}

		/**
		 * Stores the given notices, locking on the class so it cannot interleave with
		 * insertAttachment. Any existing row with the same noticeuuid is deleted first, so each
		 * uuid is left with one row holding the newest values. Exceptions are printed and the
		 * remaining items are skipped.
		 */
		public void insertNotify(ArrayList<NotifyEventInfo> objs){
			synchronized(NotifyDb.class){
				try {
					if(sddb==null){
						sddb = new NotifyCSQLiteOpenHelper(ECRYPTODATABASE_NAME,null,DATABASE_VERSION);
					}
					SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);
					if(db==null){
						db=sddb.getWritableDatabase(GlobalSet.ENKEY);
					}
					// One ContentValues is reused across the loop. Each iteration puts all eight
					// keys, so no value carries over from the previous notice.
					ContentValues cv = new ContentValues(); 
					for(NotifyEventInfo NotifyInfo:objs){
						cv.put(NotifyDb.NOTIFY_TABLE_COL_TITLE, NotifyInfo.title);
						cv.put(NotifyDb.NOTIFY_TABLE_COL_SUMMARY, NotifyInfo.summary);
						cv.put(NotifyDb.NOTIFY_TABLE_COL_SOURCE, NotifyInfo.source);
						cv.put(NotifyDb.NOTIFY_TABLE_COL_NOTICETIME, NotifyInfo.noticeTime);
						cv.put(NotifyDb.NOTIFY_TABLE_COL_CONTENT, NotifyInfo.content);
						cv.put(NotifyDb.NOTIFY_TABLE_COL_ISUNREAD, NotifyInfo.isUnRead);
						cv.put(NotifyDb.NOTIFY_TABLE_COL_NOTIFYID, NotifyInfo.noticeuuid);
						cv.put(NotifyDb.NOTIFY_TABLE_COL_HASATTACH, NotifyInfo.hasAttach);
						/**为了保证通知都是最新的，删除掉本地一样的，插入新的*/
						db.delete(
								NotifyDb.NOTIFY_TABLE,
								NOTIFY_TABLE_COL_NOTIFYID + " = ?",
								new String[] { String.valueOf(NotifyInfo.noticeuuid) });
						db.insert(NotifyDb.NOTIFY_TABLE, null, cv);
					}
				} catch (Exception ex) {
		        	ex.printStackTrace();
		        }
			}
			
		}

		/**
		 * Same replace pattern as insertNotify, but keyed on the attachment's own uuid, so
		 * re-sending an attachment replaces its row instead of duplicating it.
		 */
		public void insertAttachment(ArrayList<AttachmentInfo> objs){
			synchronized(NotifyDb.class){
				try {
					if(sddb==null){
						sddb = new NotifyCSQLiteOpenHelper(ECRYPTODATABASE_NAME,null,DATABASE_VERSION);
					}
					SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);
					ContentValues cv = new ContentValues(); 
					for(AttachmentInfo AttachmentInfo:objs){
						cv.put(NotifyDb.NOTIFY_ATTACHMENT_TABLE_COL_UUID, AttachmentInfo.attachmentUuid);
						cv.put(NotifyDb.NOTIFY_ATTACHMENT_TABLE_COL_NAME, AttachmentInfo.attachmentName);
						cv.put(NotifyDb.NOTIFY_ATTACHMENT_TABLE_COL_SIZE, AttachmentInfo.attachmentSize);
						cv.put(NotifyDb.NOTIFY_ATTACHMENT_TABLE_COL_ISPREVIEW, AttachmentInfo.isPreview);
						cv.put(NotifyDb.NOTIFY_TABLE_COL_NOTIFYID, AttachmentInfo.noticeuuid);
						db.delete(
								NotifyDb.NOTIFY_ATTACHMENT_TABLE,
								NOTIFY_ATTACHMENT_TABLE_COL_UUID + " = ?",
								new String[] { String.valueOf(AttachmentInfo.attachmentUuid) });
						db.insert(NotifyDb.NOTIFY_ATTACHMENT_TABLE, null, cv);
					}
				} catch (Exception ex) {
		        	ex.printStackTrace();
		        }
			}
		}

		/**
		 * Passing null empties the notice and attachment tables but leaves the deleted-uuid table
		 * untouched. Otherwise it removes one notice and its attachments by noticeuuid and records
		 * that uuid for hasDeleted.
		 */
		public void deleteNotify(NotifyEventInfo NotifyInfo){
			try {
				if(sddb==null){
					sddb = new NotifyCSQLiteOpenHelper(ECRYPTODATABASE_NAME,null,DATABASE_VERSION);
				}
				SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);
				if(NotifyInfo == null){
					db.delete(NotifyDb.NOTIFY_TABLE, null, null);
					db.delete(NotifyDb.NOTIFY_ATTACHMENT_TABLE, null, null);
				}else{
					db.delete(NotifyDb.NOTIFY_TABLE, NOTIFY_TABLE_COL_NOTIFYID + " = ?",
							new String[] { String.valueOf(NotifyInfo.noticeuuid) });
					db.delete(NotifyDb.NOTIFY_ATTACHMENT_TABLE, NOTIFY_TABLE_COL_NOTIFYID + " = ?",
							new String[] { String.valueOf(NotifyInfo.noticeuuid) });
					ContentValues cv = new ContentValues(); 
					cv.put(NotifyDb.NOTIFY_DELETE_TABLE_COL_UUID, NotifyInfo.noticeuuid);
					db.insert(NOTIFY_DELETE_TABLE, null, cv);
				}
				
			} catch (Exception ex) {
	        	ex.printStackTrace();
	        }
		}
		/**
		 * Sets isunread to '0'. Passing null marks every notice read; otherwise only the notice
		 * with the matching noticeuuid is marked read. The first branch binds an empty argument
		 * array because its SQL has no placeholder.
		 */
		public void updateNotify(NotifyEventInfo NotifyInfo){
			try {
				String mDeleteSql;
				Object[] bindArgs;
				if(NotifyInfo == null){
					mDeleteSql = "UPDATE " + NotifyDb.NOTIFY_TABLE + " SET " + NotifyDb.NOTIFY_TABLE_COL_ISUNREAD
							+ " = '0'";
					bindArgs = new Object[0];
				}else{
					String _noticeuuid = NotifyInfo.noticeuuid;
					mDeleteSql = "UPDATE " + NotifyDb.NOTIFY_TABLE + " SET " + NotifyDb.NOTIFY_TABLE_COL_ISUNREAD
							+ " = '0' WHERE " + NotifyDb.NOTIFY_TABLE_COL_NOTIFYID + " = ?";
					bindArgs = new Object[] { String.valueOf(_noticeuuid) };
				}
				if(sddb==null){
					sddb = new NotifyCSQLiteOpenHelper(ECRYPTODATABASE_NAME,null,DATABASE_VERSION);
				}
				SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);
				db.execSQL(mDeleteSql, bindArgs);
			} catch (Exception ex) {
	        	ex.printStackTrace();
	        }
		}
		

	    /**
	     * Overwrites the timestamp file in the account folder with timeStr, creating the file
	     * first if needed. Failures are logged and not rethrown.
	     */
	    public void setTimeStamp(String timeStr) {
	        FileWriter fw = null;
	        Context context = Global.getInstance().getContext();
	        File Dbfile = new File(fileRootPath + "data/db" + DATABASE_FOLDER
	                + "/" + TIMEFILE_NAME);
	        try {
	            if (!Dbfile.exists()) {
	                 FileUtils.createFile(
	                        fileRootPath + "data/db" + DATABASE_FOLDER + "/" + TIMEFILE_NAME, context);
	            }
	            // false opens the file in overwrite mode, so the file holds only the last value
	            // written.
	            fw = new FileWriter(Dbfile, false);
	            fw.write(timeStr);
	            fw.close();

	        } catch (Exception e) {
	            Log.e("Database_file", "check Database_file fail", e);
	        }
	    }

	    /**
	     * Returns the stored timestamp, or "0" when the file is missing or reading fails. Lines
	     * are joined without separators, so a file holding "12" and "34" on two lines yields
	     * "1234".
	     */
	    public String getTimeStamp() {
	        BufferedReader reader = null;
	        File destDbfile = new File(fileRootPath + "data/db" + DATABASE_FOLDER
	                + "/" + TIMEFILE_NAME);
	        String time = "";
	        try {
	            if (!destDbfile.exists()) {
	               
	                return "0";
	            }
	            reader = new BufferedReader(new FileReader(destDbfile));
	            String tempString = null;
	            //TODO 换行符问题？
	            while ((tempString = reader.readLine()) != null) {
	                time += tempString;
	            }
	            reader.close();
	            return time;
	        } catch (Exception e) {
	            Log.e("Database_file", "check Database_file fail", e);
	        } finally {
	            if (reader != null) {
	                try {
	                    reader.close();
	                } catch (IOException e1) {
	                }
	            }
	        }
	        return "0";
	    }
	    
	    /**
	     * Fetches the notice with the greatest noticetime. limit 0,1 allows at most one row. On an
	     * empty table, or on an error, an empty NotifyEventInfo is returned rather than null.
	     */
	    public NotifyEventInfo getLatestNotice(){
			String sql = "select * from "+NOTIFY_TABLE+" order by "+ NOTIFY_TABLE_COL_NOTICETIME + " desc" + "  limit 0,1"; 
			NotifyEventInfo result = new NotifyEventInfo();
			try {
				if(sddb==null){
					sddb = new NotifyCSQLiteOpenHelper(ECRYPTODATABASE_NAME,null,DATABASE_VERSION);
				}
				SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
				Cursor cursor = db.rawQuery(sql, null);
				if(db != null){
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String columnValue;
						columnValue = cursor.getString(cursor
								.getColumnIndex(NOTIFY_TABLE_COL_TITLE));
						result.title = columnValue;
						columnValue = cursor.getString(cursor
								.getColumnIndex(NOTIFY_TABLE_COL_SUMMARY));
						result.summary = columnValue;
						columnValue = cursor.getString(cursor
								.getColumnIndex(NOTIFY_TABLE_COL_SOURCE));
						result.source = columnValue;
						columnValue = cursor.getString(cursor
								.getColumnIndex(NOTIFY_TABLE_COL_NOTICETIME));
						result.noticeTime = columnValue;
						columnValue = cursor.getString(cursor
								.getColumnIndex(NOTIFY_TABLE_COL_CONTENT));
						result.content = columnValue;
						columnValue = cursor.getString(cursor
								.getColumnIndex(NOTIFY_TABLE_COL_ISUNREAD));
						result.isUnRead = columnValue;
						columnValue = cursor.getString(cursor
								.getColumnIndex(NOTIFY_TABLE_COL_NOTIFYID));
						result.noticeuuid = columnValue;
						columnValue = cursor.getString(cursor
								.getColumnIndex(NOTIFY_TABLE_COL_HASATTACH));
						result.hasAttach = columnValue;
						cursor.moveToNext();
					}
					cursor.close();
				} 
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

	    /**
	     * Removes this account's data. When the helper exists, it is closed, the singleton is
	     * cleared and the database file at the path SQLCipher reports is deleted. The account
	     * folder is then removed in every case, which also drops the timestamp file and any
	     * unimported ark_notify.db.
	     */
	    public void deleteDb() {
	        String mPath=null;
	        if (sddb != null) {
	            SQLiteDatabase sqLiteDatabase = sddb
	                    .getWritableDatabase(GlobalSet.ENKEY);
	            if(sqLiteDatabase!=null){
	            	// The path is read before close so the file can still be located after the
	            	// connection is gone.
	            	mPath=sqLiteDatabase.getPath();
	            }
	            sddb.close();
	            instance = null;
	            if(!TextUtils.isEmpty(mPath)){
		            if (new File(mPath).exists()) {
		            	new File(mPath).delete();
		            }
	            }
	        }
	        // Built from DATABASE_FOLDER as last set by getInstance, so it targets the account
	        // current at that call.
	        File file = new File(fileRootPath + "data/db" + DATABASE_FOLDER
	                + "/");
	        FileUtils.deleteFolder(file);
	    }
}
