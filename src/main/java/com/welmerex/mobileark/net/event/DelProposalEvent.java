/*
 * Builds the DELPROPOSAL request that deletes one proposal, identified by the id given to the
 * constructor.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class DelProposalEvent extends BaseRequest {

	private String proposalid;

	public DelProposalEvent(String proposalid) {
		// GetProposalEvent and GetProposalListEvent hand the same number, 129, to the base
		// constructor.
		super(129);

		this.proposalid = proposalid;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();

		headList.add(new BasicHeader("cmd", "DELPROPOSAL"));

		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();

		StringBuffer sbbody = new StringBuffer();

		try {

			json.put("version", Global.getInstance().empVersion);

			// The key is written porposalid, the same spelling that GetProposalEvent and
			// EmpProposalReportEvent use.
			json.put("porposalid", proposalid);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		sbbody.append(json.toString());

		return sbbody.toString();
	}

}
