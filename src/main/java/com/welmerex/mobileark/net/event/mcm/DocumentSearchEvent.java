/*
 * Builds a document search request that sends a keyword, a folder id defaulting to "-1" and an
 * optional type. The caller sets the public fields before the body is built.
 */
package com.welmerex.mobileark.net.event.mcm;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class DocumentSearchEvent extends BaseRequest {

	public String keyword;
	public String folderid = "-1";
	public String type;

	public DocumentSearchEvent() {
		super(16387);
	}

	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "DOCUMENTSEARCH"));
		return headList;
	}

	public String getHttpReqBody() {
		super.getHttpReqBody();
		StringBuffer body = new StringBuffer();
		// One try covers every put, so an exception on one key skips the keys after it. A null
		// keyword removes that key in org.json.
		try {
			json.put("version", "3.0");
			json.put("folderid", folderid);
			json.put("keyword", keyword);
			// type is sent only when it is non-null and non-empty.
			if (StringUtils.isNotEmpty(type)) {
				json.put("type", type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		body.append(json.toString());
		return body.toString();
	}

}
