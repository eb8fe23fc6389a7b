/*
 * Builds the parameter map for the mapps.avs.meeting.callingcancel call, keyed by user name and
 * meeting id. It also adds fixed envelope entries and a locale-based language code. The map is
 * exposed through getTextParams, and the reply is typed as VoipCallingCancelResponse.
 */
package com.welmerex.mos.voip.request;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.voip.response.VoipCallingCancelResponse;

import java.util.HashMap;
import java.util.Map;

public class VoipCallingCancelRequest implements FhContactRequest<VoipCallingCancelResponse> {
	private Map<String, String> mTextParams = new HashMap<String, String>();
	public VoipCallingCancelRequest(final String username, final String meetingid) {
		mTextParams.put("method", "mapps.avs.meeting.callingcancel");
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "mos");
		mTextParams.put("sign", "123456");
		// The language code depends only on the locale's language: "en" gives "1", while "zh" and
		// anything else, such as "es", give "0".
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
		// Returns null; the API method is sent as the "method" text parameter.
		return null;
	}

	@Override
	public Map<String, String> getTextParams() {
		// Hands out the live map rather than a copy.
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
	public Class<VoipCallingCancelResponse> getResponseClass() {
		
		return VoipCallingCancelResponse.class;
	}

	
	
}
