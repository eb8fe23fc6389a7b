/*
 * Builds a request that shares folders and documents with a list of users. Callers add user uuids
 * and items, and may switch type from "0" to "1" with setAddType. getHttpReqBody then writes
 * version, type and three arrays (useruuids, folderids, documentids) into the inherited json
 * field.
 */
package com.welmerex.mobileark.net.event.mcm;

import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.obj.FolderList;
import com.welmerex.mobileark.net.obj.ShareUser;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocuementsShareEvent extends BaseRequest {

	private ArrayList<Object> datas = new ArrayList<Object>();
	/**
	 * Only the uuid string of each ShareUser is kept; the user objects themselves are not stored.
	 */
	private ArrayList<String> uuids = new ArrayList<String>();
	private String type="0";
	
	/**
	 * A null list is skipped, and repeated calls append, so uuids can repeat.
	 */
	public void addUuids(ArrayList<ShareUser>  users){
		if(null!=users){
			for(ShareUser shareUser:users){
				this.uuids.add(shareUser.getUseruuid());
			}
		}
	}
	public void setAddType() {
		this.type="1";
	}
	/**
	 * Unlike addUuids, this has no null check on the list passed in.
	 */
	public void setDatas(ArrayList<Object> datas) {
		this.datas.addAll(datas);
	}
	/**
	 * A null item is accepted, but instanceof is false for null, so it never reaches either id
	 * array.
	 */
	public void addData(Object obj){
		this.datas.add(obj);
	}
	public DocuementsShareEvent() {
		super(16388);
	}
	
	public ArrayList<Header> getHttpReqHead(){
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd","DOCUMENTSSHARE"));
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
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The three arrays are always written, even when empty. For example two users and one
		// document give useruuids of length 2, folderids [] and documentids [id].
		userArray(json);
		folderArray(json);
		fileArray(json);
		body.append(json.toString());
		return body.toString();
	}
	
	private void userArray(JSONObject json){
		try {
			JSONArray appArray = new JSONArray();
			if(uuids!=null){
				for(String obj:uuids){
					appArray.put(obj);
				}
			}
		json.put("useruuids", appArray);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
