/*
 * Holds one enterprise-directory contact and fills it from several sources: the mapping Reader
 * (parseReader and parseWhoAmIReader), a streaming Android JsonReader (the JsonReader overload of
 * parseReader), an online-IM member record, or a list of IM messages. Most parse steps write a
 * typed field and also mirror the raw server value into valueMap under the server's key, so later
 * code can look fields up by name; ishasPrivilege reads that map. Phone, email and IM values are
 * appended to lists rather than replaced, so parsing into the same instance twice adds entries
 * again. Photo and department handling read the shared GlobalConfig.mdatatypeisonline flag at call
 * time, so it must be set before parsing.
 */
package com.welmerex.mos.contact.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetOnlineImMemberResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.DateUtil;
import com.welmerex.util.YuntxImUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 企业通讯录信息
 *
 */
public final class EnterDetailInfo extends ContactsInfo implements Serializable,
        Cloneable {
    /**
     * IM account id, set by the parsers and, in the chat-message methods, from the session id of
     * the first message.
     */
    public String im_account = "";
    /**
     * Single backslash, used to join the last two department levels in getLast2LayDept.
     */
    public static final String DEPARTMENT_SPLIT = "\\";
    /**
     * Regex form of one literal backslash (escaped once for Java and once for the regex engine),
     * used with String.split to break a department path into levels.
     */
    public static final String DEPARTMENT_LIST_SPLIT = "\\\\";
    private static final long serialVersionUID = -6834272980870627692L;

    /**
     * Filled from "managers" in parseReader and from "manager" in parseWhoAmIReader.
     */
    public String leaders = "";

    /**
     * Backslash-separated department path; getLast2LayDept splits it when mdatatypeisonline is
     * true.
     */
    public String full_name = "";

    public String open_flag;

    public String mNickName = "";

    public String mDescription = "";

    public String mOfficeName = "";

    public String mPostalAddress = "";

    public String streetAddress = "";

    public String mPostalCode = "";

    public String employee_type;

    public String employee_number;

    public int mUndisturb = 0;

    /**
     * Boxed so it stays null until a "sequ" value arrives; the Reader parse casts the raw object
     * straight to Long.
     */
    public Long mSequ;

    public String mGroupID;

    /**
     * Set from "id" in parseWhoAmIReader and from the session id in parseFromGroupChatMsg, while
     * mID keeps the member id separately.
     */
    public String groupMID;
    public String phone_open;
    public String photo_open;
    /**
     * Both arrays come from comma-separated server strings and are left unchanged when the server
     * value is null or blank.
     */
    public String[] vicegroupids;
    public String[] vicefullname;
    public String whatType;
    public String whatTypeValue;
    public String signature = "";
    public int State = 2;

    public boolean isFrequentcontacts = true;

    public boolean isGroupChat = false;

    public boolean isOnLine = false;
    public String onLineRate = "0";
    /**
     * content, chatNum and chatTime are filled by parseFromGroupChatMsg and
     * parseFromPrivateChatMsg; chatTime is written only when the list holds a single message.
     */
    public String content = "";
    public int chatNum = 0;
    public String chatTime = "";
    public String mIdCard;

    public String mBirthday;

    public boolean isMatchFiled = false;
    public String username = "";
    public String contactlevel = "10";

    /**
     * Flat mirror of parsed values keyed by server field names such as "display_name" or
     * "member_id", plus each expend attribute key; ishasPrivilege reads "has_privilege" from it.
     */
    public HashMap<String, String> valueMap = new HashMap<String, String>();

    public HashMap<String, Object> obValueMap = new HashMap<String, Object>();

    /**
     * Extra attributes; the Reader parses replace the whole list, while the JsonReader parse
     * appends to it.
     */
    public List<ExpendField> sxpendFields = new ArrayList<ExpendField>();

    public boolean isfromim = false;
    public String sub_accountid = "";
    /**
     * Entries may carry a two-digit prefix made with %02d: in parseReader a qq value v is stored
     * as "04"+v, and in parseWhoAmIReader an msn value as "01"+v, while the whoami qq value is
     * stored as is.
     */
    public ArrayList<String> mIMs;

    /**
     * Starts as an empty list; mail and othermail values are appended in the order they are
     * parsed.
     */
    public ArrayList<String> mEmails=new ArrayList<String>();

    public boolean isDepartment = false;

    /**
     * Stays true unless an "activeuser" value other than "1" (case-insensitive) is parsed.
     */
    public boolean activeuser = true;

    /**
     * Sets the contact type to 2; the copy constructor does not call this constructor and copies
     * the source's type instead.
     */
    public EnterDetailInfo() {
        mContactsType = 2;
    }

    /**
     * Shallow copy of identity and profile fields only. vicegroupids and vicefullname share the
     * source arrays. valueMap, the expend list, phones, emails, IMs and photos are not copied, so
     * the copy starts with empty maps and an empty phone list.
     */
    public EnterDetailInfo(EnterDetailInfo src) {
        im_account = src.im_account;
        mContactsType = src.mContactsType;
        mGroupID = src.mGroupID;
        mID = src.mID;
        mName = src.mName;
        mPinYin = src.mPinYin;
        mNickName = src.mNickName;
        mSex = src.mSex;
        mDescription = src.mDescription;
        mOfficeName = src.mOfficeName;
        mPostalAddress = src.mPostalAddress;
        streetAddress = src.streetAddress;
        mPostalCode = src.mPostalCode;
        employee_type = src.employee_type;
        mTitle = src.mTitle;
        employee_number = src.employee_number;
        mSequ = src.mSequ;
        mDepartment = src.mDepartment;
        mUndisturb = src.mUndisturb;
        contactlevel = src.contactlevel;
        full_name = src.full_name;
        sub_accountid = src.sub_accountid;
        vicegroupids = src.vicegroupids;
        vicefullname = src.vicefullname;
        activeuser = src.activeuser;
    }

    /**
     * Extra key/value attribute attached to a contact; it is Serializable so the sxpendFields list
     * can be serialized with its owner.
     */
    public static class ExpendField implements Serializable{
        private static final long serialVersionUID = -6934272980870627692L;
        public String attributeKey;
        public String attributeValue;
        public String attributeRemark;

        public ExpendField() {
        }

        /**
         * Copies the three strings; because strings are immutable, the copy does not change when
         * the source's fields are reassigned.
         */
        public ExpendField(ExpendField src) {
            attributeKey = src.attributeKey;
            attributeValue = src.attributeValue;
            attributeRemark = src.attributeRemark;
        }

        /**
         * Reads the snake_case keys attribute_key, attribute_value and attribute_remark; a null
         * reader leaves the fields as they were and still returns this.
         */
        public EnterDetailInfo.ExpendField parseReader(Reader reader) {
            if (reader != null) {
                attributeKey = (String) reader.getPrimitiveObject("attribute_key");
                attributeValue = (String) reader.getPrimitiveObject("attribute_value");
                attributeRemark = (String) reader.getPrimitiveObject("attribute_remark");
            }
            return this;
        }

        @SuppressLint("NewApi")
        public EnterDetailInfo.ExpendField parseReader(JsonReader reader) throws Exception {
            if (reader != null) {
                // beginObject must come first, so that hasNext then reports only the keys left in
                // this object.
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equalsIgnoreCase("attributeKey")) {
                        attributeKey = reader.nextString();
                    } else if (name.equalsIgnoreCase("attributeValue")) {
                        attributeValue = reader.nextString();
                    } else if (name.equalsIgnoreCase("attributeRemark")) {
                        attributeRemark = reader.nextString();
                    } else {
                        // skipValue consumes an unknown value, including a nested array or object,
                        // so the next nextName lands on a key.
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
            return this;
        }
    }

    /**
     * Maps a Reader record onto this contact and returns this for chaining. Most fields change
     * only when their key is present, yet many valueMap entries are written unconditionally, so a
     * missing key puts the field's current value (default or null) into the map. Phone, email and
     * IM lists are appended to, never cleared.
     */
    public EnterDetailInfo parseReader(Reader reader) {
        if (reader != null) {

            // member_id is read only while mID is null or blank, so an id set earlier, for example
            // by a previous parse, is kept and valueMap's member_id is not touched.
            if (mID == null || mID.trim().length() == 0) {
                mID = (String) reader.getPrimitiveObject("member_id");
                valueMap.put("member_id", mID);
            }

            // Fields guarded by hasReturnField keep their current value when the key is absent, so
            // a partial record updates only what it carries.
            if (reader.hasReturnField("im_account")) {
                im_account = (String) reader.getPrimitiveObject("im_account");
                valueMap.put("im_account", im_account);
            }

            if (reader.hasReturnField("username")) {
                username = (String) reader.getPrimitiveObject("username");
                valueMap.put("username", username);
            }

            if (reader.hasReturnField("user_id")) {
                userID = (String) reader.getPrimitiveObject("user_id");
                valueMap.put("user_id", userID);
            }
            if (reader.hasReturnField("group_id")) {
                mGroupID = (String) reader.getPrimitiveObject("group_id");
            }
            if (reader.hasReturnField("vicegroupid")) {
                String vg = (String) reader.getPrimitiveObject("vicegroupid");
                if (vg != null && vg.trim().length() > 0) {
                    // split(",") keeps inner empty items but drops trailing ones: "a,,b," gives
                    // ["a","","b"].
                    vicegroupids = vg.split(",");
                }
            }
            if (reader.hasReturnField("vicefullname")) {
                String vn = (String) reader.getPrimitiveObject("vicefullname");
                if (vn != null && vn.trim().length() > 0) {
                    vicefullname = vn.split(",");
                }
            }

            if (reader.hasReturnField("sequ")) {
                // The reader must return a Long for sequ, or the cast throws ClassCastException; a
                // null value is stored in valueMap as the text "null".
                mSequ = (Long) reader.getPrimitiveObject("sequ");
                valueMap.put("sequ", "" + mSequ);
            }
            if (reader.hasReturnField("managers")) {
                leaders = (String) reader.getPrimitiveObject("managers");
            }
            if (reader.hasReturnField("open_flag")) {
                open_flag = (String) reader.getPrimitiveObject("open_flag");
            }
            if (reader.hasReturnField("photo_open")) {
                photo_open = (String) reader.getPrimitiveObject("photo_open");
            }
            if (reader.hasReturnField("phone_open")) {
                phone_open = (String) reader.getPrimitiveObject("phone_open");
            }
            if (reader.hasReturnField("sub_accountid")) {
                sub_accountid = (String) reader.getPrimitiveObject("sub_accountid");
                valueMap.put("sub_accountid", sub_accountid);
            }

            // These three keys are written even when absent from the record, so valueMap may hold
            // null under them.
            valueMap.put("open_flag", open_flag);
            valueMap.put("phone_open", phone_open);
            valueMap.put("photo_open", photo_open);

            if (reader.hasReturnField("photo")) {
                mPhoto = (String) reader.getPrimitiveObject("photo");
            }
            // When online, the relative path is prefixed with PHOTOMOSURL and kept whole in
            // mbigPhoto, and mPhoto becomes the thumbnail name with _min inserted before the last
            // dot: "p/a.jpg" gives mbigPhoto = PHOTOMOSURL+"p/a.jpg" and mPhoto =
            // PHOTOMOSURL+"p/a_min.jpg".
            if (mPhoto != null) {
                Log.d("mPhoto = " + mPhoto);
                if(GlobalConfig.mdatatypeisonline&&!TextUtils.isEmpty(mPhoto)){
                    mPhoto=Constants.PHOTOMOSURL+mPhoto;
                    mbigPhoto=mPhoto;
                    mPhoto=mPhoto.substring(0,mPhoto.lastIndexOf("."))+"_min"+mPhoto.substring(mPhoto.lastIndexOf("."));
                }
                // valueMap gets the thumbnail URL when online, or the raw value when offline.
                valueMap.put("photo", mPhoto);
            }

            // display_name takes precedence; if neither key is present, mName keeps its value and
            // that value is still written to valueMap.
            if (reader.hasReturnField("display_name")) {

                mName = (String) reader.getPrimitiveObject("display_name");
            } else if (reader.hasReturnField("displayname")) {
                mName = (String) reader.getPrimitiveObject("displayname");
            }

            valueMap.put("display_name", mName);
            if (reader.hasReturnField("nickname")) {
                mNickName = (String) reader.getPrimitiveObject("nickname");
            }
            valueMap.put("nickname", mNickName);
            if (reader.hasReturnField("sex")) {
                // The server sends sex as a string; parseToShort is given 0 as the fallback.
                mSex = Util.parseToShort((String) reader.getPrimitiveObject("sex"), (short) 0);
            }
            valueMap.put("sex", "" + mSex);
            if (reader.hasReturnField("description")) {
                mDescription = (String) reader.getPrimitiveObject("description");
            }
            valueMap.put("description", mDescription);
            if (reader.hasReturnField("officename")) {
                mOfficeName = (String) reader.getPrimitiveObject("officename");
            }
            valueMap.put("officename", mOfficeName);
            if (reader.hasReturnField("mobile")) {
                mMobile = (String) reader.getPrimitiveObject("mobile");
            }
            // valueMap keeps the mobile as received; only mMobile gets the prefix below, so the
            // two differ when online.
            valueMap.put("mobile", mMobile);
            if (!TextUtils.isEmpty(mMobile) && GlobalConfig.mdatatypeisonline) {
                // %1$02d applied to 2 yields "02", so "5551234" becomes "025551234".
                mMobile = String.format("%1$02d", 2) + mMobile;
            }
            if (reader.hasReturnField("postaladdress")) {
                mPostalAddress = (String) reader.getPrimitiveObject("postaladdress");
            }
            valueMap.put("postaladdress", mPostalAddress);

            if (reader.hasReturnField("streetaddress")) {
                streetAddress = (String) reader.getPrimitiveObject("streetaddress");
            }
            valueMap.put("streetaddress", streetAddress);
            if (reader.hasReturnField("postalcode")) {
                mPostalCode = (String) reader.getPrimitiveObject("postalcode");
            }
            valueMap.put("postalcode", mPostalCode);
            if (reader.hasReturnField("employee_type")) {
                employee_type = (String) reader.getPrimitiveObject("employee_type");
            }
            valueMap.put("employee_type", employee_type);
            if (reader.hasReturnField("title")) {
                mTitle = (String) reader.getPrimitiveObject("title");
            }
            valueMap.put("title", mTitle);
            if (reader.hasReturnField("employee_number")) {
                employee_number = (String) reader.getPrimitiveObject("employee_number");
            }
            valueMap.put("employee_number", employee_number);

            if (reader.hasReturnField("signature")) {
                signature = (String) reader.getPrimitiveObject("signature");
            }
            valueMap.put("signature", signature);
            if (reader.hasReturnField("idcard")) {
                // idcard and birthday are kept in fields only, not in valueMap.
                mIdCard = (String) reader.getPrimitiveObject("idcard");
            }
            if (reader.hasReturnField("birthday")) {
                mBirthday = (String) reader.getPrimitiveObject("birthday");
            }

            if (reader.hasReturnField("pinyin")) {

                mPinYin = (String) reader.getPrimitiveObject("pinyin");
            }
            valueMap.put("pinyin", mPinYin);
            if (reader.hasReturnField("jianpin")) {
                mShortNamePY = (String) reader.getPrimitiveObject("jianpin");
            }
            valueMap.put("jianpin", mShortNamePY);
            if (reader.hasReturnField("pinyinnumber")) {
                mFullNameNum = (String) reader.getPrimitiveObject("pinyinnumber");
            }
            if (reader.hasReturnField("jianpinnumber")) {
                mShortNameNum = (String) reader.getPrimitiveObject("jianpinnumber");
            }
            if (reader.hasReturnField("full_name")) {
                full_name = (String) reader.getPrimitiveObject("full_name");
            }
            // contactlevel is mirrored into valueMap below even when absent, so the default "10"
            // can appear there.
            if (reader.hasReturnField("contactlevel")) {
                contactlevel = (String) reader.getPrimitiveObject("contactlevel");
            }
            if (reader.hasReturnField("activeuser")) {
                // Any value other than "1" (ignoring case), including null, sets activeuser to
                // false.
                activeuser ="1".equalsIgnoreCase((String) reader.getPrimitiveObject("activeuser"));
            }
            valueMap.put("contactlevel", contactlevel);
            // othermobile and othertelephone may hold several numbers joined by ";". Each
            // non-blank piece is appended, so "111;;222" adds "111" and "222", while the raw
            // joined string goes into valueMap.
            if (reader.hasReturnField("othermobile")) {
                String value = (String) reader.getPrimitiveObject("othermobile");
                if (value != null && value.trim().length() > 0) {
                    valueMap.put("othermobile", value);
                        if (mPhones == null) {
                            mPhones = new ArrayList<String>();
                        }
                        String[] mobiles = value.split(";");
                        for (String m : mobiles) {
                            if (m != null && m.trim().length() > 0) {
                                mPhones.add(m);
                            }
                        }
                }
            }
            if (reader.hasReturnField("othertelephone")) {
                String value = (String) reader.getPrimitiveObject("othertelephone");
                if (value != null && value.trim().length() > 0) {
                    valueMap.put("othertelephone", value);
                        if (mPhones == null) {
                            mPhones = new ArrayList<String>();
                        }
                        String[] mobiles = value.split(";");
                        for (String m : mobiles) {
                            if (m != null && m.trim().length() > 0) {
                                mPhones.add(m);
                            }
                        }
                }
            }
            // The remaining phone keys each hold one value, appended whole to mPhones after the
            // ";"-split ones.
            if (reader.hasReturnField("telephonenumber")) {
                String value = (String) reader.getPrimitiveObject("telephonenumber");
                if (value != null && value.trim().length() > 0) {
                    valueMap.put("telephonenumber", value);

                        if (mPhones == null) {
                            mPhones = new ArrayList<String>();
                        }
                        mPhones.add(value);

                }
            }
            if (reader.hasReturnField("hometelephone")) {
                String value = (String) reader.getPrimitiveObject("hometelephone");
                if (value != null && value.trim().length() > 0) {
                    valueMap.put("hometelephone", value);
                        if (mPhones == null) {
                            mPhones = new ArrayList<String>();
                        }
                        mPhones.add(value);

                }
            }
            if (reader.hasReturnField("facsimiletelephonenumber")) {
                String value = (String) reader.getPrimitiveObject("facsimiletelephonenumber");
                if (value != null && value.trim().length() > 0) {
                    valueMap.put("facsimiletelephonenumber", value);
                        if (mPhones == null) {
                            mPhones = new ArrayList<String>();
                        }
                        mPhones.add(value);

                }
            }
            if (reader.hasReturnField("shortcode")) {
                String value = (String) reader.getPrimitiveObject("shortcode");
                if (value != null && value.trim().length() > 0) {
                    valueMap.put("shortcode", value);

                        if (mPhones == null) {
                            mPhones = new ArrayList<String>();
                        }
                        mPhones.add(value);

                }
            }
            if (reader.hasReturnField("ipphone")) {
                String value = (String) reader.getPrimitiveObject("ipphone");
                if (value != null && value.trim().length() > 0) {
                    valueMap.put("ipphone", value);

                        if (mPhones == null) {
                            mPhones = new ArrayList<String>();
                        }
                        mPhones.add(value);

                }
            }
            // mail is processed before othermail, so it comes first in mEmails.
            if (reader.hasReturnField("mail")) {
                String value = (String) reader.getPrimitiveObject("mail");
                if (value != null && value.trim().length() > 0) {
                    valueMap.put("mail", value);

                        if (mEmails == null) {
                            mEmails = new ArrayList<String>();
                        }
                        mEmails.add(value);
                }
            }
            if (reader.hasReturnField("othermail")) {
                String value = (String) reader.getPrimitiveObject("othermail");
                if (value != null && value.trim().length() > 0) {
                    valueMap.put("othermail", value);
                        if (mEmails == null) {
                            mEmails = new ArrayList<String>();
                        }
                        mEmails.add(value);
                }
            }
            if (reader.hasReturnField("qq")) {
                String value = (String) reader.getPrimitiveObject("qq");
                if (value != null && value.trim().length() > 0) {
                    if (mIMs == null) {
                        mIMs = new ArrayList<String>();
                    }
                    // %1$02d applied to 4 gives the prefix "04" placed before the qq value.
                    mIMs.add(String.format("%1$02d", 4) + value);
                }
            }
            // getListObjects replaces sxpendFields; on ApiException the trace is printed and the
            // field keeps its previous list. The loop's null check covers a null result. Each
            // attribute is copied into valueMap under its own key, so an attribute can overwrite a
            // fixed key written above, such as "title", and a "has_privilege" attribute is what
            // ishasPrivilege reads.
            try {
                sxpendFields=(List<ExpendField>) reader.getListObjects("expendlist","expendField", ExpendField.class);
                for (int i = 0; sxpendFields != null && i < sxpendFields.size(); i++) {
                    valueMap.put(sxpendFields.get(i).attributeKey,sxpendFields.get(i).attributeValue);
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Parses the current user's "who am I" record. Unlike parseReader, it reads most keys
     * unconditionally, takes mID from "whoami" and groupMID from "id", does not read photo or
     * activeuser, does not prefix the mobile, and writes only sub_accountid into valueMap. Lists
     * are appended to, as in parseReader.
     */
    public EnterDetailInfo parseWhoAmIReader(Reader reader) {
        if (reader != null) {
            leaders = (String) reader.getPrimitiveObject("manager");
            open_flag = (String) reader.getPrimitiveObject("open_flag");
            mID = (String) reader.getPrimitiveObject("whoami");
            groupMID = (String) reader.getPrimitiveObject("id");
            mGroupID = (String) reader.getPrimitiveObject("group_id");
            // Falls back to "displayname" whenever display_name is absent, without checking that
            // the fallback key exists.
            if (reader.hasReturnField("display_name")) {
                mName = (String) reader.getPrimitiveObject("display_name");
            } else {
                mName = (String) reader.getPrimitiveObject("displayname");
            }
            mNickName = (String) reader.getPrimitiveObject("nickname");
            mSex = Util.parseToShort((String) reader.getPrimitiveObject("sex"), (short) 0);
            mDescription = (String) reader.getPrimitiveObject("description");
            mOfficeName = (String) reader.getPrimitiveObject("officename");
            mMobile = (String) reader.getPrimitiveObject("mobile");
            mPostalAddress = (String) reader.getPrimitiveObject("postaladdress");
            streetAddress = (String) reader.getPrimitiveObject("streetaddress");
            mPostalCode = (String) reader.getPrimitiveObject("postalcode");
            employee_type = (String) reader.getPrimitiveObject("employee_type");
            mTitle = (String) reader.getPrimitiveObject("title");
            employee_number = (String) reader.getPrimitiveObject("employee_number");
            // The same Long cast requirement as in parseReader applies here.
            mSequ = (Long) reader.getPrimitiveObject("sequ");
            photo_open = (String) reader.getPrimitiveObject("photo_open");
            phone_open = (String) reader.getPrimitiveObject("phone_open");
            signature = (String) reader.getPrimitiveObject("signature");
            mIdCard = (String) reader.getPrimitiveObject("idcard");
            mBirthday = (String) reader.getPrimitiveObject("birthday");
            mPinYin = (String) reader.getPrimitiveObject("pinyin");
            mShortNamePY = (String) reader.getPrimitiveObject("jianpin");
            mFullNameNum = (String) reader.getPrimitiveObject("pinyinnumber");
            mShortNameNum = (String) reader.getPrimitiveObject("jianpinnumber");
            if (reader.hasReturnField("sub_accountid")) {
                sub_accountid =(String) reader.getPrimitiveObject("sub_accountid");
                valueMap.put("sub_accountid",sub_accountid);
            }
            if (reader.hasReturnField("full_name")) {
                full_name = (String) reader.getPrimitiveObject("full_name");
            }
            if (reader.hasReturnField("contactlevel")) {
                contactlevel = (String) reader.getPrimitiveObject("contactlevel");
            }
            // The same ";"-splitting rule as in parseReader applies to othermobile and
            // othertelephone.
            String value = (String) reader.getPrimitiveObject("othermobile");
            if (value != null && value.trim().length() > 0) {
                if (mPhones == null) {
                    mPhones = new ArrayList<String>();
                }
                String[] mobiles = value.split(";");
                for (String m : mobiles) {
                    if (m != null && m.trim().length() > 0) {
                        mPhones.add(m);
                    }
                }
            }

            String value0 = (String) reader.getPrimitiveObject("othertelephone");
            if (value0 != null && value0.trim().length() > 0) {
                if (mPhones == null) {
                    mPhones = new ArrayList<String>();
                }
                String[] mobiles = value0.split(";");
                for (String m : mobiles) {
                    if (m != null && m.trim().length() > 0) {
                        mPhones.add(m);
                    }
                }
            }
            String value1 = (String) reader.getPrimitiveObject("telephonenumber");
            if (value1 != null && value1.trim().length() > 0) {
                if (mPhones == null) {
                    mPhones = new ArrayList<String>();
                }
                mPhones.add(value1);

            }
            String value2 = (String) reader.getPrimitiveObject("hometelephone");
            if (value2 != null && value2.trim().length() > 0) {
                if (mPhones == null) {
                    mPhones = new ArrayList<String>();
                }
                mPhones.add(value2);

            }
            String value3 = (String) reader.getPrimitiveObject("facsimiletelephonenumber");
            if (value3 != null && value3.trim().length() > 0) {
                if (mPhones == null) {
                    mPhones = new ArrayList<String>();
                }
                mPhones.add(value3);

            }
            String value4 = (String) reader.getPrimitiveObject("shortcode");
            if (value4 != null && value4.trim().length() > 0) {
                if (mPhones == null) {
                    mPhones = new ArrayList<String>();
                }
                mPhones.add(value4);

            }
            String value5 = (String) reader.getPrimitiveObject("ipphone");
            if (value5 != null && value5.trim().length() > 0) {
                if (mPhones == null) {
                    mPhones = new ArrayList<String>();
                }
                mPhones.add(value5);

            }
            String value6 = (String) reader.getPrimitiveObject("mail");
            if (value6 != null && value6.trim().length() > 0) {
                if (mEmails == null) {
                    mEmails = new ArrayList<String>();
                }
                mEmails.add(value6);
            }
            String value7 = (String) reader.getPrimitiveObject("othermail");
            if (value7 != null && value7.trim().length() > 0) {
                if (mEmails == null) {
                    mEmails = new ArrayList<String>();
                }
                mEmails.add(value7);
            }

            String value8 = (String) reader.getPrimitiveObject("qq");
            if (value8 != null && value8.trim().length() > 0){
                if (mIMs == null) {
                    mIMs = new ArrayList<String>();
                }
                // Here qq is stored without a prefix, while msn below gets "01".
                mIMs.add(value8);
            }
            String value9 = (String) reader.getPrimitiveObject("msn");
            if (value9 != null && value9.trim().length() > 0){
                if (mIMs == null) {
                    mIMs = new ArrayList<String>();
                }
                mIMs.add(String.format("%1$02d", 1) + value9);

            }
            // The expend list is stored but, unlike in parseReader, not copied into valueMap; on
            // ApiException sxpendFields keeps its earlier value.
            try {
                sxpendFields = (List<ExpendField>) reader.getListObjects("expendlist","expendField", ExpendField.class);
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Returns true only when valueMap maps "has_privilege" to exactly "1"; "true", " 1" or a
     * missing key give false. The parse methods can bring such a key in through an expend
     * attribute.
     */
    public boolean ishasPrivilege() {
        if (valueMap != null) {
            String hasPrivilege = this.valueMap.get("has_privilege");
            if ("1".equals(hasPrivilege)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public EnterDetailInfo parseReader(JsonReader reader) throws Exception {
        if (reader != null) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("group_id")) {
                    mGroupID = reader.nextString();
                } else if (name.equalsIgnoreCase("vicegroupid")) {
                    String vg = reader.nextString();
                    if (vg != null && vg.trim().length() > 0) {
                        vicegroupids = vg.split(",");
                    }
                } else if (name.equalsIgnoreCase("activeuser")) {
                    activeuser = "1".equalsIgnoreCase(reader.nextString());
                } else if (name.equalsIgnoreCase("vicefullname")) {
                    String vg = reader.nextString();
                    if (vg != null && vg.trim().length() > 0) {
                        vicefullname = vg.split(",");
                    }
                } else if (name.equalsIgnoreCase("id") || name.equalsIgnoreCase("member_id")) {
                    mID = reader.nextString();
                    valueMap.put("member_id", mID);
                } else if (name.equalsIgnoreCase("user_id")) {
                    userID = reader.nextString();
                    valueMap.put("user_id", userID);
                } else if (name.equalsIgnoreCase("photo")) {
                    mPhoto = reader.nextString();
                    if (mPhoto != null) {
                        Log.d("mPhoto = " + mPhoto);
                        // Uses the same thumbnail rule as the Reader parse: when online, mbigPhoto
                        // gets the full URL and mPhoto the _min variant.
                        if(GlobalConfig.mdatatypeisonline&&!TextUtils.isEmpty(mPhoto)){
                            mPhoto=Constants.PHOTOMOSURL+mPhoto;
                            mbigPhoto=mPhoto;
                            mPhoto=mPhoto.substring(0,mPhoto.lastIndexOf("."))+"_min"+mPhoto.substring(mPhoto.lastIndexOf("."));
                        }
                        valueMap.put("photo", mPhoto);
                    }
                    Log.d("mPhoto==" + mPhoto);
                } else if (name.equalsIgnoreCase("im_account")) {
                    im_account = reader.nextString();
                    valueMap.put("im_account", im_account);
                } else if (name.equalsIgnoreCase("username")) {
                    username = reader.nextString();
                    valueMap.put("username", username);

                } else if (name.equalsIgnoreCase("managers")) {
                    leaders = reader.nextString();

                } else if (name.equalsIgnoreCase("full_name")) {
                    full_name = reader.nextString();

                } else if (name.equalsIgnoreCase("open_flag")) {
                    open_flag = reader.nextString();
                } else if (name.equalsIgnoreCase("phone_open")) {
                    phone_open = reader.nextString();
                } else if (name.equalsIgnoreCase("photo_open")) {
                    photo_open = reader.nextString();
                } else if (name.equalsIgnoreCase("display_name")) {
                    mName = reader.nextString();
                    valueMap.put("display_name", mName);
                } else if (name.equalsIgnoreCase("displayname")) {
                    mName = reader.nextString();
                    valueMap.put("display_name", mName);
                } else if (name.equalsIgnoreCase("nickname")) {
                    mNickName = reader.nextString();
                    valueMap.put("nickname", mNickName);
                } else if (name.equalsIgnoreCase("sex")) {
                    mSex = Util.parseToShort(reader.nextString(), (short) 0);
                    valueMap.put("sex", "" + mSex);
                } else if (name.equalsIgnoreCase("description")) {
                    mDescription = reader.nextString();
                    valueMap.put("description", mDescription);
                } else if (name.equalsIgnoreCase("officename")) {
                    mOfficeName = reader.nextString();
                    valueMap.put("officename", mOfficeName);
                } else if (name.equalsIgnoreCase("mobile")) {
                    // Unlike in the Reader parse, the mobile does not get the "02" prefix here.
                    mMobile = reader.nextString();
                    valueMap.put("mobile", mMobile);
                } else if (name.equalsIgnoreCase("postaladdress")) {
                    mPostalAddress = reader.nextString();
                    valueMap.put("postaladdress", mPostalAddress);
                } else if (name.equalsIgnoreCase("streetaddress")) {
                    streetAddress = reader.nextString();
                    valueMap.put("streetaddress", streetAddress);
                } else if (name.equalsIgnoreCase("postalcode")) {
                    mPostalCode = reader.nextString();
                    valueMap.put("postalcode", mPostalCode);
                } else if (name.equalsIgnoreCase("employee_type")) {
                    employee_type = reader.nextString();
                    valueMap.put("employee_type", employee_type);
                } else if (name.equalsIgnoreCase("title")) {
                    mTitle = reader.nextString();
                    valueMap.put("title", mTitle);
                } else if (name.equalsIgnoreCase("employee_number")) {
                    employee_number = reader.nextString();
                    valueMap.put("employee_number", employee_number);
                } else if (name.equalsIgnoreCase("sequ")) {
                    mSequ = reader.nextLong();
                    valueMap.put("sequ", "" + mSequ);
                } else if (name.equalsIgnoreCase("signature")) {
                    signature = reader.nextString();
                    valueMap.put("signature", signature);
                } else if (name.equalsIgnoreCase("idcard")) {
                    mIdCard = reader.nextString();
                } else if (name.equalsIgnoreCase("birthday")) {
                    mBirthday = reader.nextString();
                } else if (name.equalsIgnoreCase("contactlevel")) {
                    contactlevel = reader.nextString();
                } else if (name.equalsIgnoreCase("pinyin")) {
                    mPinYin = reader.nextString();
                    valueMap.put("pinyin", mPinYin);
                } else if (name.equalsIgnoreCase("jianpin")) {
                    mShortNamePY = reader.nextString();
                    valueMap.put("jianpin", mShortNamePY);
                } else if (name.equalsIgnoreCase("jianpinnumber")) {
                    mShortNameNum = reader.nextString();
                } else if (name.equalsIgnoreCase("pinyinnumber")) {
                    mFullNameNum = reader.nextString();
                } else if (name.equalsIgnoreCase("sub_accountid")) {
                    sub_accountid = reader.nextString();
                    valueMap.put("sub_accountid", sub_accountid);
                } else if (name.equalsIgnoreCase("othermobile")) {
                    String value = reader.nextString();
                    if (value != null && value.trim().length() > 0) {
                        valueMap.put("othermobile", value);
                            if (mPhones == null) {
                                mPhones = new ArrayList<String>();
                            }
                            String[] mobiles = value.split(";");
                            for (String m : mobiles) {
                                if (m != null && m.trim().length() > 0) {
                                    mPhones.add(m);
                                }
                            }
                    }
                } else if (name.equalsIgnoreCase("othertelephone")) {
                    String value = reader.nextString();
                    if (value != null && value.trim().length() > 0) {
                        valueMap.put("othertelephone", value);
                            if (mPhones == null) {
                                mPhones = new ArrayList<String>();
                            }
                            String[] mobiles = value.split(";");
                            for (String m : mobiles) {
                                if (m != null && m.trim().length() > 0) {
                                    mPhones.add(m);
                                }
                            }
                    }
                } else if (name.equalsIgnoreCase("telephonenumber")) {
                    String value = reader.nextString();
                    if (value != null && value.trim().length() > 0) {
                        valueMap.put("telephonenumber", value);

                            if (mPhones == null) {
                                mPhones = new ArrayList<String>();
                            }
                            mPhones.add(value);

                    }
                } else if (name.equalsIgnoreCase("hometelephone")) {
                    String value = reader.nextString();
                    if (value != null && value.trim().length() > 0) {
                        valueMap.put("hometelephone", value);
                            if (mPhones == null) {
                                mPhones = new ArrayList<String>();
                            }
                            mPhones.add(value);

                    }
                } else if (name.equalsIgnoreCase("facsimiletelephonenumber")) {
                    String value = reader.nextString();
                    if (value != null && value.trim().length() > 0) {
                        valueMap.put("facsimiletelephonenumber", value);
                            if (mPhones == null) {
                                mPhones = new ArrayList<String>();
                            }
                            mPhones.add(value);

                    }
                } else if (name.equalsIgnoreCase("facsimiletelephonenumber")) {
                    String value = reader.nextString();
                    if (value != null && value.trim().length() > 0) {
                            if (mPhones == null) {
                                mPhones = new ArrayList<String>();
                            }
                            mPhones.add(value);

                    }
                } else if (name.equalsIgnoreCase("shortcode")) {
                    String value = reader.nextString();
                    if (value != null && value.trim().length() > 0) {
                        valueMap.put("shortcode", value);

                            if (mPhones == null) {
                                mPhones = new ArrayList<String>();
                            }
                            mPhones.add(value);

                    }
                } else if (name.equalsIgnoreCase("ipphone")) {
                    String value = reader.nextString();
                    if (value != null && value.trim().length() > 0) {
                        valueMap.put("ipphone", value);
                            if (mPhones == null) {
                                mPhones = new ArrayList<String>();
                            }
                            mPhones.add(value);

                    }
                } else if (name.equalsIgnoreCase("mail")) {
                    String value = reader.nextString();
                    if (value != null && value.trim().length() > 0) {
                        valueMap.put("mail", value);

                            if (mEmails == null) {
                                mEmails = new ArrayList<String>();
                            }
                            mEmails.add(value);
                    }
                } else if (name.equalsIgnoreCase("othermail")) {
                    String value = reader.nextString();
                    if (value != null && value.trim().length() > 0) {
                        valueMap.put("othermail", value);
                            if (mEmails == null) {
                                mEmails = new ArrayList<String>();
                            }
                            mEmails.add(value);
                    }
                } else if (name.equalsIgnoreCase("qq")) {
                    String value = reader.nextString();
                    if (value != null && value.trim().length() > 0) {
                        if (mIMs == null) {
                            mIMs = new ArrayList<String>();
                        }
                        // Adds the same "04" prefix as the Reader parse.
                        mIMs.add(String.format("%1$02d", 4) + value);
                    }

                } else if (name.equalsIgnoreCase("expendlist")) {
                    reader.beginArray();
                    // The outer hasNext walks the array elements, and the inner hasNext walks the
                    // keys of the current element.
                    while (reader.hasNext()) {
                        reader.beginObject();
                        EnterDetailInfo.ExpendField ef = new EnterDetailInfo.ExpendField();
                        while (reader.hasNext()) {
                            String name1 = reader.nextName();
                            if (name1.equals("attribute_key")) {
                                ef.attributeKey = reader.nextString();
                            } else if (name1.equals("attribute_value")) {
                                ef.attributeValue = reader.nextString();
                            } else if (name1.equals("attribute_remark")) {
                                ef.attributeRemark = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                        }
                        valueMap.put(ef.attributeKey,ef.attributeValue);
                        sxpendFields.add(ef);
                        reader.endObject();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            // endObject consumes the closing brace, so the caller's reader is left after this
            // contact, for example on the next array element.
            reader.endObject();
        }
        return this;
    }

    /**
     * Fills the fields shown in a member list from an online-IM member; the argument must be
     * non-null. A non-empty photo is always rewritten to a full URL plus a _min thumbnail, without
     * the mdatatypeisonline check that the parse methods use.
     */
    public void parseFromSimpleIMMemberData(GetOnlineImMemberResponse.SimpleIMMemberData simpleIMMemberData) {
        mID = simpleIMMemberData.member_id;
        mName = simpleIMMemberData.displayname;
        mShortNamePY = simpleIMMemberData.jianpin;
        im_account = simpleIMMemberData.im_account;
        mPhoto = simpleIMMemberData.bigphoto;
        isGroupChat = false;
        activeuser=simpleIMMemberData.activeuser;
        if(!TextUtils.isEmpty(mPhoto)){
            mPhoto=Constants.PHOTOMOSURL+mPhoto;
            mbigPhoto=mPhoto;
            mPhoto=mPhoto.substring(0,mPhoto.lastIndexOf("."))+"_min"+mPhoto.substring(mPhoto.lastIndexOf("."));
        }
    }

    /**
     * Summarizes a group chat session for search results. The list must be non-empty, since index
     * 0 supplies the session id (used for both im_account and groupMID) and the session name. With
     * several messages, content becomes the count followed by a localized string, so 3 messages
     * give "3" plus that text, and chatTime keeps its previous value. With one message, content is
     * that message's text and chatTime is its formatted timestamp.
     */
    public void parseFromGroupChatMsg(Context context, List<YuntxBaseMsg> groupChatList) {
        im_account = groupChatList.get(0).getSessionid();
        groupMID = groupChatList.get(0).getSessionid();
        mName = groupChatList.get(0).getSessionname();
        chatNum = groupChatList.size();
        isGroupChat = true;
        if (groupChatList.size() > 1) {
            content = groupChatList.size() + context.getString(R.string.contact_search_resultnote);
        } else {
            content = groupChatList.get(0).getText();
            // The timestamp goes from long to string through YuntxImUtil, then to a Date through
            // DateUtil.parseDate, then to display text.
            chatTime = DateUtil.generateTimeForMessages(DateUtil.parseDate(YuntxImUtil.changeTimeLongToString(groupChatList.get(0).getTimestamp())));
        }

    }

    /**
     * Applies the same summary rule to a private chat but sets only im_account, chatNum, content
     * and chatTime; the parameter shadows the content field, hence this.content.
     */
    public void parseFromPrivateChatMsg(Context context, List<YuntxBaseMsg> content) {
        im_account = content.get(0).getSessionid();
        chatNum = content.size();
        if (content.size() > 1) {
            this.content = content.size() + context.getString(R.string.contact_search_resultnote);
        } else {
            this.content = content.get(0).getText();
            chatTime = DateUtil.generateTimeForMessages(DateUtil.parseDate(YuntxImUtil.changeTimeLongToString(content.get(0).getTimestamp())));
        }
    }
    /**
     * Returns the last two department levels joined by a backslash, or the whole path when it has
     * two levels or fewer. When online it splits full_name, otherwise mDepartment: "A\B\C" gives
     * "B\C", while "A\B" is returned as is. When online with an empty full_name, the array stays
     * empty and full_name itself is appended; StringBuffer writes a null value as the text "null".
     */
    public String getLast2LayDept() {
        StringBuffer department = new StringBuffer();
        String[] depatements = new String[0];
        if (GlobalConfig.mdatatypeisonline) {
            if (!TextUtils.isEmpty(full_name)) {
                depatements = full_name.split(DEPARTMENT_LIST_SPLIT);
            }
        } else {
            depatements = mDepartment.split(DEPARTMENT_LIST_SPLIT);
        }
        // The test is greater than 2 because with exactly two levels the whole path already equals
        // its last two levels.
        if (depatements.length > 2) {
            department.append(depatements[depatements.length - 2] + DEPARTMENT_SPLIT
                    + depatements[depatements.length - 1]);
        } else {
            department.append(GlobalConfig.mdatatypeisonline ? full_name
                    : mDepartment);
        }
        return department.toString();
    }
}
