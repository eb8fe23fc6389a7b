/*
 * Builds the parameter map for the mapps.avs.meeting.busy call from a user name and a meeting id.
 * It also adds the shared envelope keys and a language code, exposes the map through
 * getTextParams, and names VoipCallingBusyResponse as the reply type.
 */
package com.welmerex.mos.voip.request;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.voip.response.VoipCallingBusyResponse;

import java.util.HashMap;
import java.util.Map;

public class VoipCallingBusyRequest implements FhContactRequest<VoipCallingBusyResponse> {
	private Map<String, String> mTextParams = new HashMap<String, String>();
	public VoipCallingBusyRequest(final String username, final String meetingid) {
		mTextParams.put("method", "mapps.avs.meeting.busy");
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "mos");
		mTextParams.put("sign", "123456");
		// "zh" sends "0", "en" sends "1", and any other language, for example "de", also sends
		// "0".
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
		// The method name is carried by the "method" entry in the map instead.
		return null;
	}

	@Override
	public Map<String, String> getTextParams() {
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		// No timestamp is kept: setTimestamp discards its argument, so this always returns null.
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
		
	}

	@Override
	public void check() throws ApiRuleException {
		
		
	}

	@Override
	public Class<VoipCallingBusyResponse> getResponseClass() {
		
		return VoipCallingBusyResponse.class;
	}

	
	
}
