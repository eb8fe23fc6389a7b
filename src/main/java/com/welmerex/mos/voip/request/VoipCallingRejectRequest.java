/*
 * Builds the parameter map for the mapps.avs.meeting.calledreject call, holding the user name and
 * meeting id. It also holds the fixed envelope keys and a language code from the locale. The map
 * is exposed through getTextParams, and the reply is typed as VoipCallingRejectResponse.
 */
package com.welmerex.mos.voip.request;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.voip.response.VoipCallingRejectResponse;

import java.util.HashMap;
import java.util.Map;

public class VoipCallingRejectRequest implements FhContactRequest<VoipCallingRejectResponse> {
	private Map<String, String> mTextParams = new HashMap<String, String>();
	public VoipCallingRejectRequest(final String username, final String meetingid) {
		mTextParams.put("method", "mapps.avs.meeting.calledreject");
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "mos");
		mTextParams.put("sign", "123456");
		// An English locale sends "1". A Chinese locale, or any other, such as "pt", sends "0".
		String lan = Global.getInstance().getContext().getResources().getConfiguration().locale.getLanguage();
		if ("zh".equalsIgnoreCase(lan)) {
			mTextParams.put("language", "0");
		} else if ("en".equalsIgnoreCase(lan)) {
			mTextParams.put("language", "1");
		} else {
			mTextParams.put("language", "0");
		}
		
		mTextParams.put("username", username);
		mTextParams.put("meetingid", meetingid);
	}

	@Override
	public String getApiMethodName() {
		// Returns null because the "method" text parameter already names the call.
		return null;
	}

	@Override
	public Map<String, String> getTextParams() {
		// Gives out the internal map, not a copy.
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		// Always null, since setTimestamp stores nothing.
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
		
	}

	@Override
	public void check() throws ApiRuleException {
		
		
	}

	@Override
	public Class<VoipCallingRejectResponse> getResponseClass() {
		
		return VoipCallingRejectResponse.class;
	}

	
	
}
