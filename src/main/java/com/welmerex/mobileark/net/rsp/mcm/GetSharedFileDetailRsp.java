/*
 * Collects share detail entries from a successful response into a list of share users, returned by
 * getDetails.
 */
package com.welmerex.mobileark.net.rsp.mcm;

import com.welmerex.mobileark.net.obj.ShareUser;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetSharedFileDetailRsp extends BaseJsonResponseMsg {


	/**
	 * Stays empty when the response is not OK or lacks sharedetails.
	 */
	private ArrayList<ShareUser> details = new ArrayList<ShareUser>();


	public GetSharedFileDetailRsp() {
		setMsgno(1063);
	}


	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				if (!jso.isNull("sharedetails")) {
					try {
						// A failure part way through the array keeps the users already added and
						// drops the rest.
						JSONArray arrays = jso.getJSONArray("sharedetails");
						for (int k = 0; k < arrays.length(); k++) {
							Object object = arrays.get(k);
							// Entries that are not JSON objects are skipped without error.
							if (object instanceof JSONObject) {
								JSONObject sdetail = (JSONObject) object;
								ShareUser shareDetail = ShareUser.pareseShareDetail(sdetail);
								details.add(shareDetail);
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

			}catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	public ArrayList<ShareUser> getDetails() {
		return details;
	}


}
