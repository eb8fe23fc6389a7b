/*
 * Reads a document URL and an array of preview URLs from a successful response. Each field is
 * parsed in its own try block, so a bad documenturl does not stop previewurl from being read.
 */
package com.welmerex.mobileark.net.rsp.mcm;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

public class GetDocDownloadUrlOrPreviewUrlRsp extends BaseJsonResponseMsg {

	private String documenturl;

	private String[] previewurl;

	public GetDocDownloadUrlOrPreviewUrlRsp() {
		setMsgno(1062);
	}


	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				if (!jso.isNull("documenturl")) {
					documenturl = jso.getString("documenturl");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if (!jso.isNull("previewurl")) {
					try {
						JSONArray filepreviewurl = jso
								.getJSONArray("previewurl");
						String[] filepreviewurls = new String[filepreviewurl
								.length()];
						for (int k = 0; k < filepreviewurl.length(); k++) {
							filepreviewurls[k] = filepreviewurl.getString(k);
						}
						// Assigned only after every entry converts, so a failure part way leaves
						// previewurl as it was rather than half filled; an empty array yields a
						// zero-length array.
						previewurl = filepreviewurls;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}catch (Exception e) {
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

}
