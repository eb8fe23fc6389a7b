/*
 * Builds the RELOADPASSWD request. It sends the new password and reload id in a version "4.0" JSON
 * body, with the command in the cmd header. Both values default to "", so an unset one is sent
 * empty rather than left out.
 */
package com.welmerex.mobileark.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class ReloadPasswdReq extends BaseRequest {
	private String mNewpasswd;
	private String mReloadid;
	public ReloadPasswdReq() {
		super(36881);
		mNewpasswd = "";
		mReloadid = "";
	}
	
	public void setmNewpasswd(String mNewpasswd) {
		this.mNewpasswd = mNewpasswd;
	}
	public void setmReloadid(String mReloadid) {
		this.mReloadid = mReloadid;
	}
	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "RELOADPASSWD"));
		return headList;
	}
	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		StringBuffer sb = new StringBuffer();	
		try {
			// Unlike the login and notice requests, this body uses version "4.0".
			json.put("version", "4.0");
			json.put("newpasswd", mNewpasswd);
			json.put("reloadid", mReloadid);

		}
	    catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(json.toString());
		return sb.toString();
	}
	

}
