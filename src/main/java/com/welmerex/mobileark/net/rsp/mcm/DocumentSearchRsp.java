/*
 * Parses document search results into a list of document objects and stamps each with the list
 * type given through setType. setType must be called before init for the stamp to apply;
 * getDocList then returns the filled list, which stays empty when the response is not OK or has no
 * documentlist.
 */
package com.welmerex.mobileark.net.rsp.mcm;

import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentSearchRsp extends BaseJsonResponseMsg {

	private String type;// 代表是在哪种list下进行搜索
	private ArrayList<DocumentList> docList = new ArrayList<DocumentList>();

	public DocumentSearchRsp() {
		setMsgno(1059);

	}
	
	public void setType(String type) {
		this.type = type;
	}


	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				if (!jso.isNull("documentlist")) {
					toParseFilelist();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}


	private void toParseFilelist() throws JSONException {
		JSONArray fileinfos = jso.getJSONArray("documentlist");
		for (int j = 0; j < fileinfos.length(); j++) {
			// getJSONObject throws on a non-object entry, which ends the loop; documents added
			// before it are kept.
			JSONObject fileinfo = fileinfos.getJSONObject(j);
			if (fileinfo != null) {
				DocumentList doc = DocumentList.parseFormJson(fileinfo);
				// A null or empty type leaves whatever type parseFormJson set.
				if(StringUtils.isNotEmpty(type)) {
					doc.setfType(type);
				}

				docList.add(doc);

			}
		}
	}

	public ArrayList<DocumentList> getDocList() {
		return docList;
	}

}
