/*
 * Parses the users array of a successful visible user search into share user objects, using the
 * same share detail parser as the shared file detail response.
 */
package com.welmerex.mobileark.net.rsp.mcm;

import com.welmerex.mobileark.net.obj.ShareUser;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisibleUserSearchRsp extends BaseJsonResponseMsg {

	private ArrayList<ShareUser> users = new ArrayList<ShareUser>();

	public VisibleUserSearchRsp() {
		setMsgno(1064);
	}


	public ArrayList<ShareUser> getUsers() {
		return users;
	}


	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				if (!jso.isNull("users")) {
					toParselist();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void toParselist() throws JSONException {
		JSONArray fileinfos = jso.getJSONArray("users");
		for (int j = 0; j < fileinfos.length(); j++) {
			// Unlike the share detail parsing, a non-object entry makes getJSONObject throw, which
			// stops the loop and keeps only the earlier users.
			JSONObject json = fileinfos.getJSONObject(j);
			if (json != null) {
				ShareUser shareDetail = ShareUser
						.pareseShareDetail(json);
				users.add(shareDetail);
			}
		}
	}


}
