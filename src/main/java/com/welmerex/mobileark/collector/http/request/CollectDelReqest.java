/*
 * Builds the POST parameters that delete one favourite by id. Along with the id it sends the
 * user's account@ecid, the locale language and the session token, and names CollectDelResponse as
 * the type the client parses the reply into. All values are fixed at construction unless put
 * overwrites them.
 */
package com.welmerex.mobileark.collector.http.request;

import android.text.TextUtils;

import com.welmerex.mobileark.collector.http.response.CollectDelResponse;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 删除收藏
 */
public class CollectDelReqest implements FhContactRequest{
	/**
	 * Holds every parameter. The constructor fills it, and put or the client reads and changes the
	 * same map.
	 */
	private Map<String, String> mTextParams = new HashMap<String, String>();

	public CollectDelReqest( String id) {
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("method", "mapps.im.message.favorite.del");
		Global global = Global.getInstance();
		PersonInfo info = global.getPersonInfo();
		// Fails with an exception if there is no current person info.
		String username = info.getAccount();
		mTextParams.put("username",
				username+"@"+ Global.getInstance().getSettinfo().getEcid());
		mTextParams.put("language", global.getContext().getResources()
				.getConfiguration().locale.getLanguage());
		// The id is stored unchanged; a null id gives a null "fid" value.
		mTextParams.put("fid", id);
		// An unset or empty session token becomes "".
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken) ? "" : GlobalSet.secrettoken);
	}
	/**
	 * Ignores a null name or value; otherwise replaces any entry with the same key.
	 */
	public void put(String name, String value) {
		if (name != null && value != null) {
			mTextParams.put(name, value);
		}
	}

	@Override
	public String getApiMethodName() {
		return "POST";
	}

	@Override
	public Map<String, String> getTextParams() {
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
	}

	@Override
	public Class<CollectDelResponse> getResponseClass() {
		return CollectDelResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {
		
	}

	public String toString() {
		
		return mTextParams.toString();
	}
}
