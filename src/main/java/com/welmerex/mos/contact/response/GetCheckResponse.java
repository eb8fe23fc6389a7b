package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * Reply to GetCheckRequest. code "1" the update flag in requestflag tells what to fetch, "3" the
 * local data must be rebuilt from dburl and photourl, "4" nothing to update; any other code
 * fails with message (or error_message). The contact, friend and framework policies come with
 * every success.
 */
public class GetCheckResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String message;
	private String requestflag;
	private String dburl;
	private String photourl;
	private String contactpolicy;
	private String friendpolicy;
	private String frameworkpolicy;

	@Override
	public GetCheckResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				if ("1".equals(this.code) || "3".equals(this.code) || "4".equals(this.code)) {
					this.requestflag = LoginResponse.text(reader, "requestflag");
					this.dburl = LoginResponse.text(reader, "dburl");
					this.photourl = LoginResponse.text(reader, "photourl");
					this.contactpolicy = LoginResponse.text(reader, "contactpolicy");
					this.friendpolicy = LoginResponse.text(reader, "friendpolicy");
					this.frameworkpolicy = LoginResponse.text(reader, "frameworkpolicy");
				} else {
					this.message = (String) reader.getPrimitiveObject("message");
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				Log.e("GetCheckResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

	public String getRequestflag() {
		return requestflag;
	}

	public String getDburl() {
		return dburl;
	}

	public String getPhotourl() {
		return photourl;
	}

	public String getContactpolicy() {
		return contactpolicy;
	}

	public String getFriendpolicy() {
		return friendpolicy;
	}

	public String getFrameworkpolicy() {
		return frameworkpolicy;
	}
}
