/*
 * Parses the online IM member response from one of two sources. It streams a cached JSON file
 * whose path is under mapps.contact.online.immember, or, when that file is missing or empty, reads
 * code, message and the member list from the Reader mapping. Both paths fill allMemberData with
 * SimpleIMMemberData entries, each keeping the raw photo path in bigphoto and a thumbnail URL in
 * photo. Exceptions are logged, and the partly filled response is returned.
 */
package com.welmerex.mos.contact.response;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.JsonReader;

import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取在线IM成员接口响应数据。
 */
public class GetOnlineImMemberResponse extends FhContactResponse {

	private static final long serialVersionUID = -8162346329828739252L;
	/**
	 * Starts empty, so getAllMembersData returns a list when nothing is parsed; a parsed "list"
	 * replaces it whole.
	 */
	private List<SimpleIMMemberData> allMemberData = new ArrayList<SimpleIMMemberData>();

	private String message;

	@SuppressLint("NewApi")
	public GetOnlineImMemberResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				String fileName = (String) reader.getPrimitiveObject("mapps.contact.online.immember");
				if (fileName == null) {
					fileName = "";
				}
				File file = new File(fileName);
				// A null path, a missing file or a zero-length file switches to the mapped-field
				// branch below.
				if (file.exists() && file.length() > 0) {
					JsonReader jsonReader = new JsonReader(new FileReader(file));
					try {
					jsonReader.beginObject();

					while (jsonReader.hasNext()) {
						String jsonKey = jsonReader.nextName();
						// "message" and "error_message" share one field, so whichever comes later
						// in the file wins.
						if ("message".equalsIgnoreCase(jsonKey) || "error_message".equalsIgnoreCase(jsonKey)) {
							this.message = jsonReader.nextString();
						} else if ("code".equalsIgnoreCase(jsonKey)) {
							this.code = jsonReader.nextString();
						} else if ("list".equalsIgnoreCase(jsonKey)) {
							allMemberData = new ArrayList<GetOnlineImMemberResponse.SimpleIMMemberData>();
							jsonReader.beginArray();
							while (jsonReader.hasNext()) {
								SimpleIMMemberData simpleIMMemberData = new SimpleIMMemberData();
								simpleIMMemberData.parseReader(jsonReader);

								allMemberData.add(simpleIMMemberData);
							}
							jsonReader.endArray();
						} else {
							// Skipping unknown values whole keeps the reader aligned on the next
							// key.
							jsonReader.skipValue();
						}
					}

					jsonReader.endObject();
					} finally {
						jsonReader.close();
					}
				} else {
					this.code = (String) reader.getPrimitiveObject("code");
					// A code of "1" (case-insensitive) means success, and only then is the "list"
					// field read with element name "member". Otherwise only the message is kept,
					// falling back to "error_message" when "message" is null.
					if (!"1".equalsIgnoreCase(this.code)) {
						this.message = (String) reader.getPrimitiveObject("message");

						if (this.message == null) {
							this.message = (String) reader.getPrimitiveObject("error_message");
						}
					} else {
						allMemberData = (List<SimpleIMMemberData>) reader.getListObjects("list", "member", SimpleIMMemberData.class);
					}
				}
			} catch (Exception ex) {
				// Any failure is logged and swallowed, leaving the fields parsed so far in place.
				Log.e("GetOnlineSearchResponse.parseReader(): " + ex.getMessage());
			}
		}

		return this;
	}

	public String getMessage() {
		return message;
	}

	public List<SimpleIMMemberData> getAllMembersData() {
		return allMemberData;
	}

	public final static class SimpleIMMemberData {

		public String im_account;
		public String username;
		public String displayname;
		public String jianpin;
		public String photo = "";
		public String bigphoto = "";
		public String member_id;
		public String sub_accountid;
		public String full_name;
		public boolean activeuser = true;

		/**
		 * Fields behind hasReturnField keep their defaults when absent, so activeuser stays true
		 * unless a value other than "1" is sent.
		 */
		public SimpleIMMemberData parseReader(Reader reader) {
			if (reader != null) {
				this.im_account = (String) reader.getPrimitiveObject("im_account");
				this.username = (String) reader.getPrimitiveObject("username");
				if(reader.hasReturnField("activeuser")) {
					String acctive = (String) reader.getPrimitiveObject("activeuser");
					this.activeuser = "1".equalsIgnoreCase(acctive);
				}
				
				if (reader.hasReturnField("display_name")) {
					this.displayname = (String) reader.getPrimitiveObject("display_name");
				}
				if (reader.hasReturnField("jianpin")) {
					this.jianpin = (String) reader.getPrimitiveObject("jianpin");
				}
				
				if (reader.hasReturnField("member_id")) {
					this.member_id = (String) reader.getPrimitiveObject("member_id");
				}
				if (reader.hasReturnField("sub_accountid")) {
					this.sub_accountid = (String) reader.getPrimitiveObject("sub_accountid");
				}
				if (reader.hasReturnField("full_name")) {
					this.full_name = (String) reader.getPrimitiveObject("full_name");
				}
				this.photo = (String) reader.getPrimitiveObject("photo");
				// bigphoto keeps the path exactly as received, with no URL prefix and no "_min"
				// suffix, before photo is rewritten.
				this.bigphoto = this.photo;
				// For photo "p/7.jpg" the result is PHOTOMOSURL + "p/7_min.jpg"; an empty or null
				// photo is left as it is.
				if(!TextUtils.isEmpty(this.photo)) {//拼接头像缩略图地址
					this.photo = Constants.PHOTOMOSURL + this.photo;
					this.photo = this.photo.substring(0, this.photo.lastIndexOf(".")) + "_min" + this.photo.substring(this.photo.lastIndexOf("."));
				}
			}

			return this;
		}

		@SuppressLint("NewApi")
		public SimpleIMMemberData parseReader(JsonReader reader) throws Exception {
			if (reader != null) {
				reader.beginObject();
				while (reader.hasNext()) {
					String key = reader.nextName();

					if (key.equalsIgnoreCase("im_account")) {
						this.im_account = reader.nextString();
					} else if (key.equalsIgnoreCase("username")) {
						this.username = reader.nextString();
					} else if (key.equalsIgnoreCase("display_name")) {
						this.displayname = reader.nextString();
					} else if (key.equalsIgnoreCase("jianpin")) {
						this.jianpin = reader.nextString();
					} else if (key.equalsIgnoreCase("member_id")) {
						this.member_id = reader.nextString();
					} else if (key.equalsIgnoreCase("full_name")) {
						this.full_name = reader.nextString();
					} else if (key.equalsIgnoreCase("sub_accountid")) {
						this.sub_accountid = reader.nextString();
					} else if (key.equalsIgnoreCase("activeuser")) {
						// nextString also yields numbers as text, so 1 and "1" both mean active.
						this.activeuser = "1".equalsIgnoreCase(reader.nextString());
					} else if (key.equalsIgnoreCase("photo")) {
						this.photo = reader.nextString();
						this.bigphoto = this.photo;
						if(!TextUtils.isEmpty(this.photo)) {//拼接头像缩略图地址
							this.photo = Constants.PHOTOMOSURL + this.photo;
							this.photo = this.photo.substring(0, this.photo.lastIndexOf(".")) + "_min" + this.photo.substring(this.photo.lastIndexOf("."));
						}
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			}

			return this;
		}
	}
}
