/*
 * Parses a folder listing into one mixed list that holds folder entries first and document entries
 * after them, plus the current folder id and name. setType, if called before init, stamps every
 * parsed entry. The folders share a try block with the id and name, while documents have their
 * own, so a failure among the folders still lets documents load.
 */
package com.welmerex.mobileark.net.rsp.mcm;

import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.obj.FolderList;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDocumentListRsp extends BaseJsonResponseMsg {

	/**
	 * Holds both FolderList and DocumentList objects, so callers have to check each element's
	 * class.
	 */
	private ArrayList<Object> fList = new ArrayList<Object>();

	public String folderid;
	public String foldername;
	
	private String type;
	
	public GetDocumentListRsp() {
		setMsgno(1058);
	}
	
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);

		if (isOK()) {
			try {
				if (!jso.isNull("folderlist")) {
					toParseFileFolder();
				}
				// Reached only if folder parsing finished; a JSONException there skips the id and
				// name.
				if (!jso.isNull("folderid")) {
					folderid = jso.getString("folderid");
				}

				if (!jso.isNull("foldername")) {
					foldername = jso.getString("foldername");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if (!jso.isNull("documentlist")) {
					toParseFilelist();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	private void toParseFileFolder() throws JSONException {
		JSONArray fileinfos = jso.getJSONArray("folderlist");
		for (int j = 0; j < fileinfos.length(); j++) {
			JSONObject fileinfo = fileinfos.getJSONObject(j);
			if (fileinfo != null) {
				FolderList fl = FolderList.toParseFileFolder(fileinfo);
				if(StringUtils.isNotEmpty(type)) {
					fl.setType(type);
				}
				fList.add(fl);
			}
		}
	}

	private void toParseFilelist() throws JSONException {
		JSONArray fileinfos = jso.getJSONArray("documentlist");
		for (int j = 0; j < fileinfos.length(); j++) {
			JSONObject fileinfo = fileinfos.getJSONObject(j);
			if (fileinfo != null) {
				DocumentList doc = DocumentList.parseFormJson(fileinfo);
				if(StringUtils.isNotEmpty(type)) {
					doc.setfType(type);
				}
				fList.add(doc);

			}
		}
	}

	/**
	 * Only "0" counts as success here, and that gates all parsing in init.
	 */
	@Override
	public boolean isOK() {
		return "0".equals(resultcode);
	}

	public ArrayList<Object> getfList() {
		return fList;
	}
	
	/**
	 * True only for resultcode "2", a case in which init parses nothing.
	 */
	public boolean isShareUrlInvalid(){
		return "2".equals(resultcode);
	}

}
