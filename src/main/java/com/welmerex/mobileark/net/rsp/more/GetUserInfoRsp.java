/*
 * Builds a UserInfo from an OK user-info reply that carries a username; otherwise getUserInfo
 * returns null.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.obj.UserInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * Get user info response class.
 */
public class GetUserInfoRsp extends BaseJsonResponseMsg {
	private UserInfo userInfo;

	public GetUserInfoRsp() {
		this.setMsgno(262160);
	}

	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			boolean has = jso.has("username");
			// Without a username no UserInfo is created at all, even if the other fields are
			// present.
			if (has) {
				userInfo = new UserInfo();
				// Each field is read in its own try block, so a missing or unreadable key only
				// leaves that one property unset and the rest are still copied.
				try {
					userInfo.setUsername(jso.getString("username"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					userInfo.setFaviconurl(jso.getString("faviconurl"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					userInfo.setEmail(jso.getString("email"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					userInfo.setSex(jso.getString("sex"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					userInfo.setTelephone(jso.getString("telephone"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					userInfo.setWorkphone(jso.getString("workphone"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					userInfo.setPosition(jso.getString("position"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					userInfo.setDepartment(jso.getString("department"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A result code of "0" marks success; any other value, or null, skips parsing.
	 */
	public boolean isOK() {
		return "0".equals(resultcode);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
	
}
