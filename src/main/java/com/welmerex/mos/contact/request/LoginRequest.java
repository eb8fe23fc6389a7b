package com.welmerex.mos.contact.request;

import android.content.Context;

import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.LoginResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;

/**
 * Contact server login. Sends the device's model, system and screen (GlobalConfig.mDeviceInfo)
 * and the client version; callers put username and password or token.
 */
public class LoginRequest extends BaseContactRequest<LoginResponse> {

	public LoginRequest(Context context) {
		super("mapps.userservice.login");
		GlobalConfig.DeviceInfo info = GlobalConfig.mDeviceInfo;
		if (info != null) {
			mTextParams.put("device", info.deviceId);
			mTextParams.put("os", info.os);
			mTextParams.put("resolution", info.resolution);
		}
		mTextParams.put("clientversion", ActivityUtil.getCurentVersion(context));
	}

	@Override
	public Class<LoginResponse> getResponseClass() {
		return LoginResponse.class;
	}
}
