/*
 * Parses the listing reply under message number 1059 into a folder list and a document list. On
 * success init walks "folderlist" through FolderInfo.toParseFileFolder and "documentlist" through
 * DocumentInfo.parseFormJson, appending each parsed entry. Callers then read both lists through
 * the getters.
 */
package com.welmerex.mobiark.mcm.http.event;

import com.welmerex.mobiark.mcm.DocumentInfo;
import com.welmerex.mobiark.mcm.FolderInfo;
import com.welmerex.mobileark.common.http.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCMGetPersonDocumentListRsp extends BaseJsonResponseMsg{
	private ArrayList<FolderInfo> fList;
	private ArrayList<DocumentInfo> dList;
	public MCMGetPersonDocumentListRsp() {
		setMsgno(1059);
		fList=new ArrayList<FolderInfo>();
		// Created here, so the getters never return null, even when the reply has no lists.
		dList=new ArrayList<DocumentInfo>();
	}
	public void init(HttpResponse httpresponse){
		super.init(httpresponse);
		if(isOK()){
			// Each list sits in its own try, so a bad folder list still lets the document list
			// parse; an error partway through an array keeps the entries already appended.
			try {
				if(!jso.isNull("folderlist")){
					toParseFileFolder();
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(!jso.isNull("documentlist")){
					toParseFilelist();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void toParseFileFolder() throws JSONException {
		JSONArray fileinfos = jso.getJSONArray("folderlist");
		// Entries are appended in array order and nothing clears the list, so calling init twice
		// on one object adds them again.
		for (int j = 0; j < fileinfos.length(); j++) {
			JSONObject fileinfo = fileinfos.getJSONObject(j);
			if (fileinfo != null) {
				FolderInfo fl = FolderInfo.toParseFileFolder(fileinfo);
				fList.add(fl);
			}
		}
	}
	private void toParseFilelist() throws JSONException {
		JSONArray fileinfos = jso.getJSONArray("documentlist");
		for (int j = 0; j < fileinfos.length(); j++) {
			JSONObject fileinfo = fileinfos.getJSONObject(j);
			if (fileinfo != null) {
				DocumentInfo doc = DocumentInfo.parseFormJson(fileinfo);
				dList.add(doc);
			}
		}
	}
	/**
	 * Overrides the base check: success means only resultcode "0", and null or any other code
	 * skips parsing.
	 */
	public boolean isOK()
	{
		return ("0".equals(resultcode));
	}
	public ArrayList<FolderInfo> getFolderList(){
		return fList;
	}
	public ArrayList<DocumentInfo> getDocumentList(){
		return dList;
	}
}
