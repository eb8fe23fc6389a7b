/*
 * Builds the password-change request: the constructor stores the old and new passwords and a fixed
 * code, getHttpReqHead adds a cmd of MODIFYPASSWD, and getHttpReqBody puts version, passwd and
 * newpasswd into the inherited json object.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 修改密码 需要新老密码
 * 
 * 
 */
public class ModifyPasswdEvent extends BaseRequest {

	public int command_;

	public String passwd;

	public String newpasswd;

	/**
	 * The old password goes to passwd and the new one to newpasswd; swapping the arguments swaps
	 * the body keys.
	 */
	public ModifyPasswdEvent(String oldPass, String newPass) {
		super(12329);
		passwd = oldPass;
		newpasswd = newPass;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		StringBuffer buf = new StringBuffer();
		try {
			json.put("version", "3.0");
			// org.json removes a key whose value is null, so a null password leaves that key out
			// of the body.
			json.put("passwd", passwd);
			json.put("newpasswd", newpasswd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = json.toString();
		buf.append(req);
		return buf.toString();
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "MODIFYPASSWD"));
		return headList;
	}
}
