/*
 * Builds the parameter map for the mapps.avs.meeting.callingadd call, which carries the meeting
 * id, type, user count, callee list, message and an optional group. When a participant list is
 * given, the callee list is rebuilt from it and the calleds argument is ignored. When chat info is
 * given, the group id and group name are added. The map is exposed through getTextParams, and the
 * reply type is VoipCallingAddResponse.
 */
package com.welmerex.mos.voip.request;

import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.voip.response.VoipCallingAddResponse;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VoipCallingAddRequest implements FhContactRequest<VoipCallingAddResponse> {
	private Map<String, String> mTextParams = new HashMap<String, String>();
	public VoipCallingAddRequest(final String username, final String meetingid, String imaccount,
			String usercount, String meetingtype, String calleds, String meetingmsg,
			GoMessageChatActivityInfo goMessageChatActivityInfo, ArrayList<IMGroupMemberInfo> particpantList) {
		mTextParams.put("method", "mapps.avs.meeting.callingadd");
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "mos");
		mTextParams.put("sign", "123456");
		// Only "zh" and "en" are told apart, ignoring case. "en" sends "1", and every other
		// locale, such as "fr", falls back to "0" like Chinese.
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
		mTextParams.put("imaccount", imaccount);
		mTextParams.put("usercount", usercount);
		mTextParams.put("meetingtype", meetingtype);
		// For members a, me and b, with "me" as the own login, calleds becomes "a,b". If the list
		// is empty or holds only the current user, calleds is "".
		if (particpantList != null) {
			StringBuffer stringBuffer = new StringBuffer();
			for (IMGroupMemberInfo imGroupMemberInfo : particpantList) {
				// Leaves the current user out, so the caller is never listed among the people
				// being called.
				if(!IMUtil.getMineLoginName().equals(imGroupMemberInfo.info.im_account))
				{
					stringBuffer.append(imGroupMemberInfo.info.im_account).append(",");
				}
			}
			
			// 去掉末尾多余的逗号
			if (stringBuffer.length() > 0) {
				// The length check keeps an empty buffer empty, since deleting at index -1 would
				// throw.
				stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			}
			mTextParams.put("calleds", stringBuffer.toString());
		} else {
			mTextParams.put("calleds", calleds);
		}
		
		mTextParams.put("meetingmsg", meetingmsg);
		if(null != goMessageChatActivityInfo)
		{
			// The group id is converted by FhimUtils.getLongGroupId and sent in its decimal string
			// form. Without chat info, neither a groupid key nor a groupname key is present.
			Long groupid  = FhimUtils.getLongGroupId(goMessageChatActivityInfo.getGroupID());
			mTextParams.put("groupid", groupid.toString());
			mTextParams.put("groupname", goMessageChatActivityInfo.getUserOrGroupName());
		}
	}

	@Override
	public String getApiMethodName() {
		// The API method travels in the "method" text parameter, not through this getter.
		return null;
	}

	@Override
	public Map<String, String> getTextParams() {
		// Returns the internal map itself, so a caller's changes alter this request's parameters.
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
	public void check() throws ApiRuleException {
		
		
	}

	@Override
	public Class<VoipCallingAddResponse> getResponseClass() {
		
		return VoipCallingAddResponse.class;
	}

	
	
}
