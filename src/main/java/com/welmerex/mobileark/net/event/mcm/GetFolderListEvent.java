/*
 * Builds a folder-list request whose body carries a type (default "1") and the ids of the chosen
 * folders and documents. The command code 16388 matches CreateShareLinkEvent and
 * DocuementsShareEvent; only the cmd header set here tells them apart.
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

public class GetFolderListEvent extends BaseRequest {

	private String type = "1";
	/**
	 * Left null until setDatas is called; both builders then write empty arrays.
	 */
	private ArrayList<Object> datas;

	public GetFolderListEvent() {
		super(16388);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list appear in any body built
	 * afterwards.
	 */
	public void setDatas(ArrayList<Object> datas) {
		this.datas = datas;
	}

	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETFOLDERLIST"));
		return headList;
	}

	public String getHttpReqBody() {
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
		// Folders are written before documents, but they go under separate keys, so the order does
		// not affect the result.
		folderArray(json);
		fileArray(json);
		body.append(json.toString());
		return body.toString();
	}

	private void fileArray(JSONObject json) {
		try {
			JSONArray appArray = new JSONArray();
			if (datas != null) {
				// Items of any other type are skipped. For example [doc X, "s"] gives documentids
				// [X's id].
				for (Object obj : datas) {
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

}
