/*
 * Builds the fixed parameters for the call that fetches the current user's do-not-disturb list and
 * names ImGetUndisturbResponse as the type to parse its reply. All parameters are set in the
 * constructor. The API method name is carried only in the "method" text parameter, since
 * getApiMethodName returns null and the timestamp and check methods do nothing.
 */
package com.welmerex.mos.im.request;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.im.response.ImGetUndisturbResponse;

import java.util.HashMap;
import java.util.Map;

public class ImGetUndisturbRequest implements FhContactRequest<ImGetUndisturbResponse> {
	private Map<String, String> mTextParams;

	public ImGetUndisturbRequest() {
		super();
		mTextParams = new HashMap<String, String>();
		mTextParams.put("method", "mapps.im.user.undisturb.get");
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
        OaSetInfo settinfo = Global.getInstance().getSettinfo();
		// The username is account@ecid, read once from the Global singleton, so the person and
		// settings info must be loaded before this request is built.
		mTextParams.put("username", personInfo.getAccount() + "@" + settinfo.getEcid());
	}

	@Override
	public String getApiMethodName() {
		return null;
	}

	@Override
	public Map<String, String> getTextParams() {
		return mTextParams;
	}

	@Override
	public void setTimestamp(Long timestamp) {

	}

	@Override
	public Long getTimestamp() {
		return null;
	}

	@Override
	public void check() throws ApiRuleException {

	}

	@Override
	public Class<ImGetUndisturbResponse> getResponseClass() {
		return ImGetUndisturbResponse.class;
	}

}
