/*
 * Parses the download or preview address reply under message number 1060. When isOK holds,
 * documenturl is read as a string and previewurl as an array of strings, each only if its key is
 * present and not null. Otherwise the fields stay null.
 */
package com.welmerex.mobiark.mcm.http.event;

import com.welmerex.mobileark.common.http.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

public class MCMGetPersonDocDownloadUrlOrPreviewUrlRsp extends
BaseJsonResponseMsg {

	private String documenturl;
	private String[] previewurl;
	/**
	 * Not filled by init; only setOperatortype sets it, so it is 0 otherwise.
	 */
	private int operatortype;

	public MCMGetPersonDocDownloadUrlOrPreviewUrlRsp() {
		setMsgno(1060);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				if(!jso.isNull("documenturl")){
					documenturl = jso.getString("documenturl");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try{
				if (!jso.isNull("previewurl")) {
					try {
						JSONArray filepreviewurl = jso.getJSONArray("previewurl");
						// Example: ["p1","p2"] gives a two-element array. The array is assigned
						// only after the loop, so an error on any element leaves previewurl null
						// rather than partly filled.
						String []  filepreviewurls=new String[filepreviewurl.length()];
						for(int k=0;k<filepreviewurl.length();k++){
							filepreviewurls[k]=filepreviewurl.getString(k);
						}
						previewurl=filepreviewurls;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public String getDocumenturl() {
		return documenturl;
	}
	public String[] getPreviewurl() {
		return previewurl;
	}

	public int getOperatortype() {
		return operatortype;
	}

	public void setOperatortype(int operatortype) {
		this.operatortype = operatortype;
	}

}
