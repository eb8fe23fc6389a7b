/*
 * Parses the response to message 1044 into a hasMore flag and a list of PorposalReport records.
 * init lets the parent read the HTTP response first. Only when resultcode is "0" does it read
 * "hasmore" and turn each entry of the "proposalreports" array into a record through parseLog.
 * Callers read the results through isHasMore and getPorposals after init returns.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.net.obj.PorposalReport;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *获取反馈信息列表
 */
public class GetProposalRsp extends BaseJsonResponseMsg {
	private boolean hasMore = false;
	private ArrayList<PorposalReport> porposals = new ArrayList<PorposalReport>();
	public GetProposalRsp() {
		setMsgno(1044);
	}
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetProposalRsp", strResult);
		if (isOK()) {
			try {
				// A missing "hasmore" key throws and is only printed, so hasMore stays false; only
				// the exact text "1" sets it true.
				String hasMoreStr = jso.getString("hasmore");
				if (StringUtils.isNotEmpty(hasMoreStr)) {
					if ("1".equals(hasMoreStr)) {
						hasMore = true;
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				JSONArray logs = jso.getJSONArray("proposalreports");
				// If the array is missing the list stays empty; if entry j is not an object the
				// loop stops there and the entries before it are kept.
				for (int j = 0; j < logs.length(); j++) {
					JSONObject json = logs.getJSONObject(j);
					PorposalReport app = parseLog(json);
					porposals.add(app);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private PorposalReport parseLog(JSONObject json) {
		PorposalReport result = new PorposalReport();
		// Each field is read in its own try, so a missing key leaves only that setter uncalled; a
		// record without "name" still gets its message, flag and report time.
		try {
			String message = json.getString("message");
			result.setMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String flag = json.getString("flag");
			result.setFlag(flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String reporttime = json.getString("reporttime");
			result.setReporttime(reporttime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String name = json.getString("name");
			result.setName(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean isOK() {
		return "0".equals(resultcode);
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public ArrayList<PorposalReport> getPorposals() {
		return porposals;
	}

}
