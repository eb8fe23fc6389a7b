/*
 * Builds the PROPOSALREPORT request that submits feedback. Callers set the public contactinfo and
 * message fields, and optionally porposalid, before the body is built.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.model.Global;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 建议反馈请求
 * 
 */
public class EmpProposalReportEvent extends BaseRequest {

	/**
	 * All three fields default to empty strings, so an unset contact info or message is still sent
	 * as "" rather than left out.
	 */
	public String porposalid = "";
	public String contactinfo = "";
	public String message = "";

	public EmpProposalReportEvent() {
		super(102);
	}

	@Override
	public String getHttpReqBody() {

		super.getHttpReqBody();

		StringBuffer sbbody = new StringBuffer();

		try {
			json.put("version", Global.getInstance().empVersion);
			json.put("contactinfo", contactinfo);
			json.put("message", message);

			// A null or empty porposalid leaves the key out of the body.
			if (StringUtils.isNotEmpty(porposalid)) {
				json.put("porposalid", porposalid);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		sbbody.append(json.toString());
		return sbbody.toString();

	}

	@Override
	public ArrayList<Header> getHttpReqHead() {

		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "PROPOSALREPORT"));
		return headList;
	}

}
