/*
 * Requests a download or preview address for one document: the base headers plus a cmd header, and
 * a JSON body with version "3.0", documentid, operatortype and type. Call setDownloadOp or
 * setPreviewOp before getHttpReqBody; operatortype becomes "1" or "2" accordingly.
 */
package com.welmerex.mobiark.mcm.http.event;

import android.content.Context;

import com.welmerex.mobiark.mcm.PersonInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/** 获取企业/个人文件下载地址或预览地址*/

public class MCMGetPersonDocDownloadUrlOrPreviewUrlEvent extends BaseRequest {
	private String documentid;
	private String type = "2";
	/**
	 * Null until one of the two op setters runs; org.json then omits the operatortype key from the
	 * body.
	 */
	private String operatortype;

	public MCMGetPersonDocDownloadUrlOrPreviewUrlEvent() {
		super(EVE_GETDOCDOWNLOADURLORPREVIEWURL);
	}

	public void setDownloadOp() {
		operatortype = "1";
	}

	public void setPreviewOp() {
		operatortype = "2";
	}

	public ArrayList<Header> getHttpReqHead(PersonInfo settings, Context context) {
		// Fills the shared headList with the common headers; the cmd header is then appended to
		// that same list.
		super.getHttpReqHead(settings, context);
		headList.add(new BasicHeader(PROPERTY_CMD,"GETDOCDOWNLOADURLORPREVIEWURLTOTHIRD"));
		return headList;
	}

	public String getHttpReqBody(){
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();
		try {
			json.put(PROPERTY_VERSION,"3.0");
			json.put("documentid",documentid);
			json.put("operatortype",operatortype);
			json.put("type",type);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		body.append(json.toString());
		return body.toString();

	}

	public void setDocumentid(String documentid) {
		this.documentid = documentid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}	

}
