/*
 * Reads a user-attribute reply: the username, the favicon URL, and an attribute group list that
 * GroupOrderPojo.parseJsonObj converts one entry at a time.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.obj.GroupOrderPojo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get user attribute response class.
 */
public class GetUserAttributeRsp extends BaseJsonResponseMsg {
	private String username;
	private String faviconurl;
	/**
	 * Stays null when the reply is not OK or attrGroupList is missing or not an array.
	 */
	private ArrayList<GroupOrderPojo> pojos;
	
	public String getUsername() {
		return username;
	}

	public String getFaviconurl() {
		return faviconurl;
	}

	public ArrayList<GroupOrderPojo> getPojos() {
		return pojos;
	}
	
	public GetUserAttributeRsp() {
		super();
		this.setMsgno(1067);
	}

	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if(isOK()) {
			username = jso.optString("username");
			faviconurl = jso.optString("faviconurl");
			try {
				// get throws when attrGroupList is absent; the catch below then leaves pojos null
				// while username and faviconurl are already set.
				Object object = jso.get("attrGroupList");
				if(object instanceof JSONArray) {
					pojos = new ArrayList<GroupOrderPojo>();
					GroupOrderPojo pj;
					JSONArray arrays = (JSONArray) object;
					for(int j = 0;j < arrays.length();j ++) {
						// An element that is not an object throws here, leaving pojos with only
						// the entries parsed before it.
						JSONObject json = arrays.getJSONObject(j);
						pj = GroupOrderPojo.parseJsonObj(json);
						pojos.add(pj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
