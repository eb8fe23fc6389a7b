/*
 * Builds the POST that fetches favourites. Besides the user's account@ecid, language and session
 * token, it sends the timestamp stored in CollectDb and a fixed limit of "0", and names
 * CollectGetResponse as the type to parse the reply into.
 */
package com.welmerex.mobileark.collector.http.request;

import android.text.TextUtils;

import com.welmerex.mobileark.collector.db.CollectDb;
import com.welmerex.mobileark.collector.http.response.CollectGetResponse;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取收藏
 */
public class CollectGetReqest implements FhContactRequest{
	/**
	 * Parameter map filled once in the constructor and handed out directly by getTextParams.
	 */
	private Map<String, String> mTextParams = new HashMap<String, String>();

	public CollectGetReqest() {
		
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("method", "mapps.im.message.favorite.get");
		Global global = Global.getInstance();
		PersonInfo info = global.getPersonInfo();
		String username = info.getAccount();
		mTextParams.put("username",
				username+"@"+ Global.getInstance().getSettinfo().getEcid());
		mTextParams.put("language", global.getContext().getResources()
				.getConfiguration().locale.getLanguage());
		// Read when the request is built, not when it is sent. A later CollectDb update does not
		// change a request that already exists.
		mTextParams.put("timestamp", CollectDb.getInstance().getTimeStamp());
		
		// Fixed at "0"; put can replace it before execute because it overwrites the same key.
		mTextParams.put("limit", "0");
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken) ? "" : GlobalSet.secrettoken);
	}
	/**
	 * Ignores a null name or value; otherwise it can override any constructor field, such as
	 * timestamp.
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
		// No request timestamp is kept; this "timestamp" is separate from the text parameter of
		// the same name.
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
	}

	@Override
	public Class<CollectGetResponse> getResponseClass() {
		return CollectGetResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {
		
	}

	public String toString() {
		
		return mTextParams.toString();
	}
}
