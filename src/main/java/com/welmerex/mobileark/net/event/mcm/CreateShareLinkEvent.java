/*
 * Builds the headers and JSON body of a request that creates a share link for a set of folders and
 * documents, with an optional expiry and password. Callers fill datas and the two strings, then
 * getHttpReqHead and getHttpReqBody write into the headList and json fields inherited from
 * BaseRequest.
 */
package com.welmerex.mobileark.net.event.mcm;

import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.obj.FolderList;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateShareLinkEvent extends BaseRequest {

	/**
	 * Holds FolderList and DocumentList items together; the body builders sort them by type, and
	 * any other object lands in neither array.
	 */
	private ArrayList<Object>  datas = new ArrayList<Object>();
	private String expiretime;
	private String passwd;
	
	public CreateShareLinkEvent() {
		super(16388);
	}
	/**
	 * Appends instead of replacing, so repeated calls add up; a null list is ignored.
	 */
	public void setDatas(ArrayList<Object> datas) {
		if(null!=datas){
			this.datas.addAll(datas);
		}
	}
	public void addData(Object obj){
		if(null!=obj){
			this.datas.add(obj);
		}
	}
	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public ArrayList<Header> getHttpReqHead(){
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd","CREATESHARELINK"));
		return headList;
	}
	
	public String getHttpReqBody(){
		super.getHttpReqBody();
		StringBuffer body = new StringBuffer();
		try {
			json.put("version", "3.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// In org.json a null value removes the key, so an unset expiretime or passwd is left
			// out of the body.
			json.put("expiretime", expiretime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("passwd", passwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For example datas [folder A, document B] gives folderids [A's id] and documentids [B's
		// id]; an empty datas still sends both keys with empty arrays.
		folderArray(json);
		fileArray(json);
		body.append(json.toString());
		return body.toString();
	}
	
	private void fileArray(JSONObject json){
		try {
			JSONArray appArray = new JSONArray();
			if(datas!=null){
				for(Object obj:datas){
					if(obj instanceof DocumentList){
						DocumentList doc=(DocumentList)obj;
						appArray.put(doc.getDocumentid());
					}
				}
			}
		json.put("documentids", appArray);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void folderArray(JSONObject json){
		try {
			JSONArray appArray = new JSONArray();
			if(datas!=null){
				for(Object obj:datas){
					if(obj instanceof FolderList){
						FolderList folder=(FolderList)obj;
						appArray.put(folder.getFolderid());
					}
				}
			}
		json.put("folderids", appArray);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
