package com.welmerex.mos.contact;

import android.content.Context;

import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.database.BasicDataBase;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.pushsdk.utils.Log;

import java.io.File;

/**
 * Entry to the local contact data of the logged-in user.
 */
public class MAContactManager {

	private static MAContactManager instance;

	private final Context mContext;

	private MAContactManager(Context context) {
		this.mContext = context;
	}

	public static synchronized MAContactManager getContactInstance(Context context) {
		if (instance == null) {
			instance = new MAContactManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	/**
	 * Forgets the current user's contact data at logout: the open databases are closed and the
	 * next getContactInstance starts afresh.
	 */
	public static synchronized void cleaninit() {
		if (instance != null) {
			BasicDataBase.getInstance(instance.mContext, GlobalConfig.dbkey).close();
			BasicDataBase.getInstance(instance.mContext, "").close();
		}
		instance = null;
	}

	public EnterDetailInfo getMemberByUsername(String username) {
		return MemberHelper.getInstance(mContext).getMemberByUsername(username);
	}

	/**
	 * Turns the plain contacts database into one encrypted with GlobalConfig.dbkey (SQLCipher's
	 * export into an attached keyed database), then puts the encrypted file in its place. False
	 * when there is no key, no plain database, or a step fails; the plain file then stays.
	 */
	public boolean dbtoencryptdb() {
		String key = GlobalConfig.dbkey;
		if (key == null || key.length() == 0) {
			return false;
		}
		String dir = MemberHelper.getDBPath();
		File plain = new File(dir + GlobalConfig.mDataFileName);
		File encrypted = new File(dir + GlobalConfig.mDataFileName + ".enc");
		BasicDataBase plainDb = BasicDataBase.getInstance(mContext, "");
		if (!plain.exists() || !plainDb.open(GlobalConfig.mDataFileName, false, dir)) {
			return false;
		}
		boolean ok;
		try {
			encrypted.delete();
			plainDb.mDataBase.execSQL("ATTACH DATABASE ? AS encrypted KEY ?",
					new Object[] { encrypted.getAbsolutePath(), key });
			plainDb.executeQuery("SELECT sqlcipher_export('encrypted')");
			plainDb.mDataBase.execSQL("DETACH DATABASE encrypted");
			ok = encrypted.exists() && encrypted.length() > 0;
		} catch (Exception e) {
			Log.e("MAContactManager.dbtoencryptdb(): " + e.getMessage());
			ok = false;
		} finally {
			plainDb.close();
		}
		if (ok) {
			BasicDataBase.getInstance(mContext, key).close();
			ok = plain.delete() && encrypted.renameTo(plain);
		} else {
			encrypted.delete();
		}
		return ok;
	}
}
