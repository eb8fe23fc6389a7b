package com.welmerex.mos.workgroup.model;

import android.text.TextUtils;
import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.CircleUtils;

import java.io.Serializable;

/**
 * A person of the work circles: user id (and member id of the contacts), name with its pinyin
 * forms, photo, the nickname used in
 * circles (and the photo made from it), active ("-1" for a user who left), and the role in a
 * circle ("20" assistant).
 */
public class WorkGroupPersoninfo implements Serializable {

	private static final long serialVersionUID = 4405329871021632810L;

	public String userid;
	/** The person's member id in the enterprise contacts. */
	public String memberid;
	public String name;
	public String jianpin;
	public String pinyin;
	public String photo;
	public String nickName;
	/** The drawable id of the nickname's picture (CircleUtils.getNickNamePhoto). */
	public int nickNamePhoto;
	public String active = "";
	public String roles;

	public WorkGroupPersoninfo parseReader(Reader reader) {
		if (reader != null) {
			try {
				userid = text(reader.getPrimitiveObject("userid"));
				if (userid == null) {
					userid = text(reader.getPrimitiveObject("userId"));
				}
				memberid = text(reader.getPrimitiveObject("memberid"));
				name = text(reader.getPrimitiveObject("name"));
				jianpin = text(reader.getPrimitiveObject("jianpin"));
				pinyin = text(reader.getPrimitiveObject("pinyin"));
				photo = text(reader.getPrimitiveObject("photo"));
				if (reader.hasReturnField("nickname")) {
					setNickName(text(reader.getPrimitiveObject("nickname")));
				}
				if (reader.hasReturnField("active")) {
					active = text(reader.getPrimitiveObject("active"));
				}
				if (reader.hasReturnField("roles")) {
					roles = text(reader.getPrimitiveObject("roles"));
				}
			} catch (Exception e) {
				Log.e("WorkGroupPersoninfo.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	/**
	 * Reads one person object of a streamed reply; unknown keys are skipped.
	 */
	public WorkGroupPersoninfo parseReader(JsonReader reader) throws Exception {
		if (reader != null) {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if ("userid".equalsIgnoreCase(key)) {
					userid = reader.nextString();
				} else if ("memberid".equalsIgnoreCase(key)) {
					memberid = reader.nextString();
				} else if ("name".equalsIgnoreCase(key)) {
					name = reader.nextString();
				} else if ("jianpin".equalsIgnoreCase(key)) {
					jianpin = reader.nextString();
				} else if ("pinyin".equalsIgnoreCase(key)) {
					pinyin = reader.nextString();
				} else if ("photo".equalsIgnoreCase(key)) {
					photo = reader.nextString();
				} else if ("nickname".equalsIgnoreCase(key)) {
					setNickName(reader.nextString());
				} else if ("active".equalsIgnoreCase(key)) {
					active = reader.nextString();
				} else if ("roles".equalsIgnoreCase(key)) {
					roles = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		}
		return this;
	}

	private void setNickName(String value) {
		nickName = value;
		if (!TextUtils.isEmpty(value)) {
			nickNamePhoto = CircleUtils.getNickNamePhoto(value);
		}
	}

	static String text(Object value) {
		return value == null ? null : String.valueOf(value);
	}
}
