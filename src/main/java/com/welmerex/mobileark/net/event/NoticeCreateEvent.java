/*
 * Builds the CREATENOTICE request. The setters fill the recipient account ids, department ids,
 * title, content and attachment file ids. getHttpReqBody copies the three id arrays into JSON
 * arrays next to the title and content. The header adds a session cookie only when a session id is
 * stored.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.model.GlobalSet;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;

public class NoticeCreateEvent extends BaseRequest {
	
	public String[] loginids;//接收人的账户id
	
	public String[] depuuids;//接收人的部门的id
	

	/**
	 * This is kept for callers only; the body always sends version "3.0" whatever is stored here.
	 */
	public String version;
	
	public String title = "";
	
	public String content = "";
	
	public String[] fileids;
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setLoginids(String[] loginids) {
		this.loginids = loginids;
	}

	public String[] getLoginids() {
		return loginids;
	}

	public void setDepuuids(String[] depuuids) {
		this.depuuids = depuuids;
	}


	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	
	public void setFileids(String[] fileids) {
		this.fileids = fileids;
	}

	public NoticeCreateEvent() {
		super(36887);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "CREATENOTICE"));
		
		String sessionid = GlobalSet.getSESSIONID();
		// When no session id is stored, the request goes out without a Cookie header.
		if (StringUtils.isNotEmpty(sessionid))
			headList.add(new BasicHeader("Cookie", "sessionid=" + sessionid));
		
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		StringBuffer sb = new StringBuffer();
		JSONArray _loginids = null;
        JSONArray _fileids = null;
        JSONArray _depuuids = null;
        try {       
        	_loginids = new JSONArray();
			// Each array is copied index by index. A null array throws NullPointerException, which
			// the JSONException catch does not cover, so loginids, depuuids and fileids must all
			// be set first. An empty array becomes [].
			for (int i = 0; i < loginids.length; i++) {
				_loginids.put(i, loginids[i]);
			}
			
			_depuuids = new JSONArray();
			for (int i = 0; i < depuuids.length; i++) {
				_depuuids.put(i, depuuids[i]);
			}
			
			_fileids = new JSONArray();
			for (int i = 0; i < fileids.length; i++) {
				_fileids.put(i, fileids[i]);
			}
            
            json.put("version", "3.0");
            json.put("loginids", _loginids);
            json.put("depuuids", _depuuids);
			json.put("title", title);
			json.put("content", content);
			json.put("fileids", _fileids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(json.toString());
		return sb.toString();
	}

}
