/*
 * Builds a request that saves items from an existing share into the user's own space. The body
 * holds the share id and password, the ids of the chosen folders and documents, and an optional
 * destination folder. Callers run the setters first; getHttpReqBody then fills the inherited json
 * field.
 */
package com.welmerex.mobileark.net.event.mcm;

import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.obj.FolderList;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveShareFilesEvent extends BaseRequest {

	private String shareid;
	private String passwd;
	/**
	 * Stored by reference through setDatas; while it is null, empty folderids and documentids
	 * arrays are sent.
	 */
	private ArrayList<Object> datas;
	private String destFolderId;
	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setDatas(ArrayList<Object> datas) {
		this.datas = datas;
	}

	public void setDestFolderId(String destFolderId) {
		this.destFolderId = destFolderId;
	}

	public SaveShareFilesEvent() {
		super(16393);

	}

	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "SAVESHAREFILES"));
		return headList;
	}

	public String getHttpReqBody() {
		super.getHttpReqBody();
		StringBuffer body = new StringBuffer();
		try {
			json.put("version", "3.0");
			// The helpers catch their own exceptions, so a failure in one does not skip shareid
			// and passwd. A failure on the shareid put does skip passwd.
			folderArray(json);
			fileArray(json);
			destFolderId(json);
			json.put("shareid", shareid);
			json.put("passwd", passwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		body.append(json.toString());
		return body.toString();
	}
	
	/**
	 * destfolderid is sent only when it is non-null and non-empty; otherwise the key is absent.
	 */
	private void destFolderId(JSONObject json) {
		if (StringUtils.isNotEmpty(destFolderId)) {
			try {
				json.put("destfolderid", destFolderId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void fileArray(JSONObject json) {
		try {
			JSONArray appArray = new JSONArray();
			if (datas != null) {
				for (Object obj : datas) {
					// For example datas [document D, folder F] puts D's id here, while F goes to
					// folderids.
					if (obj instanceof DocumentList) {
						DocumentList doc = (DocumentList) obj;
						appArray.put(doc.getDocumentid());
					}
				}
			}
			json.put("documentids", appArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void folderArray(JSONObject json) {
		try {
			JSONArray appArray = new JSONArray();
			if (datas != null) {
				for (Object obj : datas) {
					if (obj instanceof FolderList) {
						FolderList folder = (FolderList) obj;
						appArray.put(folder.getFolderid());
					}
				}
			}
			json.put("folderids", appArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public enum OP {
		OP_DEL, OP_MOVE, OP_COPY, OP_NEWFOLDER, OP_RENAME, OP_UPLOAD
	}

}
