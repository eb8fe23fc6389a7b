/*
 * Builds the SETDISTURBDETAILS request. The constructor stores the switch, the time window and two
 * lists of users. getHttpReqBody writes version 3.0, the three settings and the merged login ids
 * onto the base body and returns it as text.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.ConcermedUser;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 设置防打扰：开关、时间段和关注人（已有关注人加上新选的，按登录名去重）
 */
public class SetDisturbDetailsReq extends BaseRequest {

	private String disturbstatus;
	private String starttime;
	private String endtime;
	private ArrayList<ConcermedUser> concermedLists;
	private ArrayList<ConcermedUser> addConcermedUsers;

	public SetDisturbDetailsReq(String disturbstatus, String starttime, String endtime,
			ArrayList<ConcermedUser> concermedLists, ArrayList<ConcermedUser> addConcermedUsers) {
		super(36885);
		this.disturbstatus = disturbstatus;
		this.starttime = starttime;
		this.endtime = endtime;
		this.concermedLists = concermedLists;
		this.addConcermedUsers = addConcermedUsers;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			// Null settings are sent as "", so the three keys are always present.
			json.put("disturbstatus", disturbstatus == null ? "" : disturbstatus);
			json.put("starttime", starttime == null ? "" : starttime);
			json.put("endtime", endtime == null ? "" : endtime);
			// LinkedHashSet drops duplicates and keeps first-seen order. For example, existing
			// ["a","b"] plus new ["b","c"] gives ["a","b","c"].
			LinkedHashSet<String> loginids = new LinkedHashSet<String>();
			if (concermedLists != null) {
				for (ConcermedUser user : concermedLists) {
					// Null entries and users without a login id are skipped rather than sent as
					// null.
					if (user != null && user.getLoginid() != null) {
						loginids.add(user.getLoginid());
					}
				}
			}
			if (addConcermedUsers != null) {
				for (ConcermedUser user : addConcermedUsers) {
					if (user != null && user.getLoginid() != null) {
						loginids.add(user.getLoginid());
					}
				}
			}
			JSONArray users = new JSONArray();
			for (String loginid : loginids) {
				users.put(loginid);
			}
			// When both lists are null or empty, "concermedusers" is sent as an empty array.
			json.put("concermedusers", users);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "SETDISTURBDETAILS"));
		return headList;
	}
}
