package com.welmerex.mos.contact.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fields every kind of contact has: its id and type, names with their pinyin forms, sex, title,
 * department, numbers and photos.
 */
public class ContactsInfo implements Serializable {

	private static final long serialVersionUID = 3101416337617391286L;

	/** Kind of contact; enterprise members (EnterDetailInfo) are 2. */
	public int mContactsType;
	public String mID;
	/** The member's user id on the server, beside its member id. */
	public String userID;
	public String mName;
	/** Full pinyin of the name. */
	public String mPinYin;
	/** Initials of the name (jianpin). */
	public String mShortNamePY;
	/** Full pinyin and initials as phone keypad digits. */
	public String mFullNameNum;
	public String mShortNameNum;
	public short mSex;
	public String mTitle;
	public String mDepartment = "";
	public String mMobile;
	/** Small photo url, and the full-size one. */
	public String mPhoto;
	public String mbigPhoto;
	/** Further phone numbers. */
	public ArrayList<String> mPhones = new ArrayList<String>();
}
