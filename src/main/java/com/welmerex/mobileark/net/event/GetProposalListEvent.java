/*
 * Builds the GETPROPOSALLIST request for one page of proposals. The body holds the version from
 * Global.empVersion and the paging fields.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetProposalListEvent extends BaseRequest {

	/**
	 * The defaults ask for page 1 with 15 items; callers may set either field before the body is
	 * built.
	 */
	public int pageIndex = 1;
	public int pageSize = 15;

	public GetProposalListEvent() {
		super(129);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();

		headList.add(new BasicHeader("cmd", "GETPROPOSALLIST"));

		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();

		StringBuffer sbbody = new StringBuffer();

		try {

			json.put("version", Global.getInstance().empVersion);
			json.put("index", pageIndex);
			json.put("size", pageSize);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		sbbody.append(json.toString());

		return sbbody.toString();
	}

}
