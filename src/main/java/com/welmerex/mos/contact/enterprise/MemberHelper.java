package com.welmerex.mos.contact.enterprise;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.database.BasicDataBase;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.pushsdk.utils.Log;

import java.util.ArrayList;
import java.util.Observable;

/**
 * The enterprise members of the local contacts database, and the observers of its changes:
 * whoever changed the friend, group or frequent-contact tables calls notifyObservers with a code
 * (2 lists replaced, 3 entries changed).
 */
public class MemberHelper extends Observable {

	private static MemberHelper instance;
	private static Context mContext;

	private MemberHelper(Context context) {
		mContext = context;
	}

	public static synchronized MemberHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MemberHelper(context);
		} else if (context != null) {
			mContext = context;
		}
		return instance;
	}

	/**
	 * Folder of the current user's contacts database, ending with a separator: the app's data
	 * folder, "data/db/contact/" and the login name (account@ecid).
	 */
	public static String getDBPath() {
		return AppConstant.getFileRootPath(mContext, true) + "data/db/contact/"
				+ AppConstant.getCurrentContactLoginName() + "/";
	}

	/**
	 * Tells every observer that the contact data changed.
	 */
	public void notifyObservers(int type) {
		setChanged();
		notifyObservers(Integer.valueOf(type));
	}

	/**
	 * The member whose login name is username (case ignored), read from org_member; null when
	 * there is none or the database cannot be read.
	 */
	public EnterDetailInfo getMemberByUsername(String username) {
		if (TextUtils.isEmpty(username)) {
			return null;
		}
		try {
			BasicDataBase db = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
			if (!db.open(GlobalConfig.mDataFileName, false, getDBPath())) {
				return null;
			}
			ArrayList<String[]> rows = db.executeQuery("SELECT member_id,username,display_name,pinyin,jianpin,"
					+ "sex,photo,mobile,mail,title,im_account,signature,contactlevel,sub_accountid"
					+ " FROM org_member WHERE lower(username)=? ORDER BY sequ DESC",
					new String[] { username.toLowerCase() });
			if (rows == null || rows.size() < 2) {
				return null;
			}
			String[] row = rows.get(1);
			EnterDetailInfo member = new EnterDetailInfo();
			member.mID = row[0];
			member.username = row[1];
			member.mName = row[2];
			member.mPinYin = row[3];
			member.mShortNamePY = row[4];
			if (!TextUtils.isEmpty(row[5])) {
				try {
					member.mSex = Short.parseShort(row[5]);
				} catch (NumberFormatException e) {
					member.mSex = 0;
				}
			}
			member.mPhoto = row[6];
			member.mbigPhoto = row[6];
			member.mMobile = row[7];
			if (!TextUtils.isEmpty(row[8])) {
				member.mEmails.add(row[8]);
			}
			member.mTitle = row[9];
			member.im_account = row[10] == null ? "" : row[10];
			member.signature = row[11] == null ? "" : row[11];
			if (!TextUtils.isEmpty(row[12])) {
				member.contactlevel = row[12];
			}
			member.sub_accountid = row[13] == null ? "" : row[13];
			return member;
		} catch (Exception e) {
			Log.e("MemberHelper.getMemberByUsername(): " + e.getMessage());
			return null;
		}
	}
}
