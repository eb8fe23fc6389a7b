/*
 * Reads the login reply into the session, identity, group, IM and policy values the client keeps
 * after signing in. parseReader reads code first and branches: the three success codes fill every
 * field through text, ending with the sysparams list read by GetSysParamResponse.readSysParams,
 * while every other code fills only message. Errors are logged, and the partly filled response is
 * still returned. text is package-visible, and the group responses of this package also use it to
 * read ids and names.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.util.List;

/**
 * Reply to LoginRequest. code "1" logged in, "3" logged in and the local contact data must be
 * wiped, "4" logged in with no update needed; any other code fails with message (or
 * error_message). On success the user's ids, groups, IM account, policies and the server
 * parameters under "sysparams" are read.
 */
public class LoginResponse extends FhContactResponse {

	private static final long serialVersionUID = 1L;

	private String message;
	/**
	 * Public, unlike the other fields, and set only on a successful login.
	 */
	public String contactlevel;
	private List<GetSysParamResponse.SysParam> sysParams;
	private String requestflag;
	private String im_isusable;
	private String sessionId;
	private String groupId;
	private String groupfullid;
	private String groupname;
	private String imAccount;
	private String imPassword;
	private String imgrouptype;
	private String userName;
	private String memberId;
	private String userId;
	private String vicegroupids;
	private String vicegroupfullids;
	private String vicegroupnames;
	private String ucpassFlag;
	private String upAccountSid;
	private String upAccountToken;
	private String upAppid;
	private String contactpolicy;
	private String friendpolicy;
	private String frameworkpolicy;
	private String avsAppid;
	private String avsAppToken;

	@Override
	public LoginResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				this.code = (String) reader.getPrimitiveObject("code");
				// Plain equals, so the code must match exactly; a null code fails all three checks
				// and takes the error branch.
				if ("1".equals(this.code) || "3".equals(this.code) || "4".equals(this.code)) {
					// Each key absent from the reply leaves its field null; numeric values become
					// text, so a memberid sent as 1024 is stored as "1024".
					this.requestflag = text(reader, "requestflag");
					this.im_isusable = text(reader, "im_isusable");
					this.sessionId = text(reader, "sessionid");
					this.groupId = text(reader, "groupid");
					this.groupfullid = text(reader, "groupfullid");
					this.groupname = text(reader, "groupname");
					this.imAccount = text(reader, "imaccount");
					this.imPassword = text(reader, "impassword");
					this.imgrouptype = text(reader, "imgrouptype");
					this.userName = text(reader, "displayname");
					this.memberId = text(reader, "memberid");
					this.userId = text(reader, "userid");
					this.vicegroupids = text(reader, "vicegroupids");
					this.vicegroupfullids = text(reader, "vicegroupfullids");
					this.vicegroupnames = text(reader, "vicegroupnames");
					this.ucpassFlag = text(reader, "ucpassflag");
					this.upAccountSid = text(reader, "upaccountsid");
					this.upAccountToken = text(reader, "upaccounttoken");
					this.upAppid = text(reader, "upappid");
					this.contactpolicy = text(reader, "contactpolicy");
					this.friendpolicy = text(reader, "friendpolicy");
					this.frameworkpolicy = text(reader, "frameworkpolicy");
					this.avsAppid = text(reader, "avsappid");
					this.avsAppToken = text(reader, "avsapptoken");
					this.contactlevel = text(reader, "contactlevel");
					// Read last, so if the list mapping throws, every field above is already set
					// when the catch logs it.
					this.sysParams = GetSysParamResponse.readSysParams(reader);
				} else {
					// Cast to String, unlike the success fields, so a non-text message throws and
					// is logged below.
					this.message = (String) reader.getPrimitiveObject("message");
					if (this.message == null) {
						this.message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				Log.e("LoginResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	/**
	 * A value as text (numbers too); null when absent.
	 */
	static String text(Reader reader, String key) {
		// String.valueOf keeps text as it is and gives, for example, "true" or "1024" for other
		// primitives.
		Object value = reader.getPrimitiveObject(key);
		return value == null ? null : String.valueOf(value);
	}

	public String getMessage() {
		return message;
	}

	public List<GetSysParamResponse.SysParam> getSysParams() {
		// Null after a failed login, and also when the reply had no sysparams.
		return sysParams;
	}

	public String getRequestflag() {
		return requestflag;
	}

	public String getIm_isusable() {
		return im_isusable;
	}

	/**
	 * Null unless the code was "1", "3" or "4" and the reply held sessionid; the same holds for
	 * every getter below, each for its own key.
	 */
	public String getSessionId() {
		return sessionId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupfullid() {
		return groupfullid;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getImAccount() {
		return imAccount;
	}

	public String getImPassword() {
		return imPassword;
	}

	public String getImgrouptype() {
		return imgrouptype;
	}

	public String getUserName() {
		return userName;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getUserId() {
		return userId;
	}

	public String getVicegroupids() {
		return vicegroupids;
	}

	public String getVicegroupfullids() {
		return vicegroupfullids;
	}

	public String getVicegroupnames() {
		return vicegroupnames;
	}

	public String getUcpassFlag() {
		return ucpassFlag;
	}

	public String getUpAccountSid() {
		return upAccountSid;
	}

	public String getUpAccountToken() {
		return upAccountToken;
	}

	public String getUpAppid() {
		return upAppid;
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

	public String getAvsAppid() {
		return avsAppid;
	}

	public String getAvsAppToken() {
		return avsAppToken;
	}
}
