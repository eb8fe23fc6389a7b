/*
 * Builds the parameter map for the mapps.avs.meeting.out call, identified by user name and meeting
 * id. It also carries the standard envelope keys and a language code from the current locale. The
 * map is exposed through getTextParams, and the reply is typed as VoipCallingOutResponse.
 */
package com.welmerex.mos.voip.request;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.voip.response.VoipCallingOutResponse;

import java.util.HashMap;
import java.util.Map;

public class VoipCallingOutRequest implements FhContactRequest<VoipCallingOutResponse> {
	private Map<String, String> mTextParams = new HashMap<String, String>();
	public VoipCallingOutRequest(final String username, final String meetingid) {
		mTextParams.put("method", "mapps.avs.meeting.out");
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "mos");
		mTextParams.put("sign", "123456");
		// Maps the locale's language to a code: "en" becomes "1", and "zh" or any other language,
		// such as "ko", becomes "0".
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
		// The API method is given by the "method" parameter instead.
		return null;
	}

	@Override
	public Map<String, String> getTextParams() {
		// Not a copy: callers see, and can change, the same map.
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		// Always null, because setTimestamp keeps nothing.
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
		
	}

	@Override
	public void check() throws ApiRuleException {
		
		
	}

	@Override
	public Class<VoipCallingOutResponse> getResponseClass() {
		
		return VoipCallingOutResponse.class;
	}

	
	
}
