/*
 * Stores per-app install details and module lists in a local SQLite file, reached through one
 * lazily created instance. Every method builds its own ESQLiteOpenHelper from the same name and
 * version, does one read or write, and closes the helper in a finally block, so no connection or
 * cursor is kept between calls. Three tables are used. APP_TABLE holds app details addressed by
 * appid and ecid. APP_MODULE_TABLE holds module entries per owner and ecid. APP_MODULE_TABLE2
 * holds an md5 per appid, app type, owner and ecid. Exceptions are printed and swallowed, so reads
 * return null, zero or false instead of throwing.
 */
package com.welmerex.exmobi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppModule;
import com.welmerex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ExmobiDB
{
    /**
     * avaible creates this file under the app file root in "data/db/", while each helper receives
     * only this name.
     */
    public static final String DATABASE_NAME = "exmobi_appdata.db";
    /**
     * Every helper in this class is built with this number and DATABASE_NAME, so a change here
     * applies to each call alike.
     */
    private static final int DATABASE_VERSION = 13;
    
    /**
     * Rows are addressed by appid and ecid. delete, queryAll, insertFileSize and updateFileSize
     * all use those two columns.
     */
    public static final String APP_TABLE = "t_exmobi_app_installed";
    public static final String APP_TABLE_COL_ECID = "ecid";
    public static final String APP_TABLE_COL_APPID = "appid";
    public static final String APP_TABLE_COL_APPSIZE = "appsize";
    public static final String APP_TABLE_COL_COL4 = "col4";
    /**
     * Alias of the col4 column name. queryAll, insertFileSize and updateFileSize store the art
     * work url in this column.
     */
    public static final String COL4_ART_WORK_URL = APP_TABLE_COL_COL4;
    /**
     * Column name shared by all three tables. insertFileSize, insertModule and insertAppModule
     * each write it.
     */
    public static final String APP_NETWORK_LABEL = "appnetworklabel";
    public static final String APP_SUPPORT_OFFLINE = "appsupportoffline";
    public static final String APP_TABLE_COL_COL5 = "col5";
    
    /**
     * Holds module entries per owner and ecid. queryModules reads them, and insertModule and
     * insertModlues add them. The delete methods below filter this table by owner, ecid, appid,
     * app type or module name.
     */
    public static final String APP_MODULE_TABLE = "t_exmobi_app_module";

    public static final String APP_MODULE_TABLE_COL_OTHER1 = "other1";
    
    public static final String APP_MODULE_TABLE_COL_OTHER2 = "other2";
    
    public static final String APP_MODULE_TABLE_COL_APPVERSION = "appversion";
    
    public static final String APP_MODULE_TABLE_COL_APPID = "appid";
    
    public static final String APP_MODULE_TABLE_COL_MODULENAME = "modulename";
    
    public static final String APP_MODULE_TABLE_COL_MODULEIMG = "moduleimg";
    
    public static final String APP_MODULE_TABLE_COL_APPNAME = "applicationname";
    
    public static final String APP_MODULE_TABLE_COL_OWNER = "owner";
    
    /**
     * Stored as text. insertModlues writes the list position here as "0", "1" and so on, and
     * queryModules returns it as a string.
     */
    public static final String APP_MODULE_TABLE_COL_INDEX = "mindex";
    
    public static final String APP_MODULE_TABLE_COL_MODULEURL = "url";
    
    public static final String APP_MODULE_TABLE_COL_MODULEPARAM = "param";
    
    public static final String APP_MODULE_TABLE_COL_MODULESCHEME = "scheme";
    
    public static final String APP_MODULE_TABLE_COL_ECID = "ecid";
    
    public static final String APP_MODULE_TABLE_COL_APPTYPE = "app_type";

    public static final String APP_MODULE_TABLE_COL_APPPAYLOAD = "app_payload";
    
    /**
     * Second module table, holding an md5 per appid, app type, owner and ecid. It is used by
     * queryAppModules, insertAppModule, isAppModuleExist, updateAppModule and
     * deleteAppModlueByAppId.
     */
    public static final String APP_MODULE_TABLE2 = "t_app_module";
    
    /**
     * Column of APP_MODULE_TABLE2 holding the md5. updateAppModule changes only this column.
     */
    public static final String APP_MODULE_TABLE_COL_APPMD5 = "modulemd5";
    
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ExmobiDB ins = null;

    /**
     * Builds the instance on the first call only. The constructor runs the file check, so the
     * database file is created if needed before any later method opens it.
     */
    public static ExmobiDB getInstance()
    {
        if(ins==null)
            ins= new ExmobiDB();
        return ins;
    }
    
    private ExmobiDB(){
        // The returned flag is not kept. A failure here is only logged, and later methods still
        // try to open the database.
        avaible();
    }
    
    // 测试数据库文件是否可用
    private boolean avaible() {
        boolean rsl = true;
        ESQLiteOpenHelper mOpenHelper = null;
        Context ctx = Global.getInstance().getContext();
        String desFilePath= AppConstant.getFileRootPath(ctx)+"data/db/" + DATABASE_NAME;
        File desFile=new File(desFilePath);
        
        try {
            
            // Creates the file only when it is missing. FileUtils.createFile runs first, then
            // createNewFile, which returns false and leaves the file alone if it exists by then.
            if(!desFile.exists()){
                FileUtils.createFile(desFilePath, ctx);
                desFile.createNewFile();
            }
            
            // Building the helper with the current version is the check itself. Any exception from
            // the file steps or from this constructor turns the result false.
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            
        } catch (Exception e) {
            Log.e("Database", "check database fail", e);
            rsl = false;
        } finally {
            if(mOpenHelper != null) {
                // Closing in finally releases the helper whether the check passed or failed.
                mOpenHelper.close();
            }
        }
        return rsl;
    }
    
    /**
     * Removes APP_TABLE rows matching both appid and ecid. An exception is printed and the call
     * returns normally.
     */
    public void delete(String appid, String ecid) {
        ESQLiteOpenHelper mOpenHelper = null;
        try {
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            
            db.delete(APP_TABLE, APP_TABLE_COL_APPID+"=? And "+APP_TABLE_COL_ECID+"=?", new String[]{appid, ecid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
    }    
    
    /**
     * Returns a map from appid to the values size, network label, offline flag and art work url.
     * The map is empty when no row matches and null on any exception. If an appid appears in
     * several rows, the last row read wins.
     */
    public HashMap<String, String[]> queryAll(String ecid){
        HashMap<String, String[]> rsl;
        String sql = "SELECT "+APP_TABLE_COL_APPID+","+APP_TABLE_COL_APPSIZE+","+APP_NETWORK_LABEL+","+APP_SUPPORT_OFFLINE+","+APP_TABLE_COL_COL4+" FROM "+APP_TABLE+" WHERE "+APP_TABLE_COL_ECID+"=?";
        ESQLiteOpenHelper mOpenHelper = null;
        try{
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // String.valueOf turns a null ecid into the text "null", so a null argument matches
            // rows holding that literal string.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(ecid)});
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            rsl = new HashMap<String, String[]>(cursor.getCount());
            String appid;
            String size;
            String networkLabel;
            String supportOffline;
            while(!cursor.isAfterLast()){
                appid = cursor.getString(0);
                size = cursor.getString(1);
                networkLabel= cursor.getString(2);
                supportOffline = cursor.getString(3);
                rsl.put(appid, new String[]{size, networkLabel, supportOffline});
				// This second put replaces the three-element array from the line above under the
				// same key. Callers therefore get four entries, with the col4 value at index 3.
				String art_work_url = cursor.getString(4);
				rsl.put(appid, new String[] { size, networkLabel,
						supportOffline, art_work_url });
                cursor.moveToNext();
            }
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
            rsl = null;
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
        return rsl;
    }
    
    /**
     * Adds a new APP_TABLE row without checking for an existing appid and ecid pair, so calling it
     * twice stores two rows. updateFileSize changes existing rows instead.
     */
    public void insertFileSize(String appid, String ecid, String size,
            String networklabel, String appsupportoffline, String art_work_url)
    {
        ESQLiteOpenHelper mOpenHelper = null;
        try
        {
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null,
                    DATABASE_VERSION);
            ContentValues values = new ContentValues();
            values.put(APP_TABLE_COL_APPID, appid);
            values.put(APP_TABLE_COL_ECID, ecid);
            values.put(APP_TABLE_COL_APPSIZE, size);
            values.put(APP_NETWORK_LABEL, networklabel);
            values.put(APP_SUPPORT_OFFLINE, appsupportoffline);
            values.put(APP_TABLE_COL_COL4, art_work_url);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.insert(APP_TABLE, null, values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (mOpenHelper != null)
            {
                mOpenHelper.close();
            }
        }
    }
    
    /**
     * Overwrites size, network label, offline flag and art work url on every row matching appid
     * and ecid. If no row matches, nothing is written and no row is added.
     */
    public void updateFileSize(String appid, String ecid, String size,
            String networklabel, String appsupportoffline, String art_work_url)
    {
        ESQLiteOpenHelper mOpenHelper = null;
        try
        {
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null,
                    DATABASE_VERSION);
            ContentValues values = new ContentValues();
            values.put(APP_TABLE_COL_APPSIZE, size);
            values.put(APP_NETWORK_LABEL, networklabel);
            values.put(APP_SUPPORT_OFFLINE, appsupportoffline);
            values.put(APP_TABLE_COL_COL4, art_work_url);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.update(APP_TABLE, values, APP_TABLE_COL_APPID + "=? AND "
                    + APP_TABLE_COL_ECID + "=?", new String[] { appid, ecid });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (mOpenHelper != null)
            {
                mOpenHelper.close();
            }
        }
    }
    
    /**
     * Counts APP_MODULE_TABLE rows for one owner and ecid across all appids and app types,
     * returning 0 on error. insertModule compares this count with the configured maximum.
     */
    public int queryModulesCount(String account, String ecid){
        int rsl=0;
        String sql = "SELECT COUNT(*) FROM "+APP_MODULE_TABLE+" WHERE "+APP_MODULE_TABLE_COL_OWNER+"=? AND "+APP_MODULE_TABLE_COL_ECID+"=?";
        ESQLiteOpenHelper mOpenHelper = null;
        try{
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(ecid)});
            cursor.moveToFirst();
            // COUNT(*) yields one row, so this check only matters when no row comes back at all.
            if(!cursor.isAfterLast()){
                rsl = cursor.getInt(0);
            }
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
        return rsl;
    }
    
    /**
     * Builds Module objects from APP_MODULE_TABLE rows in cursor order. The query has no ORDER BY,
     * so the stored index is returned as data and not used for sorting. The list is empty when
     * nothing matches, and null when the database is null or the query fails.
     */
    public ArrayList<Module> queryModules(String account, String ecid, String appid, String apptype){
        ArrayList<Module> rsl;
        String sql = "SELECT "
                + APP_MODULE_TABLE_COL_APPID
                + ","
                + APP_MODULE_TABLE_COL_MODULEIMG
                + ","
                + APP_MODULE_TABLE_COL_MODULENAME
                + ","
                + APP_MODULE_TABLE_COL_INDEX
                + ","
                + APP_MODULE_TABLE_COL_MODULEURL
                + ","
                + APP_MODULE_TABLE_COL_MODULEPARAM
                + ","
                + APP_MODULE_TABLE_COL_APPTYPE
                + ","
                + APP_MODULE_TABLE_COL_MODULESCHEME
                + ","
                + APP_MODULE_TABLE_COL_APPPAYLOAD
                + " FROM " + APP_MODULE_TABLE + " WHERE "
                + APP_MODULE_TABLE_COL_OWNER + "=? AND "
                + APP_MODULE_TABLE_COL_ECID + "=?";
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(account));
        args.add(String.valueOf(ecid));
        // The filters are optional: a null or empty appid or apptype adds no clause. For example,
        // appid "a1" with apptype "" gives "... ecid=? AND appid=?" with args [account, ecid,
        // "a1"]. Each clause and its argument are added together, which keeps placeholders and
        // args in step.
        if(StringUtils.isNotEmpty(appid)){sql+=" AND "+APP_MODULE_TABLE_COL_APPID+"=?";args.add(appid);}
        if(StringUtils.isNotEmpty(apptype)){sql+=" AND "+APP_MODULE_TABLE_COL_APPTYPE+"=?";args.add(apptype);}
                
        ESQLiteOpenHelper mOpenHelper = null;
        try{
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            // Returns null before any cursor is opened, and the finally block still closes the
            // helper.
            if(db==null)return null;
            Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
            cursor.moveToFirst();
            rsl = new ArrayList<Module>(cursor.getCount());
            Module mItem;
            String _aid;
            String _img;
            String _name;
            String _i;
            String _url;
            String _param;
            String _apptype;
            String _scheme;
            String _payload;
            while(!cursor.isAfterLast()){
                mItem = new Module();
                // Column indices 0 to 8 follow the SELECT list above. Reordering one side without
                // the other puts values into the wrong setters.
                _aid = cursor.getString(0);
                _img = cursor.getString(1);
                _name = cursor.getString(2);
                _i = cursor.getString(3);
                _url = cursor.getString(4);
                _param = cursor.getString(5);
                _apptype = cursor.getString(6);
                _scheme = cursor.getString(7);
                _payload = cursor.getString(8);
                mItem.setAppid(_aid);
                mItem.setModuleimg(_img);
                mItem.setModulename(_name);
                mItem.setmIndex(_i);
                mItem.setUrl(_url);
                mItem.setParam(_param);
                mItem.setAppType(_apptype);
                mItem.setScheme(_scheme);
                mItem.setPayload(_payload);
                rsl.add(mItem);
                cursor.moveToNext();
            }
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
            rsl = null;
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
        return rsl;
    }
 
    /**
     * Filters appid and apptype the same optional way as queryModules, but reads
     * APP_MODULE_TABLE2. Each row becomes an AppModule with id, url, type, md5, version and
     * network label. Returns null on any failure and an empty list when nothing matches.
     */
    public ArrayList<AppModule> queryAppModules(String account, String ecid, String appid, String apptype){
        ArrayList<AppModule> rsl;
        String sql = "SELECT "+APP_MODULE_TABLE_COL_APPID+","+APP_MODULE_TABLE_COL_MODULEURL+","+APP_MODULE_TABLE_COL_APPTYPE+","+APP_MODULE_TABLE_COL_APPMD5+","+APP_MODULE_TABLE_COL_APPVERSION+","+APP_NETWORK_LABEL+" FROM "+APP_MODULE_TABLE2+" WHERE "+APP_MODULE_TABLE_COL_OWNER+"=? AND "+APP_MODULE_TABLE_COL_ECID+"=?";
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(account));
        args.add(String.valueOf(ecid));
        if(StringUtils.isNotEmpty(appid)){sql+=" AND "+APP_MODULE_TABLE_COL_APPID+"=?";args.add(appid);}
        if(StringUtils.isNotEmpty(apptype)){sql+=" AND "+APP_MODULE_TABLE_COL_APPTYPE+"=?";args.add(apptype);}
        ESQLiteOpenHelper mOpenHelper = null;
        try{
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);

            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
            cursor.moveToFirst();
            rsl = new ArrayList<AppModule>(cursor.getCount());
            AppModule mItem;
            String _aid;
            String _url;
            String _type;
            String _md5;
            String _version;
            String _networklabel;
            while(!cursor.isAfterLast()){
                mItem = new AppModule();
                // Indices 0 to 5 match the SELECT order: appid, url, app_type, modulemd5,
                // appversion, appnetworklabel.
                _aid = cursor.getString(0);
                _url = cursor.getString(1);
                _type = cursor.getString(2);
                _md5 = cursor.getString(3);
                _version = cursor.getString(4);
                _networklabel = cursor.getString(5);
                mItem.setApplicationid(_aid);
                mItem.setAppmoduleurl(_url);
                mItem.setApptype(_type);
                mItem.setModulemd5(_md5);
                mItem.setAppversion(_version);
                mItem.setAppnetworklabel(_networklabel);
                rsl.add(mItem);
                cursor.moveToNext();
            }
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
            rsl = null;
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
        return rsl;
    }
 
    /**
     * Adds an APP_MODULE_TABLE2 row with id, type, md5, owner, ecid and network label, but leaves
     * url and version unset. There is no duplicate check here; insertOrUpdate makes that check
     * first.
     */
    public void insertAppModule(String appid, String apptype, String networklabel, String md5, String account, String ecid){
        ESQLiteOpenHelper mOpenHelper = null;
        try{
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            ContentValues values = new ContentValues();
            values.put(APP_MODULE_TABLE_COL_APPID, appid);
            values.put(APP_MODULE_TABLE_COL_APPTYPE, apptype);
            values.put(APP_MODULE_TABLE_COL_APPMD5, md5);
            values.put(APP_MODULE_TABLE_COL_OWNER, account);
            values.put(APP_MODULE_TABLE_COL_ECID, ecid);
            values.put(APP_NETWORK_LABEL, networklabel);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.insert(APP_MODULE_TABLE2, null, values);
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
    }

    /**
     * Returns true when at least one APP_MODULE_TABLE2 row matches all four keys. Returns false
     * when none match or an error occurs. Null arguments become the text "null" through
     * String.valueOf.
     */
    public boolean isAppModuleExist(String appid, String apptype, String account, String ecid){
        boolean rsl=false;
        String sql = "SELECT count(*) FROM "+APP_MODULE_TABLE2+" WHERE "+APP_MODULE_TABLE_COL_OWNER+"=? AND "+APP_MODULE_TABLE_COL_ECID+"=? AND "+APP_MODULE_TABLE_COL_APPID+"=? AND "+APP_MODULE_TABLE_COL_APPTYPE+"=?";
        ESQLiteOpenHelper mOpenHelper = null;
        try{
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(ecid), String.valueOf(appid), String.valueOf(apptype)});
            cursor.moveToFirst();
            // COUNT always returns exactly one row, so reading column 0 after moveToFirst needs no
            // emptiness check.
            int tmp = cursor.getInt(0);
            cursor.close();
            rsl = tmp>0;
        }catch (Exception e) {
            e.printStackTrace();
            rsl = false;
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
        return rsl;
    }
    
    /**
     * Picks update or insert from a prior existence check on appid, type, owner and ecid. Each
     * step opens its own helper, and no transaction spans them. An existing row gets only its md5
     * changed; the network label is written only on insert.
     */
    public void insertOrUpdate(AppModule module, String account, String ecid){
        if(isAppModuleExist(module.getApplicationid(), module.getApptype(), account, ecid)){
            updateAppModule(module.getApplicationid(), module.getApptype(), module.getModulemd5(), account, ecid);
        }else{
            insertAppModule(module.getApplicationid(), module.getApptype(), module.getAppnetworklabel(),module.getModulemd5(), account, ecid);
        }
    }
    
    /**
     * Sets the md5 on every APP_MODULE_TABLE2 row matching all four keys. No row is created when
     * none match.
     */
    public void updateAppModule(String appid, String apptype, String md5, String account, String ecid){
        ESQLiteOpenHelper mOpenHelper = null;
        try{
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            ContentValues values = new ContentValues();
            values.put(APP_MODULE_TABLE_COL_APPMD5, md5);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.update(APP_MODULE_TABLE2, values, APP_MODULE_TABLE_COL_APPID+"=? AND "+APP_MODULE_TABLE_COL_APPTYPE+"=? AND "+APP_MODULE_TABLE_COL_OWNER+"=? AND "+APP_MODULE_TABLE_COL_ECID+"=?", new String[]{appid, apptype, account, ecid});
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
    }
    
    /**
     * Deletes APP_MODULE_TABLE2 rows by appid and app type for every owner and ecid.
     */
    public void deleteAppModlueByAppId(String appId, String apptype) {
        ESQLiteOpenHelper mOpenHelper = null;
        try {
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.delete(APP_MODULE_TABLE2, APP_MODULE_TABLE_COL_APPID+"=? and "+APP_MODULE_TABLE_COL_APPTYPE+"=? ", new String[]{appId, apptype});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
    }    
    
    /**
     * Clears every APP_MODULE_TABLE entry of one owner and ecid, whatever its appid. A full list
     * can then be written back with insertModlues.
     */
    public void deleteModluesByUserId(String userid, String ecid) {
        ESQLiteOpenHelper mOpenHelper = null;
        try {
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.delete(APP_MODULE_TABLE, APP_MODULE_TABLE_COL_OWNER+"=?  AND "+APP_MODULE_TABLE_COL_ECID+"=?", new String[]{userid, ecid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
    }    
    
    /**
     * Removes APP_MODULE_TABLE entries by appid and app type across every owner and ecid.
     * APP_MODULE_TABLE2 is left untouched.
     */
    public void deleteModluesByAppId(String appId, String apptype) {
        ESQLiteOpenHelper mOpenHelper = null;
        try {
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.delete(APP_MODULE_TABLE, APP_MODULE_TABLE_COL_APPID+"=? and "+APP_MODULE_TABLE_COL_APPTYPE+"=? ", new String[]{appId, apptype});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
    }
   
    /**
     * Stores the list in order, overwriting each module's index with its position as text; the
     * third module gets "2". Each insert is a separate call with fullDisplay false, so no maximum
     * applies and no transaction groups them. A failed entry is printed and the loop continues. A
     * null list throws before any insert.
     */
    public void insertModlues(String userid, String ecid, ArrayList<Module> modules){
        Module module;
        for(int i=0; i<modules.size(); i++){
            module = modules.get(i);
            module.setmIndex(""+i);
            insertModule(userid, ecid, module, false);
        }
    }
    
    /**
     * Writes one APP_MODULE_TABLE row from the module's fields plus the owner and ecid arguments.
     * With fullDisplay true, the module maximum from AppConstant caps the insert. With false, the
     * insert is always attempted.
     */
    public void insertModule(String userid, String ecid, Module module, boolean fullDisplay){
        
        if(fullDisplay){
            int count = getInstance().queryModulesCount(userid, ecid);
            int maxNum =AppConstant.getModuleMaxNum(Global.getInstance().getContext());
            // Insertion is skipped when the stored count has reached or passed the maximum. The
            // count covers all modules of this owner and ecid across every appid.
            if(count>=maxNum) return;
        }
        ESQLiteOpenHelper mOpenHelper = null;
        try{
                mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            ContentValues values = new ContentValues();
            values.put(APP_MODULE_TABLE_COL_APPID, module.getAppid());
            values.put(APP_MODULE_TABLE_COL_MODULEIMG,module.getModuleimg());
            values.put(APP_MODULE_TABLE_COL_MODULENAME, module.getModulename());
            values.put(APP_MODULE_TABLE_COL_OWNER, userid);
            values.put(APP_MODULE_TABLE_COL_INDEX, module.getmIndex());
            values.put(APP_MODULE_TABLE_COL_MODULEURL, module.getUrl());
            values.put(APP_MODULE_TABLE_COL_MODULEPARAM,module.getParam());
            values.put(APP_MODULE_TABLE_COL_MODULESCHEME, module.getScheme());
            values.put(APP_MODULE_TABLE_COL_ECID, ecid);
            values.put(APP_MODULE_TABLE_COL_APPTYPE, module.getAppType());
            values.put(APP_MODULE_TABLE_COL_APPPAYLOAD, module.getPayload());
            // The network label comes from the module, while owner and ecid come from the
            // arguments and not from the module.
            values.put(APP_NETWORK_LABEL, module.getAppnetworklabel());
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.insert(APP_MODULE_TABLE, null, values);
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
    }
    
    /**
     * Matches module name, appid, owner and ecid, but not app type. Same-named modules of one
     * appid under different app types are therefore all removed.
     */
    public void deleteModule(String userid, String ecid, Module module) {
        ESQLiteOpenHelper mOpenHelper = null;
        try {
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            String where = APP_MODULE_TABLE_COL_MODULENAME+"=? AND "+APP_MODULE_TABLE_COL_APPID+"=? AND "+APP_MODULE_TABLE_COL_OWNER+"=? AND "+APP_MODULE_TABLE_COL_ECID+"=?";
            db.delete(APP_MODULE_TABLE, where, new String[]{module.getModulename(), module.getAppid(), userid, ecid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
    }

    /**
     * Rewrites url, param, scheme, image and payload for each module matched by appid, app type,
     * module name, owner and ecid. One compiled statement is reused for every item inside one
     * transaction. Items with no matching row change nothing, and no rows are inserted.
     */
    private void updateLatestData(ArrayList<Module> modules, String userid, String ecid) {
        ESQLiteOpenHelper mOpenHelper = null;
        try{
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            String sql = "update " + APP_MODULE_TABLE + " set "
                    + APP_MODULE_TABLE_COL_MODULEURL + "=? ,"
                    + APP_MODULE_TABLE_COL_MODULEPARAM + "=? ,"
                    + APP_MODULE_TABLE_COL_MODULESCHEME + "=? ,"
                    + APP_MODULE_TABLE_COL_MODULEIMG + "=? ,"
                    + APP_MODULE_TABLE_COL_APPPAYLOAD + "=?"
                    + " WHERE " + APP_MODULE_TABLE_COL_APPID + "=? and "
                    + APP_MODULE_TABLE_COL_APPTYPE + "=? and "
                    + APP_MODULE_TABLE_COL_MODULENAME + "=? and "
                    + APP_MODULE_TABLE_COL_OWNER + "=? and "
                    + APP_MODULE_TABLE_COL_ECID + "=?";
            SQLiteStatement stat = db.compileStatement(sql);
            db.beginTransaction();
            for (Module item : modules) {
                // Bind positions 1 to 10 follow the placeholder order in the SQL: five SET values,
                // then five WHERE keys. Android's bindString rejects null, so every field bound
                // here must be non-null.
                stat.bindString(1, item.getUrl());
                stat.bindString(2, item.getParam());
                stat.bindString(3, item.getScheme());
                stat.bindString(4, item.getModuleimg());
                stat.bindString(5, item.getPayload());
                stat.bindString(6, item.getAppid());
                stat.bindString(7, item.getAppType());
                stat.bindString(8, item.getModulename());
                stat.bindString(9, userid);
                stat.bindString(10, ecid);
                stat.execute();
            }

            // Marking success before endTransaction commits all the updates together; without it,
            // endTransaction rolls them back.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mOpenHelper != null) {
                mOpenHelper.close();
            }
        }
    }
    
    /**
     * Returns the names of all APP_MODULE_TABLE modules matching the four keys, joined by SQLite's
     * GROUP_CONCAT with its default comma separator, such as "Mail,News". Returns null when no row
     * matches or on error.
     */
    public String getAllModuleNames(String appid, String apptype, String account, String ecid)
    {
        String rsl;
        String sql = "SELECT GROUP_CONCAT("+APP_MODULE_TABLE_COL_MODULENAME+") "
                + " FROM " + APP_MODULE_TABLE + " WHERE "
                + APP_MODULE_TABLE_COL_OWNER + "=? AND "
                + APP_MODULE_TABLE_COL_ECID + "=? AND "
                + APP_MODULE_TABLE_COL_APPID + "=? AND "
                + APP_MODULE_TABLE_COL_APPTYPE + "=?";

        ESQLiteOpenHelper mOpenHelper = null;

        try
        {
            mOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null,
                    DATABASE_VERSION);
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[] {
                    String.valueOf(account), String.valueOf(ecid),
                    String.valueOf(appid), String.valueOf(apptype) });
            cursor.moveToFirst();
            // An aggregate query returns one row even with no matches. GROUP_CONCAT is then NULL,
            // so getString gives null.
            rsl = cursor.getString(0);
            cursor.close();

            // Returning inside try still runs the finally block, so the helper is closed before
            // the caller gets the value.
            return rsl;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            rsl = null;
        }
        finally
        {
            if (mOpenHelper != null)
            {
                mOpenHelper.close();
            }
        }

        // Reached only after the catch block above has run.
        return null;
    }
    
}
