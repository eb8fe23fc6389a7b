/*
 * Builds the parameter map for the mapps.avs.meeting.calledjoin call from the user name and
 * meeting id. It also holds the common envelope keys and a language code derived from the device
 * locale. getTextParams exposes the map, and VoipCallingJoinResponse is the declared reply type.
 */
package com.welmerex.mos.voip.request;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.voip.response.VoipCallingJoinResponse;

import java.util.HashMap;
import java.util.Map;

public class VoipCallingJoinRequest implements FhContactRequest<VoipCallingJoinResponse> {
	private Map<String, String> mTextParams = new HashMap<String, String>();
	public VoipCallingJoinRequest(final String username, final String meetingid) {
		mTextParams.put("method", "mapps.avs.meeting.calledjoin");
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "mos");
		mTextParams.put("sign", "123456");
		// The case-insensitive match means "EN" also gives "1". Any language other than English
		// gives "0".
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
		// The method is identified by the "method" map entry, not by this getter.
		return null;
	}

	@Override
	public Map<String, String> getTextParams() {
		// Returns the internal map, so edits made through it change this request.
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		// Returns null in every case, because setTimestamp ignores its value.
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
		
	}

	@Override
	public void check() throws ApiRuleException {
		
		
	}

	@Override
	public Class<VoipCallingJoinResponse> getResponseClass() {
		
		return VoipCallingJoinResponse.class;
	}

	
	
}
