/*
 * Builds the GETPROPOSAL request for one proposal, sending its id together with the page index and
 * page size.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetProposalEvent extends BaseRequest {

	private String proposalid;

	/**
	 * These fields are public so callers can change the page before the body is built; the
	 * defaults request page 1 with 15 items.
	 */
	public int pageIndex = 1;
	public int pageSize = 15;

	public GetProposalEvent(String proposalid) {
		super(129);

		this.proposalid = proposalid;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();

		headList.add(new BasicHeader("cmd", "GETPROPOSAL"));

		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();

		StringBuffer sbbody = new StringBuffer();

		try {

			// The version comes from Global.empVersion rather than a fixed string, as in the other
			// proposal requests.
			json.put("version", Global.getInstance().empVersion);

			json.put("porposalid", proposalid);

			json.put("index", pageIndex);
			json.put("size", pageSize);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		sbbody.append(json.toString());

		return sbbody.toString();
	}

}
