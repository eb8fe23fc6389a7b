/*
 * Requests a download URL or a preview URL for one document. operatortype chooses between them:
 * "1" for download, "2" for preview. type defaults to "1".
 */
package com.welmerex.mobileark.net.event.mcm;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetDocDownloadUrlOrPreviewUrlEvent extends BaseRequest {

	private String documentid;
	/**
	 * Stays null until setDownloadOp or setPreviewOp is called; org.json then drops the key when
	 * given null.
	 */
	private String operatortype;
	private String type ="1";
	public GetDocDownloadUrlOrPreviewUrlEvent(){
		super(16390);
	}
	
	public void setDownloadOp() {
		operatortype="1";
	}
	public void setPreviewOp(){
		operatortype="2";
	}
	
	public ArrayList<Header> getHttpReqHead(){
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd","GETDOCDOWNLOADURLORPREVIEWURL"));
		return headList;
	}
	
	public String getHttpReqBody(){
		super.getHttpReqBody();
		StringBuffer body=new StringBuffer();
		// All four puts share one try, so an exception part-way leaves the later keys unset.
		try {
			json.put("version", "3.0");
			json.put("documentid", documentid);
			json.put("operatortype", operatortype);
			json.put("type", type);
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
