/*
 * Builds the POST that searches favourites by a condition string, reading up to a fixed 20 entries
 * starting at a caller-supplied offset. It also sends an empty ftype and the shared user fields:
 * account@ecid, language and session token. The reply is parsed as CollectSearchResponse.
 */
package com.welmerex.mobileark.collector.http.request;

import android.text.TextUtils;

import com.welmerex.mobileark.collector.http.response.CollectSearchResponse;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索收藏
 */
public class CollectSearchReqest implements FhContactRequest{
	/**
	 * All parameters; the constructor sets them and put may overwrite them later.
	 */
	private Map<String, String> mTextParams = new HashMap<String, String>();

	public CollectSearchReqest(String con,int count) {
		
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("method", "mapps.im.message.favorite.query");
		Global global = Global.getInstance();
		PersonInfo info = global.getPersonInfo();
		// Fails with an exception if there is no current person info.
		String username = info.getAccount();
		mTextParams.put("username",
				username+"@"+ Global.getInstance().getSettinfo().getEcid());
		mTextParams.put("language", global.getContext().getResources()
				.getConfiguration().locale.getLanguage());
		// An empty ftype is sent, so no type is specified in the request.
		mTextParams.put("ftype", "");
		// Stored unchanged, even when null or empty.
		mTextParams.put("condition", con);
		// The page size is fixed at 20, and only "from" varies with the caller's count.
		mTextParams.put("limit", "20");
		// The offset is sent as text; for example, count 0 gives "0" and count 20 gives "20".
		mTextParams.put("from", String.valueOf(count));
		
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken) ? "" : GlobalSet.secrettoken);
	}
	/**
	 * A null name or value is skipped; otherwise it replaces any existing entry.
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
		// Always null, and setTimestamp discards its argument.
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
	}

	@Override
	public Class<CollectSearchResponse> getResponseClass() {
		return CollectSearchResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {
		
	}

	public String toString() {
		
		return mTextParams.toString();
	}
}
