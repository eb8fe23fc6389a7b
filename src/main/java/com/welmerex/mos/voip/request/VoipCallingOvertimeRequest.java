/*
 * Builds the parameter map for the mapps.avs.meeting.callovertime call from a user name and
 * meeting id. It also adds the shared envelope keys and a language code chosen from the device
 * locale. The map is returned by getTextParams, and VoipCallingOvertimeResponse is named as the
 * reply type.
 */
package com.welmerex.mos.voip.request;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.voip.response.VoipCallingOvertimeResponse;

import java.util.HashMap;
import java.util.Map;

public class VoipCallingOvertimeRequest implements FhContactRequest<VoipCallingOvertimeResponse> {
	private Map<String, String> mTextParams = new HashMap<String, String>();
	public VoipCallingOvertimeRequest(final String username, final String meetingid) {
		mTextParams.put("method", "mapps.avs.meeting.callovertime");
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "mos");
		mTextParams.put("sign", "123456");
		// Only English yields "1". Chinese and every other language, for example "it", yield "0".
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
		// Null here; the "method" entry in the map names the call.
		return null;
	}

	@Override
	public Map<String, String> getTextParams() {
		// Returns the field itself, so changes made by the caller reach this request.
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		// setTimestamp discards its argument, so this is null after any set.
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
		
	}

	@Override
	public void check() throws ApiRuleException {
		
		
	}

	@Override
	public Class<VoipCallingOvertimeResponse> getResponseClass() {
		
		return VoipCallingOvertimeResponse.class;
	}

	
	
}
